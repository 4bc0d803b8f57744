package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.Base64Coder;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveAudio;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;
import java.nio.ByteBuffer;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {
	
	@SuppressLint("HandlerLeak")
	Handler nattTimesupHandler;
	@SuppressLint("HandlerLeak")
	Handler showErrToastHandler;
	
	private Context mContext;
	public static LiveOO o;
	public static int VideoChannel = 0;            //0 = no select, 1~16 = channel 1~16
	
	private PlaybackCgiPBLibController PBLibController;

	private ImageView ivPlaybackView, ivPBAudioSwitch;
	private TextView tvPlaybackCH;
	private RelativeLayout rlControllerSwitchContainer;
	private Bitmap m_bmp;
	
	/**
	 * These are static, so the last chosen cut carries over to the next instance of this activity.
	 */
	private static int MultiChannel_Num = 4;      //2, 4, 6, 9 or 16 channels
	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Col = 2;
	//for video playback layout
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41; // 21,41,42,43,44,61,62,63,91,92,161
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	
	private String[] arrCH;
	private int PBLibChNum;
	private String sTime, eTime;

	private boolean PollStreamingFlag = false;
	private boolean IsHomeKey = true;
	private boolean Reload = false;
	private String PlayTime = "";
	private boolean firstDrawFlag = true;
	private boolean GoDownloadFlag = false;
	private boolean portrait_mode;
	
	private boolean OnLoadingLibFlag;
	
	//for audio
	private boolean PlayAudioFlag;
	private boolean isAudioOn;
	private LiveAudio mLiveAudio;
	private ByteBuffer AudioByteBuf;

	private boolean IsNeedSave;
	private String DownloadFilename;
 
	private boolean isDeleteMode, isSelectAudioMode;
 
	private boolean isSingleChannel;
	
	// key is channel index, value is chInfo
	private HashMap<Integer, chInfo> allChInfo;
	
	// id is the view id, xWeight and yWeight are the number of cells the view spans
	class chInfo{
		int id;
		int xWeight;
		int yWeight;
	}
	
	  private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
	
	       @Override
	       protected String doInBackground(Integer... num) {
	    	   try{
	    		   String uriAPI = "https://payment.cloud.example/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.pref_cloud_username;
	    		   uriAPI += "&password=" + PelmetraLib.pref_cloud_password + "&UUID=" + o.co.uuid;
	    		   // keep the password out of the log
	    		   LOG(TypeDefine.LL.V, "CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));
    				return PelmetraLib.GetHttpsResponse(uriAPI);
	    	   }catch (Exception e) {     
	               PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
	               return null;
	           }
	       }
	
	       @Override
	       protected void onPostExecute(final String strResult) {
	    	   try{
	    		   // log only the status line, the rest holds the device credentials
	    		   LOG(TypeDefine.LL.I, "CloudGetDevAccTask strResult= " + (strResult == null ? null : strResult.split("\n")[0]));
	    		   // A first response line of "0" means success. Any other result, including null
	    		   // or an exception, falls through to the failure toast.
	    		   if (strResult != null && strResult.split("\n")[0].equals("0")) {
	
	    			   o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
	    			   o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
	    			   // This is the "user:password" Base64 form used for HTTP Basic
	    			   // authorization.
	    			   o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
	
	    			   PBLibController.setLiveOO(o);
	    			   setSubChannelToPBLibController(false);
	    			   
	    			   // Returning here skips the failure toast below.
	    			   return;
	    		   }
	    	   }catch (Exception e) {     
	               PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
	           }
	    	   
	    	   // Fail
	    	   showErrToastHandler.sendEmptyMessage(R.string.downFail);
	    	   
	       }
	   }
	  
   	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
    	@Override
    	protected String doInBackground(Integer... params) {
    	     
    		// The polling runs on its own thread, so the task finishes at once. The loop stops
    		// when onDestroy clears PollStreamingFlag, or after reporting a NAT line drop once.
    		new Thread(new Runnable() {      
    			@Override
    			public void run() {
    				try{            
    					Thread.sleep(1000);
    					PollStreamingFlag = true;
    					while(PollStreamingFlag){     
    						// delay and poll
    						if (!DeviceList.nattLineDrop.equals("")){
    							// Message 1013 is sent only once, because the thread returns right
    							// after it.
    							nattTimesupHandler.sendEmptyMessage(1013);
    							return;
    						}
    						Thread.sleep(1000);
    					}  
    				}catch(Exception e) {
    					LOG(TypeDefine.LL.E, e.getMessage());
    				}
    			}
    		}).start();      
    		return null;          
    	}
	}
	
	public static class ViewGroupUtils
    {
        public static ViewGroup getParent(View view)
        {
            return (ViewGroup)(view.getParent());
        }

        public static void removeView(View view)
        {
            ViewGroup viewParent = getParent(view);
            if(viewParent != null)
            {
                viewParent.removeView(view);
            }
        }

        public static void replaceView(View currentView, View newView)
        {
            ViewGroup parent = getParent(currentView);
            if(parent == null)
            {
                return;
            }

            // The index is read before removal so that newView takes the slot currentView held.
            final int index = parent.indexOfChild(currentView);

            removeView(currentView);
            // newView is detached first because Android refuses to add a view that still has a
            // parent.
            removeView(newView);
            parent.addView(newView, index);
        }
    }
	
 
	/**
	 * padding is read as {left, top, right, bottom}. Cells are placed by index, row-major: with
	 * col 2 and row 2, index 3 lands at (imgWidth, imgHeight). Indexes past col*row wrap back to
	 * the top rows.
	 */
	private FrameLayout getSplitChannelLayout
	(int view_id
		, int width
		, int height
		, float xImgRatio
		, int[] padding
		, int col
		, int row
		, HashMap<Integer, chInfo> allChInfo
		, boolean needSquare){
		
		// remove padding
		int layoutWidth = width - padding[0] - padding[2];
		int layoutHeight = height - padding[1] - padding[3];
		// This is the aspect ratio of the whole grid. For example, 16:9 cells in a 2x2 grid give
		// about 1.78. In a 1000x800 area (ratio 1.25), the height shrinks to about 562.
		float layoutRatio = xImgRatio * col / row;
		
		if ((layoutHeight > layoutWidth)) {
			if (needSquare) {
				if (layoutRatio > (float)layoutWidth/layoutHeight) {
					layoutHeight = (int)(layoutWidth / layoutRatio);
				} else {
					layoutWidth = (int)(layoutHeight * layoutRatio);
				}
			}
		}
		else {
			// keep layout ratio
			if (needSquare || (portrait_mode && NVR_CUT_BASE != 6)) { // in portrait only 6 PanelCut need keep full size, others need square
				if (layoutRatio > (float)layoutWidth/layoutHeight) {
					layoutHeight = (int)(layoutWidth / layoutRatio);
				} else {
					layoutWidth = (int)(layoutHeight * layoutRatio);
				}
			}
		}
		
		float imgWidth, imgHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.CENTER);
		imgWidth = layoutWidth/(float)col;
		imgHeight = layoutHeight /(float)row;
		
		FrameLayout rootLayout = new FrameLayout(mContext);
		rootLayout.setLayoutParams(params);
		rootLayout.setBackgroundResource(R.drawable.bg_pb_image);
		// contain allChInfo into layout
		for(HashMap.Entry<Integer, chInfo> entry : allChInfo.entrySet() ){
		    int index = entry.getKey();
		    chInfo chinfo = entry.getValue();
		    int xImgWeight = chinfo.xWeight;
		    int yImgWeight = chinfo.yWeight;
		    int viewId = chinfo.id;
		    
		    FrameLayout.LayoutParams dparams = new FrameLayout.LayoutParams((int)(xImgWeight*imgWidth), 
					(int) (yImgWeight*imgHeight));
		    
		    int left = (int) ((index % col) * imgWidth);
			int top = (int) (((index / col) % row) * imgHeight);
			
			dparams.setMargins(left, top, 0, 0);
			
			// inflate view
			LayoutInflater inflater = getLayoutInflater();
			// The view is inflated without a parent, so the cell size and offset come only from
			// dparams.
			View view = inflater.inflate(view_id, null);
			view.setId(viewId);
			
			rootLayout.addView(view , dparams);
		}
		return rootLayout;
	}

	/**
	 * VideoChannel is 1-based into arrCH. A value of 0 clears the label and returns null, which
	 * means no channel.
	 */
	private String getSubChannel() {
		String subCh = null;
		if (isSingleChannel) {
			if(VideoChannel > 0){
				tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
				subCh = "" + VideoChannel;
			}else
				tvPlaybackCH.setText("");
		} else {
			subCh = PlaybackCgiRecordData.getSubChannel();
		}
		return subCh;
	}
	
	private void setSubChannelToPBLibController (boolean isSeeking) {
		String subCh = getSubChannel();
		
		// rtsp mode with no sub channel, then do nothing
		String fineCh = null;
		if (o.IsSupportRtspPlayback && subCh == null) {
			return;
		}
		// This is set before the controller is asked to load, and covers both the seek and the
		// non-seek paths.
		OnLoadingLibFlag = true;
		
		// fine tune sub channel, transfer origin sub channel combination into correct combination which select all channel in channel panel
		fineCh = getRtspFineTune(subCh);
		PBLibController.setVideoSubChannel(PBLibChNum, fineCh, sTime, eTime, isSeeking);
		
		// Outside RTSP mode a null sub channel is still sent to the controller, but only the
		// loading indicator is hidden.
		if (subCh != null) {
			showVideoLoading(isSeeking);
			if (!portrait_mode)
				getScreenOrientation();
		}
		else 
			hideVideoLoading();
	}
	
	/**
	 * In RTSP multi-channel mode with more than 4 channels, keeps only the slice of the
	 * comma-separated list that the current panel shows. For example, panel 42 with
	 * "1,2,3,4,5,6,7,8,9,10" gives "5,6,7,8". Otherwise, and for panels 21 and 161, the list is
	 * returned unchanged.
	 */
	private String getRtspFineTune(String subCh) {
		if (!o.IsSupportRtspPlayback || isSingleChannel) {
			return subCh;
		} else {
			if (o.VideoChNum > 4) {
				// subCh is not null here, because setSubChannelToPBLibController returns early in
				// RTSP mode when it is null.
				String[] subChArr = subCh.split(",");
				String fineTune = "";
				int ssCnt = subChArr.length;
				Log.d("BBB", "---> (ss=" + ssCnt + ") NVR_CUT_BASE=" + NVR_CUT_BASE + ", NVR_CUT_PANEL=" + NVR_CUT_PANEL);
				switch (NVR_CUT_PANEL) {
					case 41:
						for(int i = 0 ;  i < Math.min(ssCnt, 4); i++) {
							fineTune += fineTune.equals("") ? "" : ",";
							fineTune += subChArr[i];
						}
						return fineTune;
						
					case 42:
						if (ssCnt>4)
							for(int i = 4 ;  i < Math.min(ssCnt, 8); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 43:
						if (ssCnt>8)
							for(int i = 8 ;  i < Math.min(ssCnt, 12); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 44:
						if (ssCnt>12)
							for(int i = 12 ;  i < Math.min(ssCnt, 16); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
						
					case 61:
						for(int i = 0 ;  i < Math.min(ssCnt, 6); i++) {
							fineTune += fineTune.equals("") ? "" : ",";
							fineTune += subChArr[i];
						}
						return fineTune;
	
					case 62:
						if (ssCnt>6)
							for(int i = 6 ;  i < Math.min(ssCnt, 12); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 63:
						if (ssCnt>12)
							for(int i = 12 ;  i < Math.min(ssCnt, 16); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 91:
						for(int i = 0 ;  i < Math.min(ssCnt, 9); i++) {
							fineTune += fineTune.equals("") ? "" : ",";
							fineTune += subChArr[i];
						}
						return fineTune;
						
					case 92:
						if (ssCnt>9)
							for(int i = 9 ;  i < Math.min(ssCnt, 16); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
				}
			}
		}
		return subCh;
	}

	
	private void OnClickCutButton (int viewId) {
		
		switch (viewId) {
			case R.id.imgBtn2CH:
				NVR_CUT_BASE = 2;
				// The 2-channel layout always rebuilds all views, because its 1x2 grid shares no
				// cell geometry with the other cuts.
				if (MultiChannel_Num != 2) {
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 21;
					MultiChannel_Num = 2;
					MultiChannel_Col = portrait_mode ? 1 : 1;
					MultiChannel_Row = portrait_mode ? 2 : 2;
					ForceReLayout = true;
					setChInfo();
				}
				break;
	
			case R.id.imgBtn4CH:
				NVR_CUT_BASE = 4;
				if (MultiChannel_Num != 4) {
					// The 6-channel grid differs between portrait (2x3) and landscape (3x2), so
					// leaving it requires removing all views.
					if (MultiChannel_Num == 6)
						MustRemoveAllViews = true;
					NVR_CUT_PANEL = 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				} else if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 4) {
					// step to the next panel of 4 channels
					if (NVR_CUT_PANEL == 41)
						NVR_CUT_PANEL = 42;
					else if (NVR_CUT_PANEL == 42)
						NVR_CUT_PANEL = o.VideoChNum > 8 ? 43 : 41;
					else if (NVR_CUT_PANEL == 43)
						NVR_CUT_PANEL = o.VideoChNum > 12 ? 44 : 41;
					else if (NVR_CUT_PANEL == 44)
						NVR_CUT_PANEL = 41;
					
					// need to update ui also
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
			break;
			
			case R.id.imgBtn6CH:
				NVR_CUT_BASE = 6;
				if (MultiChannel_Num != 6) {
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 61;
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
					ForceReLayout = true;
					setChInfo();
				} else if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 6) {
					if (NVR_CUT_PANEL == 61)
						NVR_CUT_PANEL = 62;
					else if (NVR_CUT_PANEL == 62)
						NVR_CUT_PANEL = o.VideoChNum > 12 ? 63 : 61;
					else if (NVR_CUT_PANEL == 63)
						NVR_CUT_PANEL = 61;
					
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
					ForceReLayout = true;
					setChInfo();
				}
			break;
	
			case R.id.imgBtn9CH:
				NVR_CUT_BASE = 9;
				if (MultiChannel_Num != 9) {
					if (MultiChannel_Num == 6)
						MustRemoveAllViews = true;
					NVR_CUT_PANEL = 91;
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				} else if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 9) {
					if (NVR_CUT_PANEL == 91)
						NVR_CUT_PANEL = 92;
					else
						NVR_CUT_PANEL = 91;
					
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				}
			break;
			
			case R.id.imgBtn16CH:
				NVR_CUT_BASE = 16;
				if (MultiChannel_Num != 16) {
					if (MultiChannel_Num == 6)
						MustRemoveAllViews = true;
					NVR_CUT_PANEL = 161;
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
					ForceReLayout = true;
					setChInfo();
				}
			break;
		}
		Log.d("BBB", "clickPlaybackButton Col x Row = " + MultiChannel_Col + " x " + MultiChannel_Row + ", size=" + allChInfo.size());

		// A relayout is also needed while the single-channel view is showing, so the grid comes
		// back.
		if(ivPlaybackView.isShown() || ForceReLayout){
			backToMultiChannel();
		}
		
		if (!portrait_mode) {
			rlControllerSwitchContainer.setVisibility(isDeleteMode || isSelectAudioMode ? View.GONE : View.VISIBLE);
		}
		
	}	

	/**
	 * This runs on both onPause and finish, so it can run twice. It must tolerate mLiveAudio
	 * already being released and the buffers already being null.
	 */
	private boolean PBDestroy(){
		try{
			LOG(TypeDefine.LL.V, "PBCgi Destroy....");
			if (PBLibController != null) {
				LOG("go stop()  Channel="+PBLibChNum);
				PBLibController.setTermination(PBLibChNum, GoDownloadFlag);
			}
			
			firstDrawFlag = true;
			
			PlayAudioFlag = false;
			
			if (mLiveAudio != null) {
				mLiveAudio.release();
				LOG(TypeDefine.LL.V, "mLiveAudio.release();");
			}				
			if (isAudioOn) {
				isAudioOn = false;
				ivPBAudioSwitch.setImageResource(R.drawable.header_audio_off);	
			}
			AudioByteBuf = null;
			m_bmp = null;
			return true;
		}catch(Exception e){
			PelmetraLib.ELog(this, "PBDestroy()", e);
			return false;
		}
	}
	
	public void GoFinish(){
		if (o != null ){
			// In RTSP mode, leaving is blocked until the controller has a login response.
			if (o.IsSupportRtspPlayback && PBLibController != null 
					&& !PBLibController.IsHasLoginResponse()) 
        	{
				return;
        	}
		}
		
		// Clearing IsHomeKey tells onStop that this exit was intentional.
		IsHomeKey = false;
		finish();
	}
	
	private void GoFinishKill(){
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(R.string.alert)
		.setMessage(R.string.msg_unknown_err)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PelmetraLib.KillMyProcess();
		}
		}).show();
	}
	
	@Override
	public void finish() {
		super.finish();
		LOG(TypeDefine.LL.V, "PBCgi finish()!!");
		PBDestroy();
		PelmetraLib.TranslateAnimation(this,false);
	}
	@Override
	public void onBackPressed() {
		if (!isDeleteMode && !isSelectAudioMode) {
			// In single-channel view of a multi-channel device, back returns to the grid instead
			// of leaving.
			if (isSingleChannel && o.VideoChNum > 1) {
				backToMultiChannel();
				return;
			} else if (o.IsSupportRtspPlayback && PBLibController != null 
					&& !PBLibController.IsHasLoginResponse()) {
				return;
			} else {
				IsHomeKey = false;
				super.onBackPressed();
			}
		} else {
			// Back first leaves delete mode or audio-select mode, and restores the normal playback
			// view.
			isDeleteMode = false;
			isSelectAudioMode = false;
			Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
        	showPlaybackByMode();
			ShowLandPan(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LOG(TypeDefine.LL.V, "PBCgi onResume()!!");
		IsHomeKey = true;
		GoDownloadFlag = false;
		// Reload is set by onPause. PBDestroy stopped playback there, so it is restarted from
		// PlayTime.
		if(Reload){
			Reload = false;
			ReStartLoadData(PlayTime, false);
		}
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		LOG(TypeDefine.LL.V, "PBCgi onPause()!!");
		Reload = true;
		PBDestroy();
		// The position is stored after PBDestroy so the next load can resume at the same time.
		PlaybackCgiRecordData.CurrentPlayTime = getCurrentSelectTimeInMillis();
	}
	@Override
	public void onStop() {
		super.onStop();
		LOG(TypeDefine.LL.V, "PBCgi onStop()!!");
		
		// IsHomeKey is still true only when the activity was left without GoFinish or back, such
		// as with the home key. In that case the activity finishes instead of staying stopped.
		if (IsHomeKey){
			finish();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG(TypeDefine.LL.V, "PBCgi onDestroy()!!");
		// Downloaded files are deleted on exit unless IsNeedSave was set.
		if (!IsNeedSave)
			PelmetraLib.DeleteThreeFiles(DownloadFilename);
		
		PollStreamingFlag = false;
	}
}
