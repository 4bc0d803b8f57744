package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelmetra.widget.AudioRecordPermission;
import com.pelmetra.widget.KScrollView;
import java.util.List;

public class LiveViewMobileUI extends Activity implements TypeDefine {

	public static int MAX_CH = 36; // Maximum number of channels

	  ///************************///
	 ///* Form View components */   ///////////////////////////////////////////////////////////////
	///************************///
	
    public TextView tvTitleBar;  // Display the Status info for user.
	
	public Callback cb;
	
	
    ////////////
   /* Panel */
    ///////////////////////////////////
	private ViewPager 	vpNvrMicrophone; // Panel: ChMic (Audio)
	private ViewPager 	vpAudioCh;	   // Panel: AudioCh
	private ViewPager 	vpPtzControl;	   // Panel: PTZbar
	private ScrollView  svNvrMicrophone_h;     // Panel: ChMic  in landscape 
	private ScrollView  svAudioCh_h;       // Panel: AudioCh in landscape
	private LinearLayout llIPCamAudio;    // Panel: IPCam audio
	private LinearLayout llIPCamAudio_h;   // Panel: IPCam audio in landscape
	private KScrollView svPtzControl_h;    // Panel: PtzControl in landscape
	
    ////////////
   /* Button */
    ///////////////////////////////////
	private ImageButton ibNvrMic;         // Mic button (Display ch mic list in Portrait)
	private ImageButton ibNvrMic_h;       // Mic button on top bar (Display ch mic list in Landscape)
	private ImageButton ibMultiCut; 	  // Multi-Cut button (Display MultiCut in Portrait)
	private ImageButton ibMultiCut_h;     // Multi-Cut button on top bar (Display MultiCut in Landscape)
	private LinearLayout llMultiCut;      // Multi-Cut panel
	private LinearLayout llMultiCut_h;    // Multi-Cut panel in landscape 
	private ImageButton ibAudioCh;    	  // Audio Ch. button (Display audio ch list in Portrait)
	private ImageButton ibAudioCh_h;       // Audio Ch. button on top bar (Display audio Ch list in Landscape) 
	private ImageButton ibPtzControl;     // Display PtzControl buttons in Portrait mode
	private ImageButton ibPtzControl_h;   // Display PtzControl buttons in Landscape mode
	private ImageView ivQuickPTZ;		  // Quick PTZ view
	
    ////////////
   /* Label */
    ///////////////////////////////////
	private ImageView ivSingleChArrow;  // Arrow of Nvr Microphone
	private ImageView ivMultiCutArrow;  // Arrow of MultiCut 
	private ImageView ivPtzControlArrow;// Arrow of PtzControl
	private ImageView ivAudioChArrow;	// Arrow of AudioCh
	private ImageView ivMicrophone;   	  // Icon of Micro Phone on Top-Bar
	
    ////////////////////
   /* Status Control */
    ///////////////////////////////////
	public boolean[] EZumShowOn;  // Per channel: whether the EZum buttons are shown in the PTZ panel.
	private boolean[] AudioChEnable;
	boolean[] SingleChEnable;
	String[] arrNvrMic;
	public boolean[] bVCover16Ch;
	public boolean[] bVLoss16Ch;
	public boolean IsHomeKey = true;
	public boolean bPortrait = true;
	public boolean NvrPtzSwipeForDPTZ = false;
	public boolean AudioOnEnable = false;
	public boolean SpeakerEnable = false;
	public boolean SpeakerOpen = false;
	public boolean SpeakerPermission = false;
	public boolean IPCamAudioOpen = false;
	public int AudioOnChannel = 1;
	public int NvrSpeakerCh = 0;
	public int SingleChNo = 0;
	public boolean MultiCutShowFlag = false;
	public boolean NvrMicrophoneShowFlag = false;
	public boolean AudioChShowFlag = false;
	public boolean PtzControlShowFlag = false;
	public boolean PtzSetupShowFlag = false;
	
