package com.brimelin.homesysvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.widget.DraggableGridViewPager;
import com.pelmetra.widget.KScrollView;

import java.util.HashMap;

// HD live view: a draggable grid of device views with their control panels.
public class LiveViewHd implements TypeDefine
{
	//--------------------------------------------------------------------------------------
	/// Declarations
	//--------------------------------------------------------------------------------------
	private ImageView ivMicAnim;
	private KScrollView svPtzControl;
	private ScrollView svSingleCh;
	private ScrollView svAudioCh;
	private LinearLayout llDevList;	/// device list which contents in the HD Fragment LinearLayout
	private LinearLayout llMultiCut;
	private LinearLayout llIPCamAudio;
	private ImageView ivAnim;
	private TextView tvTitleBar;
	private ImageView ivMicrophone;
	private ImageView ivPadding;			/// to set padding view depend on image scaling
	private ImageButton ibImgScale;			/// image scaling button
	private ImageButton ibSnapshot;			/// snapshot button
	private ImageButton ibRecorder;			/// recorder button
	private ImageButton ibMultiCut;			/// multi-cut button
	private ImageButton ibSingleCh;			/// single channel button
	private ImageButton ibAudioCh;			/// audio channel button
	private ImageButton ibPlayback;			/// playback button
	private ImageButton ibDevInfo;			/// device information button
	private ImageButton ibAdvance;			/// advance button
	private ImageButton ibPtzControl;		/// PTZ Control button
	private ImageView ivQuickPTZ; 			/// quick PTZ button
	private ImageButton ibFullSequence;	    /// use to full-screen
	private ImageButton ib4CutGrid;
	private ImageButton ib9CutGrid;
	private ImageButton ib16CutGrid;
	private ImageButton ibDisConnect;	/// disconnect button
	private ImageButton ibMultiCut6Ch;
	private ImageButton ibMultiCut9Ch;
	private ImageButton ibMultiCut12Ch;
	private ImageButton ibMultiCut16Ch;
	private ImageButton ibIVS;
	private ImageButton ibRuleEngine;
	public ImageButton ibListHide;	        /// use to show or hide list view
	private ArrayAdapter<String> mHdLiveBoxAdapter;
	public LiveViewHdUI_Lib mUI;
	public LiveViewHdUI_TV mTV;
	public LiveViewHd_Live mLive;
	private long tmpTimeMS[];
	private Animation animWave;
	private int fCnt[];
	private AnimCallback acb;
	private HashMap<Integer, LiveOO> myGridOO;	///Grid index / device object
	
	public int HD_GRID_NUM=4;
	public int deviceId=0;
	public View[] myGridView;
	public int[] HwDecodeSlotEn;
	public boolean bNvrCutProgress[][];			/// multi-channel connecting flag
	public boolean IsAnimating=false;
	public boolean MultiCutShowFlag=false;		/// show flag of multi-channel panel
	public boolean SingleChShowFlag=false;	    /// show flag of single channel panel
	public boolean AudioChShowFlag=false;	    /// show flag of audio channel panel
	public boolean PtzControlShowFlag=false;	/// show flag of PTZ Control panel
	public boolean PtzSetupShowFlag=false;		/// show flag of PTZ setup panel
	private int FullSequenceCh=0;				/// set full-screen channel
	public boolean IPCamAudioOpen=false;
	public	DeviceList	parent;				/// reference of the object of the DeviceList
	public DraggableGridViewPager HdLiveBox;
	public RelativeLayout rlPtzSetupBar;
    public LiveOO ko;				/// current connect camera attribute object

	/// called when a panel animation ends
	private interface AnimCallback
	{
		void onAminEnd(int kind, int param);
	}

	/// handler
	public Handler handlerDrawBitmap=new Handler(){
	    	@Override
	    	public void handleMessage(Message msg){
	    	    // what carries the device id and arg1 the channel, matching drawBitmap(deviceId,
	    	    // ch, 0) elsewhere.
	    	    drawBitmap(msg.what,msg.arg1,msg.arg2);
		    }
	};




	private Handler getPanelSizeHandler=new Handler(){
        @Override
	    public void handleMessage(Message msg){
	        getPanelSize();
	        super.handleMessage(msg);
	    }
	};

	

