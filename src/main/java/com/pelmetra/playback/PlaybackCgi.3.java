package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import java.io.File;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

	private String TAG = "kPlaybackCGI";

	/**
	 * These layout values are static, so a new instance starts from whatever the last one left.
	 */
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Num = 4;

	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	public static int rtspPbCutBase = 6;

	public static String StartTime;

	public static LiveOO o;

	private Handler CgiGetRecordTaskHandler;
	private Handler PBLibTaskHandler;
	private PlaybackCgiPBLibController PBLibController;
	private int PBLibChNum;

	private SharedPreferences settings;

	private Context mContext;

	private RelativeLayout rlPlaybackHeader, rlPlaybackStatus;
	private FrameLayout playbackContainerMultiChannel,
			frSingleChannelAdd, frSingleChannelDelete;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private ImageView imgSingleChannelAdd, imgSingleChannelDelete;
	private RelativeLayout rlPlaybackTimeStatusPortrait,
			rlControllerSwitchContainer;
	private FrameLayout playbackMultiChannel;
    private TextView tvPlaybackViewTitle, tvPlaybackCH;
	private TextView tvPlaybackTimePortrait, tvPlaybackTimeLandscape;
	private ImageView ivPBAudioSwitch, ivPbStatusPortrait, ivPbStatusLandscape;
    private ImageView ivPBAudioSelector;
	private ImageView ivPlaybackView, ivPlaybackViewEmpty, ivVideoLoadingAnim;
	private ImageButton imgBtn2CH, imgBtn4CH, imgBtn6CH, imgBtn9CH, imgBtn16CH;
	private Button btnLive;
	private ImageView ivSwitchScale, ivResolution, ivScalePanelLoadingAnim;

	public static int VideoChannel = 0;
	private int AudioChannel;
	public static int SelectedIndex;
	public static boolean IsCGIPB = true; // true: Playback from CGI
											// false:Playback AVC
	private String DownloadFilename;
	private String SDCardDir;

	private static boolean LandScaleFitFlag = true;
	public static boolean HighResolutionFlag = false;
	private ImageButton imgBtnDeleteCH;

	private int playbackContainerWidth;
	private int playbackContainerHeight;
	private float scale;
    private DisplayMetrics dm;

	private boolean IsHomeKey = true;
	private int selectChID;
	private boolean portrait_mode;
	private boolean trySearchIP_Flag;
	private boolean isDeleteMode;
	private boolean isSelectAudioMode;
	private boolean isSingleChannel;
	private HashMap<Integer, chInfo> allChInfo;
	private View.OnTouchListener touchView;
	private View.OnClickListener clickPlaybackButton;

	private void LOG(TypeDefine.LL ll, String s) {
		PelmetraLib.LOG(ll, TAG, s);
	}

	/**
	 * Logs at debug level under this screen's tag.
	 */
	private void LOG(String s) {
		PelmetraLib.LOG(TypeDefine.LL.D, TAG, s);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG(TypeDefine.LL.V, "PBCgi onCreate()!!");
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_pb_cgi);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Everything below reads o, so the screen closes at once without it.
		if (o == null) {
			GoFinish();
			return;
		}
		SDCardDir = PelmetraLib.getRootDir(PlaybackCgi.this);
		if (IsCGIPB) {
			// mkdir creates only the last level, so SDCardDir itself must already exist.
			File f = new File(SDCardDir + "/HomeSysVideo");
			if (!f.exists()) {
				f.mkdir();
			}
			// CGI playback always reuses the same temp file.
			DownloadFilename = SDCardDir + "/HomeSysVideo/temp.avc";
		} else {
			// A StartTime like yyyy/MM/dd HH:mm:ss becomes yyyyMMdd_HHmmss. StartTime must already
			// be set here, since the five-minute default is applied only further down.
			String strTime = StartTime.replace("/", "").replace(":", "")
					.replace(" ", "_");
			// A result of -1 ends the screen before any view is set up.
			int iFilenameNumber = chkEagleEyesBackupDir(strTime);
			if (iFilenameNumber == -1) {
				GoFinish();
				return;
			} else {
				// The backup name is time, video channel and file number joined by underscores,
				// with a .avc suffix.
				String backupFileName = strTime + "_" + VideoChannel + "_"
						+ PelmetraLib.getOneStr(iFilenameNumber) + ".avc";
				// Cloud devices keep backups under their uuid, the others under their list index.
				if (o.IsCloud) {
					DownloadFilename = SDCardDir + "/HomeSysVideo/"
							+ o.co.uuid + "/backup/" + backupFileName;
				} else {
					DownloadFilename = SDCardDir + "/HomeSysVideo/"
							+ SelectedIndex + "/backup/" + backupFileName;
                }

                LOG(TypeDefine.LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
            }
		}
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GoFinish();
			}
		});
		setScalePanelView((FrameLayout) findViewById(R.id.scale_panel_container), (PlaybackScalePanel) findViewById(R.id.scalePanel), new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent emv) {
				// Returning false lets the touch also reach the panel's own handling; only press
				// and drag show the landscape panel.
				if(emv.getAction() == MotionEvent.ACTION_DOWN || emv.getAction() == MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);
				}
				return false;
			}
		});
        setTimeUnit((ImageView) findViewById(R.id.ivTimeUnit));

		settings = getSharedPreferences("EAGLEEYES_LITE_PREF",
				Context.MODE_PRIVATE);

        String strFitScreen = settings.getString("FIT_SCREEN", "");
		// A missing or empty setting counts as fit-to-screen.
		if (strFitScreen.equals("") || strFitScreen.equals("true")) {
			LandScaleFitFlag = true;
        } else {
			LandScaleFitFlag = false;
        }

		mContext = this;
        dm = getResources().getDisplayMetrics();
        scale = dm.density;

		LOG(TypeDefine.LL.V, "===== IsCGIPB = " + IsCGIPB + " =====");
		// With no start time given, playback starts five minutes before now.
		if(StartTime == null) StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
        
		rlPlaybackHeader = (RelativeLayout) findViewById(R.id.rlPlaybackHeader);
		rlPlaybackStatus = (RelativeLayout) findViewById(R.id.rlPlaybackStatus);
		tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
		tvPlaybackViewTitle.setText(o.Title);
		
		LOG(TypeDefine.LL.V, "===== o.IsSupportRtspPlayback = " + o.IsSupportRtspPlayback + " =====");
		if (o.IsSupportRtspPlayback) {
			int chNum = PlaybackCgiRecordData.getSubChannelNumbers();
			Log.v("BBB", "RTSP Sub CHs -> " + chNum);
			NVR_CUT_BASE = rtspPbCutBase;
			if (NVR_CUT_BASE == 2) {
				NVR_CUT_PANEL = 21;		// 2 CH
				MultiChannel_Num = 2;
				MultiChannel_Col = portrait_mode == true ? 1 : 2;
				MultiChannel_Row = portrait_mode == true ? 2 : 1;
			} else if ((chNum <= 4) || (NVR_CUT_BASE == 4)) {
				NVR_CUT_BASE = 4;
				if (VideoChannel > 12) {
					NVR_CUT_PANEL = 44;
                } else if (VideoChannel > 8) {
                    NVR_CUT_PANEL = 43;
                } else if (VideoChannel > 4) {
					NVR_CUT_PANEL = 42;
				} else {
					NVR_CUT_PANEL = 41;
                }
				MultiChannel_Num = 4;
				MultiChannel_Col = 2;
				MultiChannel_Row = 2;
			} else {
				if (NVR_CUT_BASE == 9) {
					// For nine-channel pages, channels above 9 go to the second page (92), so
					// VideoChannel 10 gives 92.
					NVR_CUT_PANEL = VideoChannel > 9 ? 92 : 91;	// 9 CH - First Page/Second Page
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
				} else if (NVR_CUT_BASE == 16) {
					NVR_CUT_PANEL = 161;	// 16 CH
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
				} else {
					// For six-channel pages, channels above 12 give 63, 7 to 12 give 62 and the
					// rest 61; VideoChannel 10 gives 62.
					if (VideoChannel > 12) {
						NVR_CUT_PANEL = 63;	// 6 CH - Fourth Page
					} else if (VideoChannel > 6) {
						NVR_CUT_PANEL = 62;	// 6 CH - Second/Third Page
					} else {
						NVR_CUT_PANEL = 61;	// 6 CH - First Page
					}
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode == true ? 2 : 3;
					MultiChannel_Row = portrait_mode == true ? 3 : 2;
				}
			}
        }

		rlPlaybackTimeStatusPortrait = (RelativeLayout) findViewById(R.id.rlPlaybackTimeStatusPortrait);
		llPlaybackTimeStatusLandscape = (LinearLayout) findViewById(R.id.llPlaybackTimeStatusLandscape);
		tvPlaybackTimePortrait = (TextView) findViewById(R.id.tvPlaybackTimePortrait);
		tvPlaybackTimeLandscape = (TextView) findViewById(R.id.tvPlaybackTimeLandscape);
		ivPbStatusPortrait = (ImageView) findViewById(R.id.ivPbStatusPortrait);
		ivPbStatusLandscape = (ImageView) findViewById(R.id.ivPbStatusLandscape);
		tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
		LOG(TypeDefine.LL.V, "o.VideoChNum = " + o.VideoChNum);
		// The channel label is hidden for devices with at most one video channel.
		if (o.VideoChNum <= 1) {
			tvPlaybackCH.setVisibility(View.INVISIBLE);
		}
		setArrCHTitle();
		ivPBAudioSwitch = (ImageView) findViewById(R.id.ivPBAudioSwitch);
		ivPBAudioSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PB_AudioSwitch();
			}
		});
        ivPBAudioSelector = (ImageView) findViewById(R.id.ivPBAudioSelector);
        ivPBAudioSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio-select and delete modes never stay on together: turning one on or off
                // clears the other.
                isSelectAudioMode = !isSelectAudioMode;
                isDeleteMode = false;
                Log.d("BBB", "GGG ivPBAudioSelector.setOnClickListener >>>  showPlaybackByMode()");
                showPlaybackByMode();

                // In landscape, the panel and the controller switches are hidden while the mode is
                // on and shown again when it ends.
                if (!portrait_mode) {
                    if (isSelectAudioMode) {
                        HideLandPan(false);
                        rlControllerSwitchContainer.setVisibility(View.GONE);
                    } else {
                        ShowLandPan(true);
                        rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

		ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
		ivPlaybackView.setOnTouchListener(touchView);
		ivPlaybackViewEmpty = (ImageView) findViewById(R.id.ivPlaybackViewEmpty);
		// The layout must give both loading images an AnimationDrawable, or the casts throw.
		ivVideoLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
		((AnimationDrawable) ivVideoLoadingAnim.getDrawable()).start();
		ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
		((AnimationDrawable) ivScalePanelLoadingAnim.getDrawable()).start();

		// Cloud devices skip the IP search.
		if (o.IsCloud) {
			trySearchIP_Flag = false;
		}

		imgBtn2CH = (ImageButton) findViewById(R.id.imgBtn2CH);
		imgBtn2CH.setOnClickListener(clickPlaybackButton);
		imgBtn4CH = (ImageButton) findViewById(R.id.imgBtn4CH);
		imgBtn4CH.setOnClickListener(clickPlaybackButton);
		imgBtn6CH = (ImageButton) findViewById(R.id.imgBtn6CH);
		imgBtn6CH.setOnClickListener(clickPlaybackButton);
		imgBtn9CH = (ImageButton) findViewById(R.id.imgBtn9CH);
		imgBtn9CH.setOnClickListener(clickPlaybackButton);
		imgBtn16CH = (ImageButton) findViewById(R.id.imgBtn16CH);
		imgBtn16CH.setOnClickListener(clickPlaybackButton);
		
		imgBtnDeleteCH = (ImageButton) findViewById(R.id.imgBtnDeleteCH);
		imgBtnDeleteCH.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                isDeleteMode = !isDeleteMode;
                isSelectAudioMode = false;
                Log.d("BBB", "HHH imgBtnDeleteCH.setOnClickListener >>>  showPlaybackByMode()");
                showPlaybackByMode();

                if (!portrait_mode) {
                    if (isDeleteMode) {
                        HideLandPan(false);
                        rlControllerSwitchContainer.setVisibility(View.GONE);
                    } else {
                        ShowLandPan(true);
                        rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                    }
                }
			}
		});

		ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
		ivSwitchScale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LandScaleFitFlag = !LandScaleFitFlag;
				checkZoom(false);
				int[] padding = new int[] {
						playbackContainerMultiChannel.getPaddingLeft(),
						playbackContainerMultiChannel.getPaddingTop(),
						playbackContainerMultiChannel.getPaddingRight(),
						playbackContainerMultiChannel.getPaddingBottom() };
				// The last argument is true in portrait or when fit-to-screen is off; tiles keep a
				// 4:3 ratio.
				resetSplitChannelLayout(playbackMultiChannel,
						playbackContainerWidth, playbackContainerHeight, 4.0f / 3.0f, padding,
						MultiChannel_Col, MultiChannel_Row, allChInfo,
						playbackContainerHeight > playbackContainerWidth
								|| LandScaleFitFlag == false);
				ivSwitchScale
						.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on
								: R.drawable.pb_scale_full);
			}
		});
		// The flag is static, so each new screen starts again at low resolution.
		HighResolutionFlag = false;
		ivResolution = (ImageView) findViewById(R.id.ivResolution);
		ivResolution.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HighResolutionFlag = !HighResolutionFlag;
				ivResolution.setImageResource(HighResolutionFlag ? R.drawable.pb_res_hq
						: R.drawable.pb_res_lq);
				PBLibController.setResolutionControl(PBLibChNum,
						HighResolutionFlag);
			}
		});

		btnLive = (Button) findViewById(R.id.btnLive);
		btnLive.setText("Live");
		btnLive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goLive();
			}
		});

		// add or delete split channel
		frSingleChannelAdd = (FrameLayout) findViewById(R.id.frSingleChannelAdd);
		frSingleChannelAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A selectChID of -1 means no channel is selected, so add and delete do nothing.
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelAdd = (ImageView) findViewById(R.id.imgSingleChannelAdd);
		imgSingleChannelAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		frSingleChannelDelete = (FrameLayout) findViewById(R.id.frSingleChannelDelete);
		frSingleChannelDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectChID > -1) {
					// VideoChannel is reset to 0 before the channel is removed.
					VideoChannel = 0;
					deleteSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelDelete = (ImageView) findViewById(R.id.imgSingleChannelDelete);
		imgSingleChannelDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectChID > -1) {
					VideoChannel = 0;
					deleteSubChanel(selectChID);
				}
			}
		});

		// init data
		setChInfo();
		setMultiChListener();
		// Zero sub-channels is treated the same as one.
		if (PlaybackCgiRecordData.getSubChannelNumbers() > 1) {
			isSingleChannel = false;
		} else if (PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
			isSingleChannel = true;
		} else {
			isSingleChannel = true;
		}
		LOG(TypeDefine.LL.V, "isSingleChannel = " + isSingleChannel);
		if (isSingleChannel) {
			// With no channel list, VideoChannel keeps its current value.
			if ((PlaybackCgiRecordData.VideoMultiChannels != null)
					&& (PlaybackCgiRecordData.VideoMultiChannels.length > 0)) {
				VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
			}
			// In single-channel mode, audio follows the shown video channel.
			AudioChannel = VideoChannel;
		}
        Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");
		showPlaybackByMode();
		
		PrepareTimerBarPanel();
		getScreenOrientation();
        
		// Both handlers are made here on the UI thread, so work posted to them runs on its looper.
		// They exist before the callbacks are prepared and loading starts.
		PBLibTaskHandler = new Handler();
		CgiGetRecordTaskHandler = new Handler();
		preParePBLibCallback();
        prePareGetRecordCallback();
		StartLoadData(StartTime, true);

		if (o.NATT_EN) {
			PelmetraLib.executeAsyncTask(new PollStreamingTask(), new Integer[] { 0 });
		}
	}

	/**
	 * The task only starts a thread and returns null at once. After one second, that thread checks
	 * nattLineDrop every second while PollStreamingFlag is set. The first non-empty value sends
	 * message 1013 once and ends the loop; clearing the flag also ends it.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
						PollStreamingFlag = true;
						while (PollStreamingFlag) {
							if (DeviceList.nattLineDrop.equals("") == false) {
								nattTimesupHandler.sendEmptyMessage(1013);
								return;
							}
							Thread.sleep(1000);
						}
					} catch (Exception ex) {
						LOG(TypeDefine.LL.E, ex.getMessage());
					}
				}
			}).start();
			return null;
		}
	}

	/**
	 * Hands the current device to the live view, marks the exit as not from the home key, and
	 * closes with result 801.
	 */
	protected void goLive() {
		PelmetraLib.setLiveOO(o);
		IsHomeKey = false;
		setResult(801, null);
		GoFinish();
	}
	
}