	////////////////////
   /* PTZ Btn Ctrl */
    //////////////////////////////////	

	private int[] PtzBtnArr;  	 		// Btns of the PTZ panel
    private int PtzBtnKey = 0;			// Button key of the open PTZ setup panel
    private RelativeLayout rlPtzSetupBar;	
    public LiveOO o = new LiveOO();  // Live state
	public LiveViewMobileUI_Lib mUILib;
  
   
    private void updateSingleChEnable(){
    	
    	// Update VLoss Ch. Status from NVR`s feedback
    	cb.getNvrVLossCover();
    	
    	// Loss index i maps to channel i + 1, because channel numbers start at 1. This only clears
    	// entries and never sets one back to true. SingleChEnable must be longer than bVLoss16Ch,
    	// and bVCover16Ch at least as long as bVLoss16Ch.
    	for( int i = 0; i < bVLoss16Ch.length ; i++ ){
        	
    		if( bVLoss16Ch[i] || bVCover16Ch[i] ){
    			SingleChEnable[ i + 1 ] = false;
    		}
    	}
    }	
    
    
    
    /*--------------------------------------------------------------------
     *  Setting pressed/enabled state of the buttons in the block of ch-btns
     *-------------------------------------------------------------------*/  
    public void displaySingleChButtonsEnable(){
 
	     // Channels run from 1 to MAX_CH inclusive, so SingleChEnable needs MAX_CH + 1 entries.
	     for( int i = 1 ; i <= MAX_CH ; i++ ){  			     // Traverse every Ch. button:
	    	  
	    	   // Portrait channel button
	    	   ImageButton AdjBtn = (ImageButton) findViewById( mUILib.getChannelResId(true, i, true) );
		    	 
			   if( AdjBtn != null ){	
			    	    	    		
				   // The selected portrait button is pressed 200 ms later through the calling
				   // thread's looper. Any setPressed(false) made on it within those 200 ms is
				   // overridden. The landscape button at 164 is set at once.
				   if( i == SingleChNo ){
					   
					   final ImageButton ib = AdjBtn;
				       Handler handler=new Handler();
			    	   Runnable   runnable=new Runnable(){ 
			    	               @Override 
			    	               public void run() { 
								   try{
									   	  ib.setPressed(true);

								   }catch(Exception ex){
										ex.printStackTrace();
								   }
			    	                  }     
			    	   }; 
			    	   
			    	   handler.postDelayed( runnable, 200L);

				   }else{
					      AdjBtn.setPressed(false);
				   }
					   
				   AdjBtn.setEnabled(SingleChEnable[i]);

			   }  
			   	       	              	    
		       // Landscape channel button
		       AdjBtn =  (ImageButton) findViewById( mUILib.getChannelResId(true, i, false) );
		    	 
		       if( AdjBtn != null ){
		    	   AdjBtn.setPressed ( i == SingleChNo );
			       AdjBtn.setEnabled( SingleChEnable[i] );         				        
		       }				        		        	        		 
    	             	      
	     }// Do for end ...
    	
    } // displaySingleChButtonsEnable: End...
    
    
    
