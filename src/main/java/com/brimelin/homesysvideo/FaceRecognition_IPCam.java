/*
 * Shows a non-cancelable dialog that logs into a camera stream through LiveJNILib, decodes channel
 * 0 frames with DecoderJNILib into an ARGB bitmap and paints them into an ImageView.
 * ShowIPCamLiveDialog builds the view and calls initLiveLib, which creates the live library,
 * obtains the decoder and starts LiveLoginTask in the background. The library's callbacks then
 * drive resizing and per-frame decoding, and each one returns early until LoginOkFlag is set. View
 * updates go through Handlers bound to the thread that created this object. finish tears down
 * either directly or through LogoutLivecTask, which polls mMsg, written by the error callback,
 * before posting Logout and then Exit to LiveLogoutHandler.
 */
package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.nio.IntBuffer;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class FaceRecognition_IPCam  implements TypeDefine{
	private FaceRecognition		parent;
	private LiveOO 					cameraInfo;
	// about Live
	private AlertDialog 			mainDialog;
	private View 					DialogView;
	private String 					url;
	public LiveJNILib 				mLiveLib;
	/**
	 * Until the first status above -8 arrives, a -2 status is recorded as -1.
	 */
	private boolean 				checkFirstMsgIsRelogin=false;
	private ImageView 				ivMyLiveView;
	/**
	 * LoginOkFlag is set only by LiveLoginTask from the login result; GotAutoLogin is set on
	 * status -9; TryTcpLogin is set on -2 while no -9 was seen, and makes the next login use
	 * protocol 2.
	 */
	private boolean 				LoginOkFlag=false, GotAutoLogin=false, TryTcpLogin=false;
	/**
	 * 0xFF marks "no status received yet"; LogoutLivecTask waits while mMsg still holds it.
	 */
	private int 					mMsg = 0xFF;
	// decoder
	private DecoderJNILib 			mDecoder;
	/**
	 * Per-channel state indexed by channel id; frame decoding and view sizing use only index 0,
	 * while __ResizeImage uses the chId passed by the callback.
	 */
	private int[] 					LibBmpWidth = new int [36];
	private int[] 					LibBmpHeight = new int [36];
	private int[] 					LibBmpFormat = new int [36];
	private Bitmap[] 				bitmapNVR = new Bitmap[36];
	private boolean[] 				DecoderInit = new boolean[36];
	private boolean[] 				DecoderNvrNotFirstTime = new boolean[36];
	private boolean[] 				WaitForIFrame = new boolean[36];
	private int[] 					DecodeSkipCnt = new int[36];
	private IntBuffer 				intBuffer;
	public Bitmap 					m_bmp;

	public FaceRecognition_IPCam(FaceRecognition parent, LiveOO cameraInfo) {
		LOG(LL.V, "RuleEngine_Detail_Dialog create()");
		this.parent = parent;
		this.cameraInfo = cameraInfo;
	}
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "IPCam", msg);
	}
	
	public void ShowIPCamLiveDialog() {
		DialogView = View.inflate(parent, R.layout.face_recog_ipcam, null);

		ivMyLiveView = (ImageView) DialogView.findViewById(R.id.ivMyLiveView);

		String title = ""+parent.getString(R.string.faceAddFromIPCam);
		DialogInterface.OnClickListener onClickListener_Cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				cancelDialog();
			}
		};
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(title)
				.setNegativeButton(android.R.string.cancel, onClickListener_Cancel)
				.setView(DialogView)
				.setCancelable(false)
				.show();

		initLiveLib();
	}
	private void initLiveLib() {
		LiveJNILib.Callback callback = new LiveJNILib.Callback() {
			@Override
			public void _ShowErrorCBLog(int Channel, int iMsg, int iResponseCode) {
				LOG(LL.V, "_ShowErrorCBLog()...channel="+Channel+", iMsg="+iMsg+", iRes="+iResponseCode);
				// Example: a first status of -2 is stored as -1, and because -1 > -8 the flag is
				// then set, so later -2 values are kept.
				if (checkFirstMsgIsRelogin==false && iMsg==-2)
					iMsg = -1;
				if (iMsg>-8)
					checkFirstMsgIsRelogin = true;
				// -7 is stored only while login is not active, such as during logout; otherwise
				// mMsg keeps the previous status.
				if (iMsg!=-7 || !LoginOkFlag)
					mMsg = iMsg;
				LOG(LL.V, "showErrorCBLog "+iMsg);
				
				if (!LoginOkFlag) {
					LOG(LL.W, "_ShowErrorCBLog("+Channel+","+iMsg+","+iResponseCode+") but login NOT!");
					return;
				}
				
				// Only -2 and -9 change state here; the other known codes fall through with no
				// action.
				if (iMsg==0 || iMsg==-1) {
				} else if (iMsg==-2) {
					if (!GotAutoLogin)
						TryTcpLogin =true;
				} else if (iMsg==-3) {
				} else if (iMsg==-4) {
				} else if (iMsg==-7) {
				} else if (iMsg==-8) {
				} else if (iMsg==-9) {
					GotAutoLogin = true;
					LOG(LL.I, "showErrorCBLog -9");
				} else {
					LOG(LL.V, "LLL GetErrorCB iMsg = "+iMsg+", iResponseCode = "+iResponseCode);
				}
			}
			@Override
			public void _AlertOverBufferSize(int Channel) {
				if (!LoginOkFlag) {
					LOG(LL.W, "_AlertOverBufferSize("+Channel+") but login NOT!");
					return;
				}
				
				LOG(LL.W, "_AlertOverBufferSize()...devId="+Channel);
			}
			@Override
			public void _ResizeImage(int devId, int chId) {
				if (!LoginOkFlag) {
					LOG(LL.W, "_ResizeImage("+devId+", "+chId+") but login NOT!");
					return;
				}
				LOG(LL.I, "_ResizeImage devId="+devId+", chId="+chId);
				__ResizeImage(chId);
			}
			@Override
			public void _VideoStreamImage(int chId) {
				if (!LoginOkFlag) {
					LOG(LL.W, "_VideoStreamImage("+chId+") but login NOT!");
					return;
				}
				VideoStreamImage();
			}
			@Override
			public void _AudioStream(int chId) {
				if (!LoginOkFlag) {
					LOG(LL.W, "_AudioStream("+chId+") but login NOT!");
					return;
				}
			}
		};
		mLiveLib = new LiveJNILib(cameraInfo.IsIndep, cameraInfo.VideoChNum, callback);
		mLiveLib.InitBuffer("");
		mLiveLib.SetCache( Integer.parseInt(PelmetraLib.pref_stream_cache) );
		url = PelmetraLib.getRtspUrl(cameraInfo, false);
		LOG(LL.V, "<<<<< Live url="+url+" >>>>>");
		
		// Passing true only obtains the decoder instance and picks its type; decoderInit runs
		// later in __ResizeImage, once the stream size is known, so login starts only after this
		// returns 1.
		if (initDecoder(true, 0) == 1) {
			LOG(LL.D, "Init Decoder ok! ");
			PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{0});
		} else {
			PelmetraLib.showToast(parent, "Initial Decoder failed!");
			// LoginOkFlag is still false here, so for a camera that is neither cloud nor QR-code,
			// finish releases the decoder and library directly.
			finish();
		}
	}
	
	/**
	 * Records the new size and format, reinitialises the decoder for the channel (deinit is
	 * skipped on that channel's first resize), forces decoding to restart at a key frame,
	 * allocates a matching bitmap and posts a view resize to the handler's thread.
	 */
	private void __ResizeImage(int channel) {
		try {
			LOG(LL.V, "Live._ResizeImage("+channel+") new size="+mLiveLib.width+"x"+mLiveLib.height+"["+mLiveLib.streamFormat+"], temp-size="+LibBmpWidth[channel]+"x"+LibBmpHeight[channel]+"["+LibBmpFormat[channel]+"]");
			LibBmpWidth[channel] = mLiveLib.width;
			LibBmpHeight[channel] = mLiveLib.height;
			LibBmpFormat[channel] = mLiveLib.streamFormat;
			if(!DecoderNvrNotFirstTime[channel])
				DecoderNvrNotFirstTime[channel] = true;
			else
				deinitDecoder(channel);
			if(initDecoder(false, channel)!=1)
				LOG(LL.E, "Live.__ResizeImage initDecoder("+channel+") Error!!!");
			WaitForIFrame[channel] = true;
			
			bitmapNVR[channel] = Bitmap.createBitmap(LibBmpWidth[channel], LibBmpHeight[channel], Bitmap.Config.ARGB_8888);
			updateMyLiveViewHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			LOG(LL.E, "_ResizeImage("+channel+") Error!!! e="+e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Width is fixed at 320 density units and height follows channel 0's aspect ratio; e.g.
	 * 1280x720 at scale 2.0 gives 640 wide, ratio 1.777…, height 360.
	 */
	public void updateMyLiveView() {
		float fRatio = (float)LibBmpWidth[0] / LibBmpHeight[0];
		int iLayoutWidth = scaleForDensity(320);
		int iLayoutHeight = (int) (iLayoutWidth / fRatio);
		LOG(LL.V, "updateMyLiveView()  ivMyLiveView size="+iLayoutWidth+"x"+iLayoutHeight);
		setViewPanel(ivMyLiveView, iLayoutWidth, iLayoutHeight);
	}
	// ignores sizes below 160x120
	private void setViewPanel(View v, int w, int h) {
		if (w < 160 || h < 120)	return;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.width = w;
		params.height = h;
		v.setLayoutParams(params);
	}
	/**
	 * Rounds to nearest by adding 0.5 before truncation, e.g. 320 at scale 1.5 gives 480; if
	 * reading the scale throws, the width is returned unscaled.
	 */
	private int scaleForDensity(int width) {
		float scale = 0;
		try {
			scale = PelmetraLib.scale;
		} catch (Exception e) {
			return width;
		}
		return (int) (width * scale + 0.5f);
	}
	/**
	 * The decoder instance is created once and reused; returns 1 on success and 0 if an exception
	 * is caught.
	 */
	private int initDecoder(boolean bIsOnlyNewInstnce, int channel) {
		int iResult = 0;
		try {
			if (mDecoder == null) {
				mDecoder = DecoderJNILib.getInstance(parent);
			}
			// Stream formats 1 and 2 map to decoder types 2 and 1, while 3 and 4 map to
			// themselves; any other format keeps the previous type.
			switch (mLiveLib.streamFormat) {
				case 1:	mDecoder.nDecoderType = 2;	break;
				case 2:	mDecoder.nDecoderType = 1;	break;
				case 3:	mDecoder.nDecoderType = 3;	break;
				case 4:	mDecoder.nDecoderType = 4;	break;
			}
			LOG(LL.V, "000 initDecoder("+bIsOnlyNewInstnce+", "+channel+") mDecoder.nDecoderType = "+mDecoder.nDecoderType);
			if (bIsOnlyNewInstnce) {
				iResult=1;
			} else {
				iResult = mDecoder.decoderInit(channel, mDecoder.bitstreamBuf);
				// Marked true whatever decoderInit returned.
				DecoderInit[channel] = true;
				if (iResult == 1)
					LOG(LL.V, "sin mDecoderLib.DecoderInit("+channel+") OK!!!");
				else
					LOG(LL.E, "sin mDecoderLib.DecoderInit("+channel+") -> "+iResult);
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "initDecoder()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "initDecoder()", e);
		}
		return iResult;
	}
	private void deinitDecoder(int channel) {
		// No-op when no decoder was ever obtained; exceptions are logged, not rethrown.
		if (mDecoder==null)	return;
		try {
			int iResult = mDecoder.decoderDeinit(channel);
			LOG(LL.I, "Live mDecoderLib.decoderDeinit("+channel+") -> "+iResult);
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "deinitDecoder("+channel+")", e);
		}
	}
	private void VideoStreamImage() {
		try {
			mDecoder.nOutImageWidth = mLiveLib.width;
			mDecoder.nOutImageHeight = mLiveLib.height;
			
			// Base flags are 0x10, 0x15 for image mode 1, or 0x11 for image mode 3 on a camera
			// that is neither NVR nor multistream-independent; 0x40 is always added, so image mode
			// 1 yields 0x55.
			byte postProcess = 0x10;
			if (mLiveLib.imageMode==1) {
				postProcess = 0x15;
			} else if (mLiveLib.imageMode==3 && !cameraInfo.IsNVR && !cameraInfo.IsMultistreamIndep) {
				postProcess = 0x11;
			}
			
			postProcess |= 0x40;
			mDecoder.bPostProcess = postProcess;
			// A size or format change seen here, without a resize callback, only replaces channel
			// 0's bitmap; the decoder is not reinitialised.
			if(LibBmpWidth[0] !=mLiveLib.width || LibBmpHeight[0] !=mLiveLib.height || LibBmpFormat[0] != mLiveLib.streamFormat) {
				LOG(LL.V, "xxx resize image LibBmpWidth(0) size="+LibBmpWidth[0]+"x"+LibBmpHeight[0]);
				LOG(LL.V, "xxx resize image LiveLib(0) size="+mLiveLib.width+"x"+mLiveLib.height);
				LibBmpWidth[0] =mLiveLib.width;
				LibBmpHeight[0] =mLiveLib.height;	
				LibBmpFormat[0] =mLiveLib.streamFormat;
				LOG(LL.V,"VideoStreamImage() xxx resize new Bitmap["+0+"] Bitmap.createBitmap()");
				bitmapNVR[0] = Bitmap.createBitmap(LibBmpWidth[0], LibBmpHeight[0], Bitmap.Config.ARGB_8888);
			}
			
			// ----------------------- Begin of Decode -----------------------
			if(WaitForIFrame[0]) {
				if (mLiveLib.isIFrame==1) {
					LOG(LL.I, "<<<0>>> normal got a iFrame!!!");
					WaitForIFrame[0] = false;
				} else {
					LOG(LL.V, "<<<0>>> normal wait for iFrame --> return!!!");
					return;
				}
			}
		
			int i = mDecoder.decoderDecode(0, mLiveLib.bitstreamBuf, mLiveLib.buflen);
			if (i!=1) {
				LOG(LL.W, "000 DecoderDecode error -> "+i+", subChannel="+mLiveLib.subChannel+", iFrame="+mLiveLib.isIFrame+", len="+mLiveLib.buflen+" return!!!");
				return;
			}

			// While the counter is positive, frames are still decoded, keeping decoder state
			// current, but not shown; each one lowers the count by one.
			if (DecodeSkipCnt[0]>0) {
				LOG(LL.V, "<<<0>>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[0]+" sub-"+mLiveLib.subChannel+"   return!!!");
				DecodeSkipCnt[0]--;
				return;
			}
			// ----------------------- End of Decode -----------------------
		
			mDecoder.bitstreamBuf.position(0);
			intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
			bitmapNVR[0].copyPixelsFromBuffer(intBuffer);
			// m_bmp is shared with handlerDrawBitmapNormalSingleCh, which sets it on the ImageView
			// on the handler's thread.
			m_bmp = bitmapNVR[0];		
			handlerDrawBitmapNormalSingleCh.sendEmptyMessage(0);				
			
		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "_VideoStreamImage()", e);
		} catch (OutOfMemoryError e) {
			// ***** gc
			LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
			e.printStackTrace();
			// The frame is lost; decoding resumes with the next callback.
			System.gc();
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "_VideoStreamImage()", e);
		}
	}
	Handler updateMyLiveViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateMyLiveView();
		}
	};
	public Handler handlerDrawBitmapNormalSingleCh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ivMyLiveView.setImageBitmap(m_bmp);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The negative button already closes the dialog; this releases the stream and tells the parent
	 * to leave IP-camera capture.
	 */
	private void cancelDialog() {
		finish();
		parent.StartTakePhotoFromIPCam(false);
	}
	public void AddPhotoOK() {
		finish();
		mainDialog.dismiss();
	}
	public void AddPhotoFail() {
		finish();
		mainDialog.dismiss();
	}
	
	/**
	 * Two teardown paths: if login never succeeded and the camera is neither cloud nor QR-code,
	 * decoder and library are released at once; otherwise LoginOkFlag is cleared first so
	 * callbacks stop drawing, SetPassAll(true) is set, and logout runs asynchronously.
	 */
	private void finish() {
		if (!LoginOkFlag && !cameraInfo.IsCloud && !cameraInfo.IsQRCode) {
			deinitDecoder(0);
			if (mLiveLib!=null)
				mLiveLib.Exit();
		} else {
			LoginOkFlag = false;
			if (mLiveLib!=null)
				mLiveLib.SetPassAll(true);
			LOG(LL.I, "DDD => logoutLivecTask()");
			PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[]{0});
		}
	}

