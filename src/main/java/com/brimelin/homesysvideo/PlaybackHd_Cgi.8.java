package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import java.nio.ByteBuffer;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine {
	private String TAG = "kPlaybackCGI";
	public PlaybackHd mContext;
	public PlaybackHd_CgiBase mCgiBase;

	private int PBLibChNum;
	private LiveOO o;
	private PlaybackCgiPBLibController PBLibController;

	class chInfo {
		int xWeight;
		int yWeight;
		int id;
	}

	private boolean portrait_mode;
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	private static int MultiChannel_Num = 4, MultiChannel_Col = 2, MultiChannel_Row = 2;
	private boolean ForceReLayout = false, MustRemoveAllViews = false;
	private boolean Reload = false;
	private String PlayTime = "", sTime, eTime;
	private boolean firstDrawFlag = true;
	private boolean isCheckAudioNum, OnLoadingLibFlag;
	private boolean PlayAudioFlag, isAudioOn;
	private int VideoChannel, AudioChannel;
	private ByteBuffer AudioByteBuf;
	private LiveAudio mLiveAudio;
	int iKey;

	private RelativeLayout rlControllerSwitchContainer;
	private FrameLayout playbackContainerSingleChannel;
	private TextView tvPlaybackCH;
	private ImageView ivPlaybackView, ivPBAudioSwitch;
	private Bitmap m_bmp;
	private boolean IsNeedSave;
	private String DownloadFilename;
	private boolean StartAnimationFlag, isDeleteMode, isSelectAudioMode;
	private boolean isSingleChannel;
	private String[] arrCH;
	private HashMap<Integer, chInfo> allChInfo;
	private HashMap<Integer, ImageView> allChPlayView;

	public void onClickSingleChPlayView(View v) {
		for (HashMap.Entry<Integer, ImageView> objIV : allChPlayView.entrySet()) {
			int key = objIV.getKey();
			ImageView oldIV = objIV.getValue();

			if (oldIV.equals(v)) {
				VideoChannel = key;
				if (VideoChannel > 0)
					tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
				else
					tvPlaybackCH.setText("");

				AudioChannel = VideoChannel;
				if (isCheckAudioNum && isAudioOn && AudioChannel > o.AudioChNum)
					PB_AudioSwitch();
				else
					PB_AudioChannelSelect();

				try {
					Bitmap bmp = m_bmp = ((BitmapDrawable) oldIV.getDrawable()).getBitmap();
					initImageSize();

					ivPlaybackView.setImageBitmap(bmp);
				} catch (Exception e) {
				}

				View onScreen = (View) oldIV.getParent();
				ZoomInOutAnimation animation = new ZoomInOutAnimation(onScreen, playbackContainerSingleChannel);
				if (m_bmp != null)
					animation.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());
				animation.setDuration(300);
				animation.setCallback(new AnimationCallback() {
					@Override
					public void onAnimationStart(Animation _animation) {
						StartAnimationFlag = true;
						isSingleChannel = true;

						Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
						showPlaybackByMode();
						ReStartLoadData(PlayTime, true);
					}
					@Override
					public void onAnimationEnd(Animation _animation) {
						StartAnimationFlag = false;
						if (!portrait_mode)
							LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
					}
				});
				animation.animateFromDestination();
				break;
			}
		}
	}

	private void resetSplitChannelLayout(View targetView, int iLayoutWidth, int iLayoutHeight, float fRatio, int[] spaceDiff, int hNum, int vNum, HashMap<Integer, chInfo> allChInfo, boolean isLandscape) {
		if (targetView == null)
			return;

		// 取出可使用的寬與高
		int iWidth = iLayoutWidth - spaceDiff[0] - spaceDiff[2];
		int iHeight = iLayoutHeight - spaceDiff[1] - spaceDiff[3];

		// 設定第一格的長寬比例由fRatio決定
		float fPerCh = 1, fShowRatio = fRatio * hNum / (fPerCh * vNum);

		if (iHeight > iWidth) {
			if (isLandscape) {
				// W:H
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		} else {
			if (isLandscape) {
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		}

		FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER);

		float fRow = iWidth / (float) hNum;
		float fCol = ((float) iHeight) / vNum;

		targetView.setLayoutParams(lpFrame);

		for (HashMap.Entry<Integer, chInfo> oldIV : allChInfo.entrySet()) {
			int position = oldIV.getKey(), hPos = position % hNum, vPos = position / hNum % vNum;
			chInfo ch = oldIV.getValue();
			int xWeight = ch.xWeight, yWeight = ch.yWeight, id = ch.id;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (fRow * xWeight), (int) (fCol * yWeight));
			lp.setMargins((int) (fRow * hPos), (int) (fCol * vPos), 0, 0);
			View iv = targetView.findViewById(id);
			if (iv != null)
				iv.setLayoutParams(lp);
		}
	}
	private FrameLayout getSplitChannelLayout(int layoutResID, int iLayoutWidth, int iLayoutHeight, float fRatio, int[] spaceDiff, int hNum, int vNum, HashMap<Integer, chInfo> allChInfo, boolean isLandscape) {
		// 取出可使用的寬與高
		int iWidth = iLayoutWidth - spaceDiff[0] - spaceDiff[2];
		int iHeight = iLayoutHeight - spaceDiff[1] - spaceDiff[3];

		// 設定第一格的長寬比例由fRatio決定
		float fPerCh = 1, fShowRatio = fRatio * hNum / (fPerCh * vNum);

		if (iHeight > iWidth) {
			if (isLandscape) {
				// W:H
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		} else {
			if (isLandscape) {
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		}

		FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER);

		float fRow = iWidth / (float) hNum;
		float fCol = ((float) iHeight) / vNum;
		FrameLayout targetView = new FrameLayout(mContext);
		targetView.setLayoutParams(lpFrame);
		targetView.setBackgroundResource(R.drawable.bg_pb_image);

		for (HashMap.Entry<Integer, chInfo> oldIV : allChInfo.entrySet()) {
			int position = oldIV.getKey(), hPos = position % hNum, vPos = position / hNum % vNum;
			chInfo ch = oldIV.getValue();
			int xWeight = ch.xWeight, yWeight = ch.yWeight, id = ch.id;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (fRow * xWeight), (int) (fCol * yWeight));
			lp.setMargins((int) (fRow * hPos), (int) (fCol * vPos), 0, 0);
			View iv = mContext.getLayoutInflater().inflate(layoutResID, null);
			iv.setId(id);
			targetView.addView(iv, lp);
		}
		return targetView;
	}

	private String getSubChannel() {
		String SubCh = null;
		if (isSingleChannel) {
			if (VideoChannel > 0) {
				SubCh = "" + VideoChannel;
				tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
			} else
				tvPlaybackCH.setText("");
		} else
			SubCh = PlaybackCgiRecordData.getSubChannel();
		return SubCh;
	}
	private void setSubChannelToPBLibController(boolean _isCUT) {
		String SubCh = getSubChannel();
		OnLoadingLibFlag = true;
		mContext.PbLibConnecting = true;
		iKey++;
		PBLibController.setVideoSubChannel(PBLibChNum, SubCh, sTime, eTime, _isCUT);
		if (SubCh != null) {
			showVideoLoading(_isCUT);
			if (!portrait_mode) {
				getScreenOrientation();
			}
		}
		else {
			hideVideoLoading();
		}
	}

	private void OnClickCutButton(int viewId) {
		switch (viewId) {
		case R.id.imgBtn4CH:
			NVR_CUT_BASE = 4;
			if (MultiChannel_Num != 4) {
				if (MultiChannel_Num == 6)
					MustRemoveAllViews = true;
				NVR_CUT_PANEL = 41;
				MultiChannel_Num = 4;
				MultiChannel_Col = 2;
				MultiChannel_Row = 2;
				ForceReLayout = true;
				setChInfo();
			} else {
				if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 4) {
					if (NVR_CUT_PANEL == 41)
						NVR_CUT_PANEL = 42;
					else if (NVR_CUT_PANEL == 42)
						NVR_CUT_PANEL = (o.VideoChNum > 8) ? 43 : 41;
					else if (NVR_CUT_PANEL == 43)
						NVR_CUT_PANEL = (o.VideoChNum > 12) ? 44 : 41;
					else if (NVR_CUT_PANEL == 44)
						NVR_CUT_PANEL = 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
			}
			break;
		case R.id.imgBtn6CH:
			NVR_CUT_BASE = 6;
			if (MultiChannel_Num != 6) {
				NVR_CUT_PANEL = 61;
				MultiChannel_Num = 6;
				MultiChannel_Col = portrait_mode ? 2 : NVR_CUT_BASE / 2;
				MultiChannel_Row = portrait_mode ? NVR_CUT_BASE / 2 : 2;
				ForceReLayout = true;
				setChInfo();
			} else {
				if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 6) {
					if (NVR_CUT_PANEL == 61)
						NVR_CUT_PANEL = 62;
					else if (NVR_CUT_PANEL == 62)
						NVR_CUT_PANEL = (o.VideoChNum > 12) ? 63 : 61;
					else if (NVR_CUT_PANEL == 63)
						NVR_CUT_PANEL = 61;
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : NVR_CUT_BASE / 2;
					MultiChannel_Row = portrait_mode ? NVR_CUT_BASE / 2 : 2;
					ForceReLayout = true;
					setChInfo();
				}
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
			} else {
				if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 9) {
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

		Log.e("BBB", "clickPlaybackButton Col x Row = " + MultiChannel_Col + " x " + MultiChannel_Row + ", size=" + allChInfo.size());
		if (ivPlaybackView.isShown() || ForceReLayout) {
			backToMultiChannel();
		}

		if (!portrait_mode) {
			rlControllerSwitchContainer.setVisibility(isDeleteMode || isSelectAudioMode ? View.GONE : View.VISIBLE);
		}
	}

	private boolean PBDestroy() {
		try {
			LOG(TypeDefine.LL.V, "PBCgi Destroy....");
			if (PBLibController != null) {
				LOG("go stop()  Channel=" + PBLibChNum);
				PBLibController.setTermination(PBLibChNum, Reload);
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
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "PBDestroy()", e);
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler showErrToastHandler;
	@SuppressLint("HandlerLeak")
	Handler LandscapeAddSingleChannelHandler;
	public boolean onBackPressed() {
		if (isDeleteMode || isSelectAudioMode) {
			isDeleteMode = false;
			isSelectAudioMode = false;

			Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
			showPlaybackByMode();
			ShowLandPan(true);
			return true;
		} else if (isSingleChannel && o.VideoChNum > 1) {
			backToMultiChannel();
			return true;
		} else
			return false;
	}
	public void onResume() {
		LOG(TypeDefine.LL.V, "PBCgi onResume()!!");

		if (Reload) {
			Reload = false;
			ReStartLoadData(PlayTime, false);
		}
		if (mCgiBase != null)
			mCgiBase.onResume();
	}
	public void onPause() {
		LOG(TypeDefine.LL.V, "PBCgi onPause()!!");
		Reload = true;

		PBDestroy();

		PlaybackCgiRecordData.CurrentPlayTime = mCgiBase.getCurrentSelectTimeInMillis();
	}
	public View findViewById(int ViewId) {
		return mContext.findRightViewById(ViewId);
	}
	public void finish() {
		Log.d(TAG, "finish()!!");
		if (mContext.HideFlag)
			clickListHide();

		if (!IsNeedSave)
			PelmetraLib.DeleteThreeFiles(DownloadFilename);

		PBDestroy();

		mCgiBase = null;
		mContext._RightFinished();
	}

	public static class ViewGroupUtils {
		public static ViewGroup getParent(View view) {
			return (ViewGroup) view.getParent();
		}
		public static void removeView(View view) {
			ViewGroup parent = getParent(view);
			if (parent != null)
				parent.removeView(view);
		}
		public static void replaceView(View currentView, View newView) {
			ViewGroup parent = getParent(currentView);
			if (parent == null)
				return;
			final int index = parent.indexOfChild(currentView);
			removeView(currentView);
			removeView(newView);
			parent.addView(newView, index);
		}
	}

	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uriAPI = "https://payment.cloud.example/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.pref_cloud_username;
				uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
				uriAPI += "&UUID=" + o.co.uuid;
				// the password is masked before logging
				LOG(TypeDefine.LL.V, "CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));
				return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				// only the status line is logged, the reply carries the device credentials
				LOG(TypeDefine.LL.I, "CloudGetDevAccTask strResult= " + (strResult != null ? strResult.split("\n")[0] : null));
				if (strResult != null && strResult.split("\n")[0].equals("0")) {
					o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
					o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
					o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
					PBLibController.setLiveOO(o);
					setSubChannelToPBLibController(false);
				} else
					showErrToastHandler.sendEmptyMessage(R.string.downFail);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
				showErrToastHandler.sendEmptyMessage(R.string.downFail);
			}
		}
	}

}