    /*--------------------------------------------
     *  Show Microphone selection Panel Animation 
     *-------------------------------------------*/
    private void showNvrMicrophoneAnim(){
        
		// Arrow On/Off
		final int anim_ID = !NvrMicrophoneShowFlag ? R.anim.fadein : R.anim.fadeout;                                
	    LOG(TypeDefine.LL.V,"showNvrMicrophoneAnim()");    
		
		if( bPortrait ){  
			startAnimationBC(31, anim_ID, vpNvrMicrophone, ivSingleChArrow, 0);
		}else{  
			startAnimationBC(31, anim_ID, svNvrMicrophone_h, null, 0);
		}	
    	
    }   // showNvrMicrophoneAnim: end...
    
    
    
       
    /*-------------------------------------
     *  Show Microphone Panel by ViewPager
     *------------------------------------*/
    private void showNvrMicrophonePanel() {

    	if( vpNvrMicrophone == null ) return;

		// Ch.Mic portrait
		vpNvrMicrophone.setVisibility( bPortrait && NvrMicrophoneShowFlag ? View.VISIBLE : View.GONE );
		// The arrow stays hidden while the speaker is in use, even with the panel open.
		ivSingleChArrow.setVisibility( bPortrait && NvrMicrophoneShowFlag && !SpeakerEnable ? View.VISIBLE : View.GONE );		
	
		// Ch.Mic landscape
		svNvrMicrophone_h.setVisibility( !bPortrait && NvrMicrophoneShowFlag ? View.VISIBLE : View.GONE );
		
		///////////////////////////
		// Microphone on or off  //
		///////////////////////////
		if( SpeakerEnable ){
						
			ivMicrophone.setVisibility( View.VISIBLE ); 
			ibNvrMic.setImageResource( R.drawable.live_speaker_b );
			ibNvrMic_h.setImageResource( R.drawable.live_speaker_b );
			
			// Show which camera we are talking to ...
			String camName = "";
			// Any exception, such as a null arrNvrMic or an index past ChannelTitle, falls back to
			// an empty name rather than breaking the title bar.
			try{
				          
				if( NvrSpeakerCh == 0 ){
										
					// Speaker channel 0 takes its display name from the first list entry.
					camName = arrNvrMic[0];
					
				}else if( o.ChannelTitle[NvrSpeakerCh] != null && ( !o.ChannelTitle[NvrSpeakerCh].equals("null") && !o.ChannelTitle[NvrSpeakerCh].equals("") ) ){
					
					camName = o.ChannelTitle[NvrSpeakerCh];
				
				}else{
					
					camName = "CH" + NvrSpeakerCh;
				}
				
			}catch(Exception ex ){
				  camName = "";
			}
			
			tvTitleBar.setText (getString(R.string.speaker) + ": " + camName );
			
		}else{
						
			ivMicrophone.setVisibility( View.GONE ); 
			tvTitleBar.setText( "" );

			///* On bigChBtn *///
			int ResID_ChMic = bPortrait && NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_g : R.drawable.live_nvr_microphone_w;
			ibNvrMic.setImageResource( ResID_ChMic );
			
			///* On Top-bar *///
			ibNvrMic_h.setImageResource( bPortrait || !NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_w : R.drawable.live_nvr_microphone_g );
			
			////////////////////////
			// Close NVR microphone  //
			////////////////////////
			if( SpeakerOpen ){				
				cb.clickSpeaker(false);
				SpeakerOpen = false;	
			}
			
		}

		if( NvrMicrophoneShowFlag ){
			mUILib.displayNvrMicrophoneButtons();
		}
	   
    }	
       
    
        
    // Select the NVR channel to talk to
    public void setNvrMicrophoneChOn(int ch ){
    	  
       	// Index 0 always means speaker channel 0. Any other index is parsed from arrNvrMic as a
       	// channel number, so a non-numeric entry throws NumberFormatException before any flag
       	// changes.
       	NvrSpeakerCh = ch == 0 ? 0 : Integer.parseInt( arrNvrMic[ ch ] );
       	
		SpeakerEnable = true;
		
		/////////////////////
		// Active button  //
		/////////////////////
		SpeakerOpen = true;	
		
		/////////////
		// Animation  //
		/////////////
		showNvrMicrophoneAnim();
		
	  	// On API 23 and up, the speaker is started only from onActivityResult once
	  	// AudioRecordPermission returns RESULT_OK. SpeakerEnable and SpeakerOpen are already true
	  	// at that point.
	  	if( PelmetraLib.SDK_API_23 ){
			
			IsHomeKey = false;
            SpeakerPermission = true;
            Intent i = new Intent(this, AudioRecordPermission.class );  
            startActivityForResult( i, 1008);    		
            
        }else{        	
		    
        	cb.clickSpeaker(true);
        }     	
   	    
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 1008 must match the request code passed to startActivityForResult in
    	// setNvrMicrophoneChOn. Result codes other than RESULT_OK and RESULT_FIRST_USER do nothing
    	// here.
    	if( requestCode == 1008 ){
    		
    		SpeakerPermission = false;
    		
    		if( resultCode == Activity.RESULT_OK ){
		    	  cb.clickSpeaker(true);
    		}else if( resultCode == Activity.RESULT_FIRST_USER ){
    			
    			// Microphone permission denied ...
    			PelmetraLib.showAlarmDialog(this, R.string.request_permission, R.string.msg_microphone_permission_deny);
    		}
    	}
		
	}


       
   