//*********************************
// LiveLoginTask
//*********************************
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				int iRTSPServerSelect = PelmetraLib.getRtspServerId(cameraInfo);
				// Protocol 2 once a -2 status without auto-login was seen, otherwise 0.
				int iTransferProtocal = (TryTcpLogin) ? 2 : 0;
				// The parameter is the cloud username, "guest" for QR-code cameras or empty,
				// followed by "&" and a frame-rate code: 0 when unsupported, 2 when the control
				// value is 1, else 1; e.g. cloud user "u" with value 1 gives "u&2".
				String strParam = cameraInfo.IsCloud ? PelmetraLib.pref_cloud_username : (cameraInfo.IsQRCode ? "guest" : "");
				int iFrameRateControl = cameraInfo.IsSupportFrameRateControl ? (cameraInfo.FrameRateControlValue==1 ? 2 : 1) : 0;	// frame rate control
				strParam += "&"+iFrameRateControl;
				// The preference is in kilobytes; e.g. "512" becomes 524288 bytes.
				int cacheSize = Integer.parseInt(PelmetraLib.pref_stream_cache_size) * 1024;
				LOG(LL.D, "mLiveLib.Login() ["+url+"]");
				int iAuth = mLiveLib.Login(1, cameraInfo.Username, cameraInfo.Password, url, "", 0, iRTSPServerSelect, iTransferProtocal, strParam, cacheSize);
				LOG(LL.D, "mLiveLib.Login() ["+url+"] -> "+iAuth);
				LOG(LL.D, "["+cameraInfo.VideoChNum+"CH] ParaMode=, ChMode="+0+", ServerId="+iRTSPServerSelect+", protocal="+iTransferProtocal+", params="+strParam+", cacheSize="+cacheSize);
				LOG(LL.D, "["+cameraInfo.VideoChNum+"CH] "+url+" => "+iAuth);
				LoginOkFlag = iAuth == 1;
			} catch (Exception e) {
				LoginOkFlag = false;
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!LoginOkFlag) {
				if (!cameraInfo.NATT_EN)
					PelmetraLib.showToast(parent, R.string.loginFail, cameraInfo);
				finish();
			}
		}
	}