	public LiveViewHd(Context context)
	{
		LOG(TypeDefine.LL.V,"DeviceList_Hd create()");
		parent=(DeviceList)context;
		// The array sizes in initHdParams and myGridView depend on this, so it must be set before
		// they are allocated.
		HD_GRID_NUM=(EagleEyes.IsPlusVersion) ? 16 : 4;
		myGridView=new View[HD_GRID_NUM];
		myGridOO=new HashMap<Integer, LiveOO>();
		// mLive, mUI and mTV must exist before initUI, which wires listeners from mUI into the
		// views and the adapter.
		mLive=new LiveViewHd_Live(parent,this,HD_GRID_NUM);
		mUI=new LiveViewHdUI_Lib(parent,this);
		mTV=new LiveViewHdUI_TV(parent,this);
		initHdParams();
		initUI();
		if(DeviceList.TV_DEVICE) mTV.PrepareUI();
		updateUIBtns();
		getScreenSize();
		clickGridBase(4);	///set default grid
 	}
	
	
	
	private void LOG(TypeDefine.LL level,String msg){
		PelmetraLib.LOG(level,"HdGrid",msg);
	}
	
	
	
	private void initHdParams()
	{
		// Each grid gets 36 channel slots. With 4 grids this flat array has 144 entries, and
		// bNvrCutProgress is indexed [grid][channel-1].
		HwDecodeSlotEn=new int[HD_GRID_NUM*36];
		bNvrCutProgress=new boolean[HD_GRID_NUM][36];
		fCnt=new int[HD_GRID_NUM];
		tmpTimeMS=new long[HD_GRID_NUM];
	}
	
	
	
	/**
     * connect camera
     * @param   oo: camera object.
     * @return  connecting result.
     */
	public int HdLogin(LiveOO oo)
	{
		// Return codes: 0 means rejected (null object, grid full or index overflow), 1 means the
		// live start was issued or queued, and 2 means the device is already on the grid.
		if(oo==null){
			showToast("unknow error: object is null!");
			return 0;
		}
		
		// The capacity check runs before addGridOO, so a full grid never takes another entry.
		if(myGridOO.size()>=HD_GRID_NUM){
			showToast(String.format(parent.getString(R.string.msg_over_max_count),HD_GRID_NUM));
			return 0;
		}
		
		oo.CheckLoginInfo=false;
		
		int idx=addGridOO(oo);
		
		// A negative index means the device is already on the grid. HdPushToLiveLogin relies on
		// the 2 to select the existing grid instead.
		if(idx<0) return 2;	///devices had been connected
		
		if(idx>=HD_GRID_NUM){
			showToast("devices overflow!");
			return 0;
		}
				
		// A new device cannot be shown while one grid is in single-channel mode, so the multi-grid
		// layout is restored first.
		if(mLive.HD_SINGLE_CH>0) clickGridBase(mLive.HD_CUT_BASE);
		
		myGridView[idx].startAnimation(animWave);
		mUI.SetGridLoading(idx,true);
		
		// While mLive is busy, the slot is marked connected now and retried after 300 ms. The grid
		// index travels as the message's what value.
		if(mLive.isBusy()){
			mLive.bConn[idx]=true;
			waitStartHdLoginHandler.sendEmptyMessageDelayed(idx,300);
		}else{
			mLive.StartHdLive(idx);
		}
		
		
		return 1;
	}
	
	
	
	/**
     * login and play camera video on live view functions.
     * @param   oo: camera object.
     * @return  none.
     */
	public void HdPushToLiveLogin(LiveOO oo)
	{
		int result=HdLogin(oo);
		
		if(result==2){ ///already connected
			int idx=0;
			
			// This scans all 36 connection flags. If nothing matches, idx stays 0 and the first
			// grid is clicked.
			for(int i=0;i<36;i++){
				if(mLive.bConn[i]){
					LiveOO mOO=myGridOO.get(i);
					
					if(oo.equals(mOO)||oo.MAC.equals(mOO.MAC)){
						idx=i;
						break;
					}
				}
			}
			
			clickGridByDevId(idx);
		}
	}
	
	
	