    /*------------------------------------
     *  Show AudioCH  Animation
     *-----------------------------------*/
    private void showAudioChAnim() {

    	// The animation is picked from the state before the change: fadeout when the panel is
    	// shown now, fadein when it is hidden.
    	final int flag = AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;  
    	
		if (bPortrait) {
		   startAnimationBC(4, flag, vpAudioCh, ivAudioChArrow,0);
		} else {
		   startAnimationBC(4, flag, svAudioCh_h, null,0);
		}
    }	
    
    
    
    
    /*------------------------------------
     *  Show AudioCH  Panel by ViewPager
     *-----------------------------------*/ 
	private void showAudioChPanel()   {

		/** For Portrait version */
		vpAudioCh.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ivAudioChArrow.setVisibility( bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		int ResID = bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh.setImageResource(ResID);

		/** For Landscape version */
		svAudioCh_h.setVisibility(!bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ResID = !bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh_h.setImageResource(ResID);
			
		mUILib.displayAudioChButtons();
		
		// Update audio channel button enable status ...
		displayAudioChButtonsEnable();
		
		
	}	
      

	/*----------------------------------------------------------------
	 *  Update the Audio-On buttons and the pressed/enabled state
	 *  of every audio channel button.
	 *---------------------------------------------------------------*/
    private void displayAudioChButtonsEnable(){
    	
    	// Update VLoss Status from NVR`s feedback
    	if( o.IsIndep ){
    		// In independent mode, loss and cover state is refreshed first so SingleChEnable is
    		// current before the enable states below are worked out.
    		updateSingleChEnable();
    	}
    	// btnAudioOn
    	{
			// imgBtnOn ...			   
			ImageButton btnImgOn_p = (ImageButton) findViewById( R.id.ibAudioOn );
			
			if( btnImgOn_p != null ){			   
				int resid_p = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on;
				btnImgOn_p.setImageResource(resid_p);
			}
			 
			// Update btnImgOn_l
			ImageButton btnImgOn_l = (ImageButton) findViewById( R.id.ibAudioOn_h );
		   
			if( btnImgOn_l != null ){			   
				int resid_l = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w;
				btnImgOn_l.setImageResource(resid_l);
			}    		    		
    	}
    	
	   for( int i = 1 ; i <= o.AudioChNum ; i++ ){
   		
			ImageButton bt = (ImageButton) findViewById( mUILib.getChannelResId( false, i, true ) );
			/** For Portrait version */
			if( bt != null ){
			   
				if( i == AudioOnChannel ){
				   
					final ImageButton ib = bt;
					Handler handler=new Handler();
			    	   Runnable   runnable=new Runnable(){ 
			    	               @Override 
			    	               public void run() { 
								   try{
									   ib.setPressed(true);

								   }catch(Exception ex){
										ex.printStackTrace();
								   }
			    	                  }     
			    	   }; 
			    	   
			    	   handler.postDelayed( runnable, 200L);
				}else{
					bt.setPressed(false);
				}
				
				// The bounds check covers only AudioChEnable, so SingleChEnable must hold more
				// than o.AudioChNum entries. A button is enabled only when audio is on, that
				// channel has audio, and its video is not lost or covered.
				boolean bEn_p = AudioOnEnable && i < AudioChEnable.length && AudioChEnable[i] && SingleChEnable[i];			   
				bt.setEnabled(bEn_p);
			}
			 
			/** For Landscape version */
			bt = (ImageButton) findViewById( mUILib.getChannelResId( false, i, false  ) );			

			if( bt != null ){
				bt.setPressed(i == AudioOnChannel);				
				boolean bEn_l = AudioOnEnable && i < AudioChEnable.length && AudioChEnable[i] && SingleChEnable[i];			   
				bt.setEnabled(bEn_l);
			}
	   }

	}
    
    
    
     
     
    /*----------------------------------------------------
     *  Display Animation for IPCam Audio Option Btn  
     *---------------------------------------------------*/
     private void showIPCamAudioAnim(){
    	 
    	// With no audio channels there is no option panel, so the button toggles IPCam audio
    	// directly and only refreshes the icons.
    	if( o.AudioChNum > 0 ){
    		
			final int flag = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;  
	    	
			if (bPortrait) {
			   startAnimationBC(4, flag, llIPCamAudio, ivAudioChArrow, 0);
			} else {
			   startAnimationBC(4, flag, llIPCamAudio_h, null, 0);
			}   
			
    	}else{
    		
    		IPCamAudioOpen = !IPCamAudioOpen;
			// Toggle IPCam audio ...
			cb.setIPCamAudio(IPCamAudioOpen);
			
    		showIPCamAudioPanel();
    	}
     }
     
     
     
     
    /*----------------------------------------------------
     *  Display Panel for IPCam Audio Option  
     *---------------------------------------------------*/
     private void showIPCamAudioPanel(){    	

    	boolean bSrcC = o.AudioChNum > 0;
    	
		llIPCamAudio.setVisibility(  bPortrait && AudioChShowFlag && bSrcC ? View.VISIBLE : View.GONE);
		ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag && bSrcC ? View.VISIBLE : View.GONE);		
		int ResID =  bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh.setImageResource(ResID);
		
		llIPCamAudio_h.setVisibility(!bPortrait && AudioChShowFlag && bSrcC ? View.VISIBLE : View.GONE);
		ResID = !bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh_h.setImageResource(ResID);
		
		if( bSrcC ) {
			// Update IPCam option audio button UI ..
			displayIPCamAudioButtons();
		}
     }
     
     
   

	/*-----------------------------------------
	 * Show MultiCut Animation
	 *----------------------------------------*/	
	private void showMultiCutAnim(){
		
		final int flag = !MultiCutShowFlag ? R.anim.fadein : R.anim.fadeout;  	        
		if (bPortrait) {
			startAnimationBC(2, flag, llMultiCut, ivMultiCutArrow, 0);
		} else {
			startAnimationBC(2, flag, llMultiCut_h, null, 0);
		}
	}
	
	
	
	/*------------------------------------
	 * Show MultiCut Panel
	 *-------------------------------------*/    
    private void showMultiCutPanel(){
    	
		int ResID = bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut;
		
		/** For Portrait version */
		llMultiCut.setVisibility( bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE );
		ivMultiCutArrow.setVisibility( bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ibMultiCut.setImageResource(ResID);
		
		/** For Landscape version */
		llMultiCut_h.setVisibility( bPortrait || !MultiCutShowFlag ? View.GONE : View.VISIBLE );
		ResID = bPortrait || !MultiCutShowFlag ? R.drawable.live_cut : R.drawable.live_cut_g;
		ibMultiCut_h.setImageResource(ResID);
    }
     

	    
    
    
	
	/////////////////////////
	///* PtzControl part *///
	/////////////////////////

	private void showPtzControlAnim() {
		
		int flag = !PtzControlShowFlag ? R.anim.fadein:R.anim.fadeout;
		// The flag is toggled before the panel is shown, so showPtzControlPanel sees the new
		// state. The animation resource comes from the old state: fadein when the panel was
		// closed.
		PtzControlShowFlag = !PtzControlShowFlag;
		
		// Ptz panel
		if (bPortrait) { 
		   startAnimationBC(5, flag, vpPtzControl ,ivPtzControlArrow,0);  
		} else {	
		   showPtzControlPanel();
		}
	}
	
    
	///* Show the ptz-control panel for the current orientation. */
    public void showPtzControlPanel() { 
	
    	LOG(TypeDefine.LL.V,"showPtzControlPanel() bPortrait=" +bPortrait);     
    	
		/////////////////////////
		/* Show panel of ptz   */
		/////////////////////////
    	vpPtzControl.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
    	ivPtzControlArrow.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);   
		
		int ResID = bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz;
		ibPtzControl.setImageResource(ResID);
		ibPtzControl_h.setImageResource( bPortrait || !PtzControlShowFlag ? R.drawable.live_ptz : R.drawable.live_ptz_g );

		/////////////////////////
		//  Show ptz-bar       //
		/////////////////////////
		svPtzControl_h.setVisibility(!bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);		 	  
		
		/////////////////////////
		//  Ptz-setting bar    //
		/////////////////////////
		if(!PtzControlShowFlag && PtzSetupShowFlag){
			PtzSetupShowFlag = false;
			rlPtzSetupBar.setVisibility( View.INVISIBLE );
		}

		/////////////////
		//  QuickPtz.  //
		/////////////////
		if(o.myQuickPtzOn){
			// Opening or closing the PTZ panel always turns Quick PTZ off.
			o.myQuickPtzOn = false;
			ivQuickPTZ.setVisibility(View.GONE);
		}

		////////////////////////
		//  Init-PTZ control  //
		////////////////////////
		initPtzControlPanel();
		updatePtzButtons();
		
		////////////////////
		// Auto shows the setup bar of button 2028 while opening the PTZ panel
		////////////////////
        if( PtzControlShowFlag  && (ImageButton) findViewById(2028) != null){   
        	PtzSetupShowFlag = true;
        	showPtzSetupPanel( 2028 );
        }  
		
    }  
    
	
    private void updatePtzButtons(){
    	
		{

			showDPTZ_Btns();  
			
			if( NvrPtzSwipeForDPTZ ){
				SetPtzSwipe( o.myPtzDPTZOn );
			}
		
			
			/////////////////
			// Frame-Rate  //
			/////////////////
			if( o.IsSupportFrameRateControl ){
				showFrameRateBtn();
			}
			
		}    	
    }   
    
    
    
	//* Create and change the PTZ panel *//
	private void initPtzControlPanel() {

		// 先清除項目
		vpPtzControl.removeAllViews();

		LOG(TypeDefine.LL.V,"initPtzControlPanel() bPortrait=" +bPortrait);
		
		// When the panel is closed or there are no buttons, only the pager is emptied. The
		// landscape scroll view keeps its old content.
		if ( !PtzControlShowFlag || PtzBtnArr == null || PtzBtnArr.length < 1 ) {

			LOG(TypeDefine.LL.W,"PtzBtnArr null return!!!");
			return;
		}

		mUILib.EZumChNo = cb.getNewCurrentCH();

		// null: EZum buttons are hidden on this channel and get filtered out
		int[] PtzDisBtnArr = cb.getNewCurrentCH() <= MAX_CH && !EZumShowOn[cb.getNewCurrentCH()] ? null : PtzBtnArr;

		if (PtzDisBtnArr == null) {
			
			int newLeng = 0;

			PtzDisBtnArr = new int[PtzBtnArr.length];

			// Keeps order and drops ids 2032 to 2038 inclusive. For example, {2010, 2032, 2035,
			// 2040} becomes {2010, 2040}. The scratch array is sized to the full length and then
			// trimmed to newLeng.
			for (int i = 0; i < PtzBtnArr.length; i++) { // Remove the EZum buttons (2032~2038)

				if( PtzBtnArr[i] < 2032 || PtzBtnArr[i] > 2038 	) {
					PtzDisBtnArr[newLeng] = PtzBtnArr[i];
					newLeng++;
				}
			}
			
			int[] resultArr = new int[newLeng];

			System.arraycopy( PtzDisBtnArr, 0, resultArr, 0, newLeng );

			PtzDisBtnArr = resultArr;
			
		} else {

			// Both branches hand the lib a new array, never PtzBtnArr itself.
			int[] resultArr = new int[ PtzBtnArr.length ];

			System.arraycopy( PtzBtnArr, 0, resultArr, 0, PtzBtnArr.length );

			PtzDisBtnArr = resultArr;

		}

		// MyLandscape
		if (!bPortrait) {

			svPtzControl_h.removeAllViews();

			View v = mUILib.GetPtzControlBtnView_h(PtzDisBtnArr);

			svPtzControl_h.addView(v);
			svPtzControl_h.scrollTo(0, 0);

			return;
		}

		/* Create a list to be displayed in the ViewPager */

	    final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(PtzDisBtnArr);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return lvPtzControl.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the page view itself, which is why instantiateItem returns
				// the view it added.
				return arg0 == arg1;
			}

			/* 劃掉view */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(lvPtzControl.get(position));
			}