//*********************************
// LogoutLivecTask
//*********************************
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			LOG(LL.V, "DDD => logoutLivecTask() new Thread()");
			new Thread(new Runnable() {	
				@Override
				public void run() {
					try {
						int CheckCount=20; 
						LOG(LL.V, "DDD => logoutLivecTask() mMsg="+mMsg);
						while(mMsg==0xFF&&CheckCount>0) {
							Thread.sleep(100);
							CheckCount--;
							LOG(LL.V, "DDD => logoutLivecTask() Thread.sleep(100); -->"+CheckCount);
						}
						LOG(LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(1);");
						LiveLogoutHandler.sendEmptyMessage(1);
						CheckCount=20;
						while(mMsg!=-6&&mMsg!=-7&&CheckCount>0) {
							Thread.sleep(20);
							CheckCount--;
						}
						if(mMsg!=-7) {
							Thread.sleep(200);
						}
						LOG(LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(2);");
						LiveLogoutHandler.sendEmptyMessage(2);
					} catch (Exception e) {	
						e.getStackTrace();
					} 
				}
			}).start();	
			return null;
		}
	}
	/**
	 * what 1 calls Logout; any other value resets the login flags, deinitialises the decoder,
	 * exits and drops the library, and recycles every cached bitmap.
	 */
	Handler LiveLogoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LOG(LL.D, "mLiveLib.Logout() ["+url+"] mMsg="+mMsg);
				if(mLiveLib!=null)
					mLiveLib.Logout(1,0);
				LOG(LL.D, "mLiveLib.Logout() ["+url+"] OK");
				LOG(LL.W, "K111 => onDestroy() mMsg="+mMsg);
			} else {
				LoginOkFlag=false;
				GotAutoLogin=false;
				TryTcpLogin=false;
				LOG(LL.W, "K222 => onDestroy() mMsg="+mMsg);
				deinitDecoder(0);
				LOG(LL.D, "mLiveLib.Exit() ["+url+"] mMsg="+mMsg);
				if(mLiveLib!=null)
					mLiveLib.Exit();
				// Nulling the library makes the null checks in finish and this handler skip
				// further library calls.
				mLiveLib=null;
				LOG(LL.D, "mLiveLib.Exit() OK");
				intBuffer = null;
				//clear temp bitmap
				for (int i=0; i<bitmapNVR.length; i++) {
					if (bitmapNVR[i]!=null) {
						LOG(LL.V, "bitmapNVR["+i+"].recycle();");
						bitmapNVR[i].recycle();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
}