	/**
     * click grid specified by device id.
     * @param   deviceId: device identification.
     * @return  none.
     */
	public void clickGridByDevId(int deviceId)
	{
		int idx=0;
		
		// Adapter items are named "Grid<id>" but can be reordered by dragging, so the position is
		// found by name. The last match wins, and position 0 is used when none matches.
		for(int i=0;i<mHdLiveBoxAdapter.getCount();i++){
			String item=mHdLiveBoxAdapter.getItem(i);
			if(item.equals("Grid"+deviceId)) idx=i;
		}
		
		clickGrid(idx,deviceId);
	}
	
	
	
	
	/**
     * tv load device list
     * @param   none
     * @return  none.
     */
	public void loadTvItemList()
	{
		mTV.PrepareList();
	}
	
	
	
	/**
     * find the views, set up the panels and fill the grid adapter.
     * @param   none
     * @return  none.
     */
	private void initUI()
	{
		llDevList=(LinearLayout)findViewById(R.id.llDevList);
		llMultiCut=(LinearLayout)findViewById(R.id.llMultiCut);
		llIPCamAudio=(LinearLayout)findViewById(R.id.llIPCamAudio);
		ivMicrophone=(ImageView)findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim=(ImageView)findViewById(R.id.ivMicAnim);
		
		LayoutInflater inflater=LayoutInflater.from(parent);
		svSingleCh=(ScrollView)findViewById(R.id.svSingleCh);
		svSingleCh.removeAllViews();
		svSingleCh.addView(inflater.inflate(R.layout.live_view_single_ch_hd,null));
		svAudioCh=(ScrollView)findViewById(R.id.svAudioCh);
		svAudioCh.removeAllViews();
		svAudioCh.addView(inflater.inflate(R.layout.live_view_audio_ch_hd,null));
		svPtzControl=(KScrollView)findViewById(R.id.svPtzControl);
		svPtzControl.setScrollViewListener(scrollerChanged);
		rlPtzSetupBar=(RelativeLayout)findViewById(R.id.rlPtzSetupBar);
		
		ibListHide=(ImageButton)findViewById(R.id.ibListHide);
		ib4CutGrid=(ImageButton)findViewById(R.id.ib4CutGrid);
		ib9CutGrid=(ImageButton)findViewById(R.id.ib9CutGrid);
		ib16CutGrid=(ImageButton)findViewById(R.id.ib16CutGrid);
		if(!EagleEyes.IsPlusVersion){	///grid layout buttons only in plus version
			ib4CutGrid.setVisibility(View.GONE);
			ib9CutGrid.setVisibility(View.GONE);
			ib16CutGrid.setVisibility(View.GONE);
		}
		
		ivPadding=(ImageView)findViewById(R.id.ivPadding);
		ibImgScale=(ImageButton)findViewById(R.id.ibImgScale);
		ibSnapshot=(ImageButton)findViewById(R.id.ibSnapshot);
		ibRecorder=(ImageButton)findViewById(R.id.ibRecorder);
		ibMultiCut=(ImageButton)findViewById(R.id.ibMultiCut);
		ibSingleCh=(ImageButton)findViewById(R.id.ibSingleCh);
		ibAudioCh=(ImageButton)findViewById(R.id.ibAudioCh);
		ibPtzControl=(ImageButton)findViewById(R.id.ibPtzControl);
		ibPlayback=(ImageButton)findViewById(R.id.ibPlayback);
		ibIVS=(ImageButton)findViewById(R.id.ibIVS);
		ibDevInfo=(ImageButton)findViewById(R.id.ibDevInfo);
		ibAdvance=(ImageButton)findViewById(R.id.ibAdvance);
		ibRuleEngine=(ImageButton)findViewById(R.id.ibRuleEngine);
		ibDisConnect=(ImageButton)findViewById(R.id.ibDisConnect);
		ibMultiCut6Ch=(ImageButton)findViewById(R.id.ibMultiCut6Ch);
		ibMultiCut9Ch=(ImageButton)findViewById(R.id.ibMultiCut9Ch);
		ibMultiCut12Ch=(ImageButton)findViewById(R.id.ibMultiCut12Ch);
		ibMultiCut16Ch=(ImageButton)findViewById(R.id.ibMultiCut16Ch);
		ibFullSequence=(ImageButton)findViewById(R.id.ibFullSequence);
		ivAnim=(ImageView)findViewById(R.id.ivAnim);
		tvTitleBar=(TextView)findViewById(R.id.tvTitleBar);
		ivQuickPTZ=(ImageView)findViewById(R.id.ivQuickPTZ);
		ivQuickPTZ.setOnTouchListener(mUI.touchQuickPTZ);
		
		animWave=AnimationUtils.loadAnimation(parent,R.anim.hd_chpanel_wave);
		HdLiveBox=(DraggableGridViewPager)findViewById(R.id.HdLiveBox);
		
		acb=new AnimCallback(){
			@Override
			public void onAminEnd(int kind,int param){
				// Each kind toggles its panel's show flag and then redraws that panel. Only kind 6
				// uses param.
				switch(kind){
				case 2:	///multi-cut panel
					MultiCutShowFlag=!MultiCutShowFlag;
					showMultiCutPanel();
					break;
				case 3:	///single channel panel
					SingleChShowFlag=!SingleChShowFlag;
					showSingleChPanel();
					break;
				case 4:	///audio panel
					AudioChShowFlag=!AudioChShowFlag;
					// For an IP camera, audio is toggled only when the requested state differs
					// from the current one. The break skips the regular audio panel.
					if(ko.IsIPCam){
						if(IPCamAudioOpen!=AudioChShowFlag) mLive.setAudioToggle(AudioChShowFlag);
						IPCamAudioOpen=AudioChShowFlag;
						showIPCamAudioPanel();
						break;
					}
					showAudioChPanel();
					break;
				case 5:	///PTZ control panel
					PtzControlShowFlag=!PtzControlShowFlag;
					showPtzControlPanel();
					break;
				case 6:	///PTZ setup panel
					PtzSetupShowFlag=!PtzSetupShowFlag;
					showPtzSetupPanel(param);
					break;
				default:
					break;
				}
			}
		};
		
		mHdLiveBoxAdapter=new ArrayAdapter<String>(parent,0){
			@Override
			public View getView(final int position,View view,ViewGroup group){
				// Setup runs only when the view is first inflated. The view is recorded in
				// myGridView by position, and the title is 1-based.
				if(view==null){
					view=(RelativeLayout)LiveViewHd.this.parent.getLayoutInflater().inflate(R.layout.live_hd_frag_item,null);
					((TextView)view.findViewById(R.id.tvGridTitle)).setText(""+(position+1));
					mUI.SetViewOnTouchListener(view);
					((ImageView)view.findViewById(R.id.ivGridSelMask)).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							clickGridSelMask(position);
						}
					});
					myGridView[position]=view;
					if(DeviceList.TV_DEVICE) mTV.SetViewOnFocusChangeListener(view,position);
				}
				return view;
			}
		};
		HdLiveBox.setAdapter(mHdLiveBoxAdapter);
		
		HdLiveBox.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView,View itemView,int position,long id){
				if(mLive.HD_SINGLE_CH==0){
					// The device id is parsed back from the item name. For example, "Grid3" gives
					// 3. Clicks are ignored while a grid is in single-channel mode.
					int devId=Integer.parseInt(mHdLiveBoxAdapter.getItem(position).replace("Grid",""));
					clickGrid(position,devId);
				}
			}
		});
		
		HdLiveBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,View itemView,int position,long id){
				return true;
			}
		});
		
		HdLiveBox.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener(){
			@Override
			public void onRearrange(int from,int to){
				LOG(TypeDefine.LL.I,"OnRearrangeListener.onRearrange from="+from+", to="+to);
				String item=mHdLiveBoxAdapter.getItem(from);
				// Notification is turned off so that remove and insert do not each refresh the
				// grid; one notify follows the move. For example, from=0 to=2 turns
				// Grid0,Grid1,Grid2,Grid3 into Grid1,Grid2,Grid0,Grid3.
				mHdLiveBoxAdapter.setNotifyOnChange(false);
				mHdLiveBoxAdapter.remove(item);
				mHdLiveBoxAdapter.insert(item,to);
				mHdLiveBoxAdapter.notifyDataSetChanged();
			}
		});
		
		// Items start as Grid0..Grid(HD_GRID_NUM-1), so the position equals the device id until
		// the first rearrange.
		for(int i=0;i<HD_GRID_NUM;i++){
			mHdLiveBoxAdapter.add("Grid"+i);
		}
	}
	
	
	
	private void showSingleChChangeAnim(final int ch)
	{
		Animation anim=AnimationUtils.loadAnimation(parent,R.anim.live_single_ch_flip_in);
		anim.setAnimationListener(new Animation.AnimationListener(){
			
			@Override
			public void onAnimationEnd(Animation anim){
				// bitmapNVR is indexed [device][channel]. When no frame has arrived yet, the
				// loading image is shown instead.
				Bitmap mBit=mLive.bitmapNVR[deviceId][ch];
				
				// The flag is cleared only when the flip-in ends, so it covers the whole first
				// half of the flip.
				IsAnimating=false;
				if(mBit==null)	mUI.SetLoadingImageNvrCut(deviceId,1);
				else		    drawBitmap(deviceId,ch,0);
				
				mUI.ShowImageView(deviceId,R.id.ivMyLiveView,View.VISIBLE);
				
				getPanelSize();
				
				// The cut layout is hidden only after the single image is visible, so the grid is
				// never left blank.
				mUI.ShowCutLinearLayout(deviceId,mLive.NVR_CUT_BASE[deviceId],View.GONE);

				Animation anm=AnimationUtils.loadAnimation(parent,R.anim.live_single_ch_flip_out);
				mUI.startAnimation(anm,deviceId,R.id.ivMyLiveView);
			}
			
			
			@Override
			public void onAnimationRepeat(Animation anim){ }
			
			@Override
			public void onAnimationStart(Animation anim){ }
		});
		
		mUI.startAnimation(anim,deviceId,R.id.ivMyLiveView);
		
	}
	
	
	
	/**
     * go from the nvr multi-cut view to the tapped single channel.
     * @param   view: imageview of multi-channel board.
     * @return  none.
     */
	public void goNvrMultiCutToSingleCh(View view)
	{
		int ch=mUI.getMultiCutModeCh(view,false);
		
		// ch is 1-based, and channels outside 1..VideoChNum are ignored.
		if(ch<1||ch>ko.VideoChNum) return;
		
		if(ko.IsIndep){	///indep channel
			// A channel that is still connecting is not expanded.
			if(!bNvrCutProgress[deviceId][ch-1]){
				mUI.CopyImageView((ImageView)view,deviceId,R.id.ivMyLiveView);
				mUI.CopyImageView((ImageView)view,ivAnim);
				AnimNvrCutToSingle(deviceId,ch);
				// Converts the position on the current cut panel into the device channel.
				int subCh=getSubChByChNo(ch);
				this.mLive.setDVRCH(subCh);
				mUI.showChTitle(deviceId,0,0,subCh,this.ko);
				checkPtzControlBtns(subCh);	//set ptz control btns depend on the support status
			}
		}
	}



	/**
     * get sub-channel from channel
     * @param   ch: channel index
     * @return  sub-channel
     */
	public int getSubChByChNo(int ch)
	{
		int subCh=ch;
		
		// The offset depends on the current cut panel code and sometimes on VideoChNum. For
		// example, panel 44 with ch 3 gives 15, and panel 42 on a 6-channel device with ch 1 gives
		// 3. Unlisted panels return ch unchanged.
		switch (mLive.NVR_CUT_PANEL[deviceId]){
		default:								    		break;
		case 42:	if(ko.VideoChNum==6)	subCh+=2;	else	subCh+=4;	break;
		case 43:	if(ko.VideoChNum==9)	subCh+=5;	else	subCh+=8;	break;
		case 44:	subCh+=12;																break;
		case 45:	subCh+=16;																break;
		case 46:	subCh+=20;																break;
		case 47:	subCh+=24;																break;
		case 48:	subCh+=28;																break;
		case 49:	subCh+=32;	break;
		
		case 62:	if(ko.VideoChNum==9)		subCh+=3;
					else if(ko.VideoChNum==8)	subCh+=2;
					else						subCh+=6;	break;

		case 63:	if(ko.VideoChNum==16) 	subCh+=10;	else	subCh+=12;	break;
		case 64:	subCh+=18;																break;
		case 65:	subCh+=24;																break;
		case 66:	subCh+=30;																break;
		
		case 92:	if(ko.VideoChNum==16)		subCh+=7;
					else if(ko.VideoChNum==12)	subCh+=3;
					else						subCh+=9;	break;

		case 93:	subCh+=18;																break;
		case 94:	subCh+=27;																break;

		case 122:	subCh+=12;																break;
		case 123:	subCh+=24;																break;

		case 162:	subCh+=16;																break;
		case 163:	subCh+=20;																break;
		}
		
		return subCh;
	}
	
	
	
	/**
     * switch a depend's DVR multi-cut to the given single channel.
     * @param   subCh: channel to show.
     * @return  none.
     */
	public void goDvrDepCutToSingleCh(int subCh)
	{
		this.mLive.setDVRCH(subCh);
		mUI.showChTitle(deviceId,0,0,subCh,this.ko);
		checkPtzControlBtns(subCh);	//set ptz control btns depend on the support status
	}

	
	
	/**
     * expand animation from nvr multi-cut to a single channel.
     * @param   devId: device identification.
     * @param   ch: channel number.
     * @return  none.
     */
	private void AnimNvrCutToSingle(final int devId,final int ch)
	{
		try{
			ivAnim.setVisibility(View.VISIBLE);
				
			int rId=mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId],ch,true);
			Animation anim=AnimationUtils.loadAnimation(parent,rId);
			
			anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation anim){
					// The overlay stays visible for the whole expand and is removed only once the
					// single-channel view is shown.
					ivAnim.setVisibility(View.GONE);
					mUI.ShowImageView(devId,R.id.ivMyLiveView,View.VISIBLE);
					
					getPanelSize();
					
					mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId],View.GONE);
				}


				@Override
				public void onAnimationRepeat(Animation anim){ }
				@Override
				public void onAnimationStart(Animation anim){ }
			});

			ivAnim.startAnimation(anim);
		}catch (Exception e){
		    e.printStackTrace();
			// Hides the overlay so a failed animation load does not leave the copied image
			// covering the grid.
			ivAnim.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
     * back from nvr single channel to multi-cut mode.
     * @param	none.
     * @return  none.
     */
	private void goNvrSingleChToMultiCut()
	{
		LOG(TypeDefine.LL.V,"goNvrSingleChToMultiCut() ko.myQuickPtzOn="+ko.myQuickPtzOn);

		// HD_SINGLE_CH holds the 1-based grid in single-channel mode, and 0 means none.
		int devId=mLive.HD_SINGLE_CH-1;

		// The current frame is copied to the animation overlay before the live view is hidden, so
		// the collapse animates the last image.
		mUI.CopyImageView(R.id.ivMyLiveView,devId,ivAnim);
		
		mUI.ShowImageView(devId,R.id.ivMyLiveView,View.GONE);
		
		mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId],View.VISIBLE);
		
		checkPanels(0);
		
		// Leaving single-channel mode resets the full-screen channel.
		FullSequenceCh=0;
		AnimNvrSingleToMultiCut(devId,mLive.NVR_SINGLE_CH[devId]);
		
		// Each cut base maps to its own channel code. Other bases leave the DVR channel unchanged.
		switch (mLive.NVR_CUT_BASE[devId]){
		case 4:	mLive.setDVRCH(8017);		break;
		case 6:	mLive.setDVRCH(8020);		break;
		case 9:	mLive.setDVRCH(8018);		break;
		
		case 12:mLive.setDVRCH(8021);		break;
		case 16:mLive.setDVRCH(8019);		break;
		}

		// VideoChNum+1 is one past the last real channel. The same value drives the title and the
		// PTZ buttons for the multi-cut view.
		mUI.showChTitle(devId,mLive.NVR_CUT_BASE[devId],mLive.NVR_CUT_PANEL[devId],ko.VideoChNum+1,ko);
		checkPtzControlBtns(ko.VideoChNum+1);	//set ptz control btns depend on the support status
	}
	

}