			/* 畫上view */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				((ViewPager) container).addView(lvPtzControl.get(position));
				return lvPtzControl.get(position);
			}
		};

		vpPtzControl.setAdapter(adapter);

		vpPtzControl.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any change in page scroll state closes the open setup bar, since the bar is laid
				// out against a button's position.
				checkPtzControlButtons();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});

		vpPtzControl.setCurrentItem(0);

	
	}  
    
    
    
    
    ////////////////////////////    
   /* PtzSetting  Animation */
    /////////////////////////////////

	public void showPtzSetupAnim(final int btn) {

		// Pressing a different setup button closes the bar of the previous one first. PtzBtnKey of
		// 0 means no bar is open.
		if ( PtzBtnKey > 0 && PtzBtnKey != btn && PtzSetupShowFlag) {
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}

		switch (btn) {

			case 1999:
				SetFaceRecognition();
				break;

			case 2006:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_AUTO_TRACKING );
				break;

			case 2007:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SMART_ZOOM_10 );
				break;

			case 2008:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SMART_ZOOM );
				setDPTZ_OFF();
				break;

			case 2009:
				SetDPTZ();
				break;

			case 2010:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_ZOOM_OUT );
				break;

			case 2011:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_ZOOM_IN );
				break;

			case 2013:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_AUTO_PAN );
				break;

			case 2014:
				cb.clickSetFaceDetect();
				break;

			case 2015:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SLOW_SHUTTER_MINUS );
				break;

			case 2016:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SLOW_SHUTTER_PLUS );
				break;

			case 2017:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_FOCUS_NEAR );
				break;

			case 2018:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_FOCUS_FAR );
				break;

			case 2020:
				SetEPTZ();
				break;

			case 2022:
				SetRecord();
				break;

			case 2025:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_FOCUS_ASSIST );
				break;

			case 2026:
				SetPtzSwipe( true );
				break;

			case 2027:
				SetQuickPTZ();
				break;

			case 2029:
				SetFocusZone();
				break;

			case 2030:
				SetFrameRateControl();
				break;

			case 2031:
				ShowEZumPtzBtns();
				break;

			case 2032:
				dialogRecoverEZum();
				break;

			default:

				// Alarm-out on IPCam / GoNvr
				if( btn == 2019 && ( o.IsIPCam || o.IsGoNvr ) ){
					SetAlarmOut();
					break;
				}

				// IR control when IR intensity is not supported
				if( btn == 2004 && !o.myIRIntensity ){
					SetIRControl();
					break;
				}

				// Show the PTZ setup panel
				if( bPortrait ){  
					
				    LOG(TypeDefine.LL.V,"showPtzSetupAnim("+btn+")");
				    
					// Portrait goes through the animation, while landscape flips the flag and
					// redraws at once.
					startAnimationBC(6, !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout, rlPtzSetupBar , null, btn);
					break;
				}

				PtzSetupShowFlag = !PtzSetupShowFlag;
				showPtzSetupPanel(btn);
				break;
		}
		
	}
	
	
	
	///* Select Flag of ptzSetupPanel *///
    private void showPtzSetupPanel(final int btn){
    	
    	LOG(TypeDefine.LL.V,"showPtzSetupPanel = "+btn + "  flag="+PtzSetupShowFlag);
    	   
    	rlPtzSetupBar.setVisibility( PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE );
    	
    	// Background color of the PtzSetup bar ...
    	boolean bBrush = bPortrait && (btn < 2033 || btn > 2038) ? false : true ;
		rlPtzSetupBar.setBackgroundColor( bBrush ? getResources().getColor(R.color.live_bar_h_bg):getResources().getColor(R.color.live_tail_bg) );
			
		// The key is kept only while the bar is open, and 0 marks it closed.
		PtzBtnKey = PtzSetupShowFlag ? btn : 0;

	 	showPtzSetupButtons(btn);	
	 	
		
	}
	
    
    // Close the open PTZ setup panel, if any.
    private void checkPtzControlButtons(){

		if ( PtzBtnKey > 0 && PtzSetupShowFlag) {
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}
    	
    }
    
	private void showPtzSetupButtons(int btn) {       
    	
    	///* Position the PtzSettingBar next to the selected button. *///////
    	
    	boolean bFind = bPortrait;
    	
    	// Landscape buttons use the id offset by 2000000
    	ImageButton  bt = (ImageButton)findViewById(bFind ? btn : btn + 2000000);

    	// Visibility and background are already set by the caller. A missing button only skips
    	// positioning and the list box.
    	if( bt == null ){
    		LOG(TypeDefine.LL.W,"showPtzSetupButtons("+btn+") but button is null!!!");    		
    		return;
    	}
    	
    	LOG(TypeDefine.LL.V,"showPtzSetupButtons...");
    	
    	if( bPortrait ){
    		
    		setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
    		
    	}else{
    		
    		// The EZum setup panels in landscape sit at a fixed top. Other panels are aligned to
    		// the pressed button's on-screen y in pixels.
    		if ( (btn >= 2033 && btn <= 2038) ) {
        	
    			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
        	
    		}else{
    		    		    		
        		int[] location = new int[2];              
        		bt.getLocationOnScreen(location);
                setViewMargins(rlPtzSetupBar,  sc(150), location[1], sc(60), 0);
    		}    		
    	}
		
		// Shows Customize setup list box ..
	    switch( btn ){    
	    
			case 2012: 
				showPresetPanel();
				break;
				
			case 2019:
				showAlarmOutDurationPanel();
				break;
				
			case 2028:  
				showStreamTypePanel(); 
				break;		
					
		    case 3001:
		    	showAlarmOutControlPanel();
		    	break;  
			
			case 2004: 
				showIRIntensityPanel();
				break;
				
			case 2005:
				showLEDLevelPanel();
				break;
					
			case 2023:					
				showShutterLevelPanel();
				break;
				
			case 2024:
				showHaPanel();
				break;
			
			// Panel_E00 ...
			case 2033:
			case 2034:
			case 2035:
			case 2036:
			case 2037:
			case 2038:
				showEZumSetupPanel(btn);
				break;
				
			default:
			
				break;
		}
		
	}
		 
}
