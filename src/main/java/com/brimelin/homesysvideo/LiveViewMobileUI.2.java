package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.widget.KScrollView;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Live view screen. The constructor builds every handler and listener, so all of them exist before
 * any view is inflated or bound.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine {
	/**
	 * Static and non-final, so one value sets the sequence wrap point for every instance.
	 */
	public static int MAX_CH = 36;
	/**
	 * Per channel. Values above 0 show the recording mark and let liveRecordHandler toggle
	 * recording.
	 */
	public int[] LiveRec;
	public boolean[] bNvrCutProgress;
	public boolean bSingleChProgress;
	public boolean[] bVCoverNVR;
	public boolean[] bVLossNVR;
	private Bitmap bmCover;
	private Bitmap bmNvrBoxAdd;
	private Bitmap bmVLoss;
	public Button btnBuy;
	private Button btnDeviceSearch;
	private ImageButton btnGetPreview;
	private Button btnManualSave;
	private String[] btnResponseFunction;
	public Button btnSystemLog;
	private Button btnWizard1;
	private Button btnWizard2;
	private Button btnWizard3;
	private Button btnWizard4;
	public Callback cb;
	private EditText etIpAddress;
	private EditText etPassword;
	private EditText etPort;
	private EditText etUsername;
	/**
	 * Per channel. 0 shows normal video, 1 shows the add icon on an empty box slot, and other
	 * positive values show a blank slot.
	 */
	public int[] iNvrBoxMode;
	private ImageButton ibAudioCh;
	private ImageButton ibAudioCh_h;
	private ImageButton ibImgScale_h;
	private ImageButton ibMultiCut;
	private ImageButton ibMultiCut_h;
	private ImageButton ibNvrDelCh;
	private ImageButton ibNvrDelCh_h;
	private ImageButton ibPtzControl;
	private ImageButton ibPtzControl_h;
	private ImageButton ibRecorder;
	private ImageButton ibRecorder_h;
	private ImageButton ibSingleCh;
	private ImageButton ibSingleCh_h;
	private ImageButton ibSnapshot;
	private ImageButton ibSnapshot_h;
	private ImageView ivDropIcon;
	private ImageView ivGestureView;
	private ImageView ivLeftBarExpand;
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivManualBack;
	private ImageView ivMicAnim;
	private ImageView ivMicrophone;
	private ImageView ivMyLiveView;
	private ImageView ivNvr12CutLandCh1;
	private ImageView ivNvr12CutLandCh10;
	private ImageView ivNvr12CutLandCh11;
	private ImageView ivNvr12CutLandCh12;
	private ImageView ivNvr12CutLandCh2;
	private ImageView ivNvr12CutLandCh3;
	private ImageView ivNvr12CutLandCh4;
	private ImageView ivNvr12CutLandCh5;
	private ImageView ivNvr12CutLandCh6;
	private ImageView ivNvr12CutLandCh7;
	private ImageView ivNvr12CutLandCh8;
	private ImageView ivNvr12CutLandCh9;
	private ImageView ivNvr12CutPortCh1;
	private ImageView ivNvr12CutPortCh10;
	private ImageView ivNvr12CutPortCh11;
	private ImageView ivNvr12CutPortCh12;
	private ImageView ivNvr12CutPortCh2;
	private ImageView ivNvr12CutPortCh3;
	private ImageView ivNvr12CutPortCh4;
	private ImageView ivNvr12CutPortCh5;
	private ImageView ivNvr12CutPortCh6;
	private ImageView ivNvr12CutPortCh7;
	private ImageView ivNvr12CutPortCh8;
	private ImageView ivNvr12CutPortCh9;
	private ImageView ivNvr16CutCh1;
	private ImageView ivNvr16CutCh10;
	private ImageView ivNvr16CutCh11;
	private ImageView ivNvr16CutCh12;
	private ImageView ivNvr16CutCh13;
	private ImageView ivNvr16CutCh14;
	private ImageView ivNvr16CutCh15;
	private ImageView ivNvr16CutCh16;
	private ImageView ivNvr16CutCh2;
	private ImageView ivNvr16CutCh3;
	private ImageView ivNvr16CutCh4;
	private ImageView ivNvr16CutCh5;
	private ImageView ivNvr16CutCh6;
	private ImageView ivNvr16CutCh7;
	private ImageView ivNvr16CutCh8;
	private ImageView ivNvr16CutCh9;
	private ImageView ivNvr2CutLandCh1;
	private ImageView ivNvr2CutLandCh2;
	private ImageView ivNvr2CutPortCh1;
	private ImageView ivNvr2CutPortCh2;
	private ImageView ivNvr4CutCh1;
	private ImageView ivNvr4CutCh2;
	private ImageView ivNvr4CutCh3;
	private ImageView ivNvr4CutCh4;
	private ImageView ivNvr6CutLandCh1;
	private ImageView ivNvr6CutLandCh2;
	private ImageView ivNvr6CutLandCh3;
	private ImageView ivNvr6CutLandCh4;
	private ImageView ivNvr6CutLandCh5;
	private ImageView ivNvr6CutLandCh6;
	private ImageView ivNvr6CutPortCh1;
	private ImageView ivNvr6CutPortCh2;
	private ImageView ivNvr6CutPortCh3;
	private ImageView ivNvr6CutPortCh4;
	private ImageView ivNvr6CutPortCh5;
	private ImageView ivNvr6CutPortCh6;
	private ImageView ivNvr9CutCh1;
	private ImageView ivNvr9CutCh2;
	/* touch mode: 0 = none, 1 = drag, 2 = zoom */
	private int mode;
	@SuppressLint("HandlerLeak")
	Handler SetNvrBoxModeHandler;
	Handler liveRecordHandler;
	Handler fullSequenceHandler;
	private View.OnClickListener clickButton;
	private View.OnLongClickListener longClickButton;
	private View.OnTouchListener touchMicrophone;
	private KScrollView.ScrollViewListener scrollerChanged;
	private SeekBar.OnSeekBarChangeListener changeSeekBBar;
	private View.OnTouchListener touchMyLiveView;
	private Handler showHotPointIconHandler;
	private View.OnTouchListener touchMultiChView;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr2Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr4Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr6Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr9Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr12Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr16Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvrSingleCh;
	public Handler handlerDrawBitmapNormalSingleCh;
	private View.OnTouchListener touchQuickPTZ;
	private View.OnTouchListener touchGestureZoom;
	public Handler handlerHideSurfaceViewCh;
	private View.OnTouchListener touchScrollView;
	Handler checkScrollEndHandler;

	/**
	 * Each new Handler() here binds to the looper of the thread that constructs the Activity,
	 * which is the main thread, so every handleMessage below runs on the UI thread.
	 */
	public LiveViewMobileUI() {
		BTN1 = 1001;
		BTN2 = 1002;
		BTN3 = 1003;
		BTN4 = 1004;
		BST_ITEM = "\t";
		BSP_ITEM = "&";
		PC_ITEM = ";";
		RET_ITEM = "\\t";
		QRCodeImageStr = "";
		setWebActionStr = "";
		NvrDelChEdit = false;
		bVCover = false;
		bVLoss = false;
		firstRotate = -1;
		ScreenWidth = 0;
		ScreenHeight = 0;
		PanelWidth = 0;
		PanelHeight = 0;
		Cut2PanelWidth = 0;
		Cut2PanelHeight = 0;
		Cut6PanelWidth = 0;
		Cut6PanelHeight = 0;
		Cut12PanelWidth = 0;
		Cut12PanelHeight = 0;
		NvrSingleChPanelWidth = 0;
		NvrSingleChPanelHeight = 0;
		paint = new Paint();
		gestureFlag = true;
		LandScaleFitFlag = true;
		gotoActivityFlag = false;
		IsGestureZoomFlag = false;
		IsSetGestureZoomBitmapFlag = false;
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mode = 0;
		prev = new PointF();
		mid = new PointF();
		// The starting distance is non-zero because it divides newDist before a second finger has
		// set it.
		dist = 1.0F;
		firstInitImageSize = true;
		AllCount = 0;
		LoadingFlag = true;
		AllLoadedFlag = false;
		DoingScrollDown = false;
		ScrollToRefresh = false;
		// States: 1 is below the threshold, 2 is pulled but short of refresh, and 3 is release to
		// refresh.
		mRefreshState = 1;

		handlerHideHA = new Handler() {
			@Override
			public void handleMessage(Message message) {
				checkPtzSetupPanel(0);
				PtzSetupShowFlag = false;
				rlPtzSetupBar.setVisibility(View.INVISIBLE);
			}
		};

		clickNvrBoxAddChHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				clickNvrBoxAddCh();
			}
		};

		/* WiFi NVR: add a channel by manual input */
		selWiFiNvrAddChManualModeHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					LOG(TypeDefine.LL.I, "selWiFiNvrAddChManualModeHandler!!!");
					showWizardWebView(false);
					// Views are looked up once, and listeners are attached only on that first
					// lookup, so repeated messages do not rebind them.
					if (llWiFiNvrManual == null) {
						llWiFiNvrManual = (LinearLayout) findViewById(R.id.llWiFiNvrManual);
					}
					if (ivManualBack == null) {
						ivManualBack = (ImageView) findViewById(R.id.ivManualBack);
						ivManualBack.setOnClickListener(clickButton);
					}
					if (tvVendor == null) {
						tvVendor = (TextView) findViewById(R.id.tvVendor);
						tvVendor.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickSetVendor();
							}
						});
					}
					if (etIpAddress == null) {
						etIpAddress = (EditText) findViewById(R.id.etIpAddress);
					}
					if (etPort == null) {
						etPort = (EditText) findViewById(R.id.etPort);
					}
					if (etUsername == null) {
						etUsername = (EditText) findViewById(R.id.etUsername);
					}
					if (etPassword == null) {
						etPassword = (EditText) findViewById(R.id.etPassword);
					}
					if (tbDevAudio == null) {
						tbDevAudio = (ToggleButton) findViewById(R.id.tbDevAudio);
					}
					if (btnDeviceSearch == null) {
						btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch);
						btnDeviceSearch.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickDeviceSearch();
							}
						});
					}
					if (btnManualSave == null) {
						btnManualSave = (Button) findViewById(R.id.btnManualSave);
						btnManualSave.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickManualSave();
							}
						});
					}
					if (btnGetPreview == null) {
						btnGetPreview = (ImageButton) findViewById(R.id.btnGetPreview);
						btnGetPreview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickManualPreview();
							}
						});
					}
					if (ivPreview == null) {
						ivPreview = (ImageView) findViewById(R.id.ivPreview);
					}
					showWiFiNvrManualForm(true);
					showLoadingDialog(true);
					// The form and loading dialog are shown before the vendor list is fetched.
					PelmetraLib.executeAsyncTask(new GetVendorsTask(), new String[0]);
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "selWiFiNvrAddChManualModeHandler()", e);
				}
				// Runs even when the setup above threw, because the catch only logs.
				super.handleMessage(message);
			}
		};

		/* btnResponseStr: "label1&label2...\tfunction1&function2..." */
		setButtonHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					LOG(TypeDefine.LL.I, "setButtonHandler => '" + btnResponseStr + "'");
					// A bare tab, meaning an empty label list and an empty function list, hides
					// the whole wizard bar.
					if (btnResponseStr.equals("\t")) {
						llCloudWizard.setVisibility(View.GONE);
					} else {
						llCloudWizard.setVisibility(View.VISIBLE);
						// For "Setup&Help\tdoSetup&doHelp", buttons 1 and 2 show "Setup" and
						// "Help", and buttons 3 and 4 are hidden. Tapping button 2 runs
						// CallWebFunction("doHelp();"). Any section count other than two returns
						// with the bar already visible and the buttons unchanged. Only the first
						// four labels ever get a button.
						String[] sections = btnResponseStr.split("\t");
						if (sections.length != 2) {
							return;
						}
						String[] labels = sections[0].split("&");
						btnResponseFunction = sections[1].split("&");
						// Labels and functions are parallel, and clickWizardBtn indexes
						// btnResponseFunction by button position. So a button is only relabelled
						// when every label has a function.
						if (labels.length != btnResponseFunction.length) {
							return;
						}
						if (btnWizard1 == null) {
							btnWizard1 = (Button) findViewById(R.id.btnWizard1);
						}
						if (btnWizard2 == null) {
							btnWizard2 = (Button) findViewById(R.id.btnWizard2);
						}
						if (btnWizard3 == null) {
							btnWizard3 = (Button) findViewById(R.id.btnWizard3);
						}
						if (btnWizard4 == null) {
							btnWizard4 = (Button) findViewById(R.id.btnWizard4);
						}
						if (btnWizard1 != null) {
							btnWizard1.setVisibility(View.VISIBLE);
							btnWizard1.setText(labels[0]);
							// Setting the id to 1001 lets clickWizardBtn switch on it. After this,
							// findViewById(R.id.btnWizard1) no longer finds the button, so the
							// cached field is what keeps later messages working. BTN1..BTN4 in the
							// constructor hold the same four numbers.
							btnWizard1.setId(1001);
							btnWizard1.setOnClickListener(clickWizardBtn);
						}
						if (labels.length > 1) {
							if (btnWizard2 != null) {
								btnWizard2.setVisibility(View.VISIBLE);
								btnWizard2.setText(labels[1]);
								btnWizard2.setId(1002);
								btnWizard2.setOnClickListener(clickWizardBtn);
							}
						} else if (btnWizard2 != null) {
							btnWizard2.setVisibility(View.GONE);
						}
						if (labels.length > 2) {
							if (btnWizard3 != null) {
								btnWizard3.setVisibility(View.VISIBLE);
								btnWizard3.setText(labels[2]);
								btnWizard3.setId(1003);
								btnWizard3.setOnClickListener(clickWizardBtn);
							}
						} else if (btnWizard3 != null) {
							btnWizard3.setVisibility(View.GONE);
						}
						if (labels.length > 3) {
							if (btnWizard4 != null) {
								btnWizard4.setVisibility(View.VISIBLE);
								btnWizard4.setText(labels[3]);
								btnWizard4.setId(1004);
								btnWizard4.setOnClickListener(clickWizardBtn);
							}
						} else if (btnWizard4 != null) {
							btnWizard4.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "setButtonHandler()", e);
				}
				super.handleMessage(message);
			}
		};

		/* wizard buttons carry the ids 1001..1004 set in setButtonHandler */
		clickWizardBtn = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					switch (view.getId()) {
					case 1001:
						CallWebFunction(btnResponseFunction[0] + "();");
						break;
					case 1002:
						CallWebFunction(btnResponseFunction[1] + "();");
						break;
					case 1003:
						CallWebFunction(btnResponseFunction[2] + "();");
						break;
					case 1004:
						CallWebFunction(btnResponseFunction[3] + "();");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "clickWizardBtn()", e);
				}
			}
		};

		GetApSsidByNvrHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				PelmetraLib.executeAsyncTask(new GetApSsidByNvrTask(), new String[0]);
			}
		};

		GenQRCodeImageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				int result = -1;
				File file = null;
				try {
					LOG(TypeDefine.LL.I, "GenQRCodeImageHandler => ");
					Bitmap bitmap = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
					String rootDir = PelmetraLib.getRootDir(mContext);
					File dir = new File(rootDir + "/qrcode");
					dir.mkdirs();
					file = new File(dir, "qrcode.png");
					// Any older image is deleted first, so the reply always points at the newly
					// written file.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream stream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.flush();
					stream.close();
					try {
						// The confirm id is the part after ':' in the fourth ';' field. It is only
						// logged. Its own catch keeps a malformed string from turning a written
						// image into a failure.
						String confirmId = QRCodeImageStr.split(";")[3].split(":")[1];
						LOG(TypeDefine.LL.E, "GenQRCodeImageHandler QRCodeConfirmId=" + confirmId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LOG(TypeDefine.LL.I, "GenQRCodeImageHandler file=" + file);
					result = 0;
				} catch (WriterException e) {
					PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", e);
				}
				// The reply fields are joined by a literal backslash-t, the same as RET_ITEM, not
				// a tab character. Success gives "14\t0\t<path>", with result 0 and the path. If
				// anything fails before the file object is made, result stays -1 and the path
				// reads "null".
				String backStr = "14\\t" + result + "\\t" + file;
				LOG(TypeDefine.LL.I, "backStr=" + backStr);
				WebComObject_SetCloudDeviceConfigInfo(backStr);
			}
		};

		showWebActionHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					LOG(TypeDefine.LL.I, "showWebActionHandler => '" + setWebActionStr + "'");
					// setWebActionStr must look like "key=a&b". "Finish" anywhere among the items
					// closes the wizard. A string without '=' throws and is logged.
					String[] actions = setWebActionStr.split("=")[1].split("&");
					boolean finish = false;
					for (int idx = 0; idx < actions.length; idx++) {
						if (actions[idx].equals("Finish")) {
							finish = true;
						}
					}
					if (finish) {
						showWizardWebView(false);
					}
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "showWebActionHandler()", e);
				}
				super.handleMessage(message);
			}
		};

		// what 1 claims slot 0 and pushes slot 1 from 1 to 2. what 2 gives slot 1 the value 1 only
		// when slot 0 is not already 1. After either message, slots 0 and 1 never both hold 1, so
		// at most one of them draws bmNvrBoxAdd. Other what values are ignored.
		SetNvrBoxModeHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				int what = message.what;
				if (what == 1) {
					iNvrBoxMode[0] = 1;
					if (iNvrBoxMode[1] == 1) {
						iNvrBoxMode[1] = 2;
					}
				} else if (what == 2) {
					if (iNvrBoxMode[0] == 1) {
						iNvrBoxMode[1] = 2;
					} else {
						iNvrBoxMode[1] = 1;
					}
				}
			}
		};

		liveRecordHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				int ch = message.what;
				LOG(TypeDefine.LL.V, "handleMessage : " + ch);
				// For o.IsIndep, the channel is set to 3 and handed to cb. Otherwise only a
				// channel with LiveRec above 0 goes to clickLiveRecord. The button is refreshed
				// either way.
				if (o.IsIndep) {
					LiveRec[ch] = 3;
					cb.clickRecorder(ch);
				} else if (LiveRec[ch] > 0) {
					LOG(TypeDefine.LL.V, "handleMessage LiveRec[" + ch + "] = " + LiveRec[ch]);
					clickLiveRecord();
				}
				updateLiveRecordBtn();
			}
		};

		/* cycle through all channels one by one */
		fullSequenceHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// A FullSequenceCh of 0 stops the cycle: the handler neither advances nor
				// reschedules. The count wraps after MAX_CH, so with 36 the order runs ..., 35,
				// 36, 1.
				if (FullSequenceCh > 0) {
					FullSequenceCh++;
					if (FullSequenceCh > MAX_CH) {
						FullSequenceCh = 1;
					}
					BtnToSetDVRCH(FullSequenceCh);
					// pref_sequence_time is in seconds and must parse as an int; "5" gives 5000
					// ms. A parse failure is not caught here.
					fullSequenceHandler.sendEmptyMessageDelayed(0,
							Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
				}
			}
		};

		clickButton = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Until a login response arrives, only ivBack reacts. A null cb lets every click
				// through.
				if (view.getId() != R.id.ivBack && cb != null && !cb.LiveHasLoginResponse()) {
					return;
				}
				switch (view.getId()) {
				case R.id.ibFullSequence:
				case R.id.ibFullSequence_h:
					SetFullSequence();
					break;
				case R.id.ibIPCamAudioOn:
				case R.id.ibIPCamAudioOn_h:
					setIPCamAudioOnEnable();
					break;
				case R.id.ibMultiCut:
				case R.id.ibMultiCut_h:
					checkPanels(2);
					showMultiCutAnim();
					break;
				case R.id.ibMultiCut12Ch:
				case R.id.ibMultiCut12Ch_h:
					BtnToSetDVRCH(8021);
					break;
				case R.id.ibMultiCut16Ch:
				case R.id.ibMultiCut16Ch_h:
					BtnToSetDVRCH(8019);
					break;
				case R.id.ibMultiCut2Ch:
				case R.id.ibMultiCut2Ch_h:
					BtnToSetDVRCH(8023);
					break;
				case R.id.ibMultiCut4Ch:
				case R.id.ibMultiCut4Ch_h:
					BtnToSetDVRCH(8017);
					break;
				case R.id.ibMultiCut6Ch:
				case R.id.ibMultiCut6Ch_h:
					BtnToSetDVRCH(8020);
					break;
				case R.id.ibMultiCut9Ch:
				case R.id.ibMultiCut9Ch_h:
					BtnToSetDVRCH(8018);
					break;
				case R.id.ibNvrDelCh:
				case R.id.ibNvrDelCh_h:
					clickNvrDelCh();
					break;
				case R.id.ibPtzControl:
				case R.id.ibPtzControl_h:
					checkPanels(5);
					showPtzControlAnim();
					break;
				case R.id.ibRecorder:
				case R.id.ibRecorder_h:
					checkPanels(7);
					clickLiveRecord();
					break;
				case R.id.ibSingleCh:
				case R.id.ibSingleCh_h:
					// With Nvr_Mic_Support, this button drives the microphone panel, not the
					// single-channel panel. The first tap while the speaker is on turns the
					// speaker off.
					if (Nvr_Mic_Support) {
						if (SpeakerEnable) {
							SpeakerEnable = false;
							showNvrMicrophonePanel();
							break;
						}
						checkPanels(31);
						showNvrMicrophoneAnim();
						break;
					}
					checkPanels(3);
					showSingleChAnim();
					break;
				case R.id.ibSnapshot:
				case R.id.ibSnapshot_h:
					checkPanels(0);
					cb.clickSnapshot();
					break;
				case R.id.ibSpeaker:
				case R.id.ibSpeaker_h:
					setIPCamSpeaker();
					break;
				case R.id.ivAlarmOutDur00s:
					clickAlarmOutDurationBtn(0);
					break;
				case R.id.ivAlarmOutDur03s:
					clickAlarmOutDurationBtn(3);
					break;
				case R.id.ivAlarmOutDur05s:
					clickAlarmOutDurationBtn(5);
					break;
				case R.id.ivAlarmOutDur10s:
					clickAlarmOutDurationBtn(10);
					break;
				case R.id.ivAlarmOutDur20s:
					clickAlarmOutDurationBtn(20);
					break;
				case R.id.ivAlarmOutDur30s:
					clickAlarmOutDurationBtn(30);
					break;
				case R.id.ivIRI_Enhence:
					SetIRI(10);
					break;
				case R.id.ivIRI_Normal:
					SetIRI(5);
					break;
				case R.id.ivIRI_Off:
					SetIRI(0);
					break;
				case R.id.ivLeftBarClose:
					showLeftBar();
					break;
				case R.id.ivLeftBarExpand:
					checkPanels(0);
					showLeftBar();
					break;
				case R.id.rlIVS:
					clickIVS();
					break;
				case R.id.rlInformation:
					showInformation();
					break;
				case R.id.tvPreset1:
					// A short tap moves to a preset only if the matching o.CanGoPresetN flag is
					// set. Otherwise it shows a toast.
					if (o.CanGoPreset1) {
						clickPresetBtn(1, PelmetraLib.PTZ_GOTO_PRESET1);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset2:
					if (o.CanGoPreset2) {
						clickPresetBtn(2, PelmetraLib.PTZ_GOTO_PRESET2);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset3:
					if (o.CanGoPreset3) {
						clickPresetBtn(3, PelmetraLib.PTZ_GOTO_PRESET3);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset4:
					if (o.CanGoPreset4) {
						clickPresetBtn(4, PelmetraLib.PTZ_GOTO_PRESET4);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset5:
					if (o.CanGoPreset5) {
						clickPresetBtn(5, PelmetraLib.PTZ_GOTO_PRESET5);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset6:
					if (o.CanGoPreset6) {
						clickPresetBtn(6, PelmetraLib.PTZ_GOTO_PRESET6);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvVR1080P:
					// Profile devices take the index strings "0" to "3". Other devices take the
					// stream names.
					clickStreamTypeBtn(o.IsIpcamProfile ? "0" : "HD1080P");
					break;
				case R.id.tvVR720P:
					clickStreamTypeBtn(o.IsIpcamProfile ? "1" : "HD720P");
					break;
				case R.id.tvVRQVGA:
					clickStreamTypeBtn(o.IsIpcamProfile ? "3" : "QVGA");
					break;
				case R.id.tvVRVGA:
					clickStreamTypeBtn(o.IsIpcamProfile ? "2" : "VGA");
					break;
				case R.id.btnBuy:
					gotoBuyQuota();
					break;
				case R.id.btnSystemLog:
					clickSystemLog();
					break;
				case R.id.ibAudioCh:
				case R.id.ibAudioCh_h:
					checkPanels(4);
					if (o.IsIPCam) {
						showIPCamAudioAnim();
						break;
					}
					showAudioChAnim();
					break;
				case R.id.ibImgScale_h:
					checkPanels(0);
					changeScale();
					break;
				case R.id.ivBack:
					cb.clickBack();
					break;
				case R.id.ivHeaderMenu:
					checkPanels(1);
					showHeaderMenu();
					break;
				case R.id.ivManualBack:
					showWiFiNvrManualForm(false);
					break;
				case R.id.ivSearchBack:
					showWiFiNvrLocalSearchForm(false);
					break;
				case R.id.rlFaceRecog:
					clickFaceRecog();
					break;
				case R.id.rlPlayback:
					clickPlayback();
					break;
				case R.id.rlRuleEngine:
					clickRuleEngine();
					break;
				case R.id.rlSettings:
					clickAdvance();
					break;
				case R.id.tvLiveStream:
					clickStreamTypeBtn("Live");
					break;
				case R.id.tvRecordStream:
					clickStreamTypeBtn("Record");
					break;
				case R.id.tvSubStream:
					clickStreamTypeBtn("Sub");
					break;
				default:
					LOG(TypeDefine.LL.E, "UI unknown event click.");
					break;
				}
			}
		};

		/* long click on a preset saves the current position */
		longClickButton = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				switch (view.getId()) {
				case R.id.tvPreset1:
					clickPresetBtn(1, PelmetraLib.PTZ_SET_PRESET1);
					break;
				case R.id.tvPreset2:
					clickPresetBtn(2, PelmetraLib.PTZ_SET_PRESET2);
					break;
				case R.id.tvPreset3:
					clickPresetBtn(3, PelmetraLib.PTZ_SET_PRESET3);
					break;
				case R.id.tvPreset4:
					clickPresetBtn(4, PelmetraLib.PTZ_SET_PRESET4);
					break;
				case R.id.tvPreset5:
					clickPresetBtn(5, PelmetraLib.PTZ_SET_PRESET5);
					break;
				case R.id.tvPreset6:
					clickPresetBtn(6, PelmetraLib.PTZ_SET_PRESET6);
					break;
				default:
					LOG(TypeDefine.LL.E, "UI unknown event long-click.");
					break;
				}
				// Returning true consumes the long press, so saving a preset does not also fire
				// the short click that would move to it.
				return true;
			}
		};

		/* push to talk */
		touchMicrophone = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					((AnimationDrawable) ivMicAnim.getDrawable()).start();
					cb.touchSetMicSending(true);
					return true;
				case MotionEvent.ACTION_UP:
				// ACTION_CANCEL also stops sending, so talking ends when the system takes the
				// gesture away. Returning true keeps the ACTION_UP coming.
				case MotionEvent.ACTION_CANCEL:
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);
					cb.touchSetMicSending(false);
					return true;
				default:
					return true;
				}
			}
		};

		scrollerChanged = new KScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(KScrollView view, int x, int y, int oldX, int oldY) {
				if (PtzSetupShowFlag) {
					checkPtzControlButtons();
				}
			}
		};

		changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Values are sent only when the thumb is released, not during the drag.
				switch (bar.getId()) {
				case R.id.sbBbarLED:
					cb.clickSetLEDLevel(bar.getProgress());
					break;
				case R.id.sbBbarShutter:
					cb.clickSetShutterLevel(bar.getProgress());
					break;
				default:
					break;
				}
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
		};

		/* single channel view: pinch zoom, hot point and drag to pan/tilt */
		touchMyLiveView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int chIdx;
				int threshold;
				int diffX;
				int diffY;
				boolean digitalPtz;
				try {
					LOG(TypeDefine.LL.V, "touchMyLiveView PtzOn=" + PtzOn + ", ch=" + cb.getCurrentCH()
							+ ", gestureFlag=" + gestureFlag);
					// Channels above 16 on dependent DVRs use a separate touch path, unless the
					// DVR is OSD or old MPEG-4.
					if (!o.IsIndep && o.IsDVR && cb.getCurrentCH() > 16 && !o.IsDVR_OSD && !o.IsOldMpeg4Dvr) {
						return onTouchDvrDependent(view, event);
					}
					// Returning false leaves the event unconsumed whenever gestures are off, an
					// animation runs, or PTZ is off.
					if (!gestureFlag || IsAnimating || !PtzOn) {
						LOG(TypeDefine.LL.E, "touchMyLiveView return false;");
						return false;
					}
					if (o.IsIPCam) {
						chIdx = 0;
					} else {
						// getNewCurrentCH() is 1-based, and chIdx indexes the per-channel arrays
						// from 0. IP cameras always use index 0.
						chIdx = cb.getNewCurrentCH() - 1;
					}
					// The pinch branch only changes the matrix and flags. Apart from the zoom
					// returns, events fall through to the tap and drag handling below.
					if (o.myPtzEPTZ[chIdx] || o.myPtzZoom[chIdx]) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							savedMatrix.set(matrix);
							prev.set(event.getX(), event.getY());
							mode = 1;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							mode = 0;
							ZoomingFlag = false;
							break;
						case MotionEvent.ACTION_MOVE:
							if (mode == 1) {
								matrix.set(savedMatrix);
								matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
								break;
							}
							if (mode == 2) {
								float newDist = spacing(event);
								if (o.myPtzDPTZ && !o.myPtzDPTZOn && !o.orgPtzZoom) {
									LOG(TypeDefine.LL.E, "has DPTZ but turn off, so don't do any zoom.");
									break;
								}
								// At most one zoom command is sent per pinch. ZoomingFlag is set
								// once the finger distance has changed by more than 100 from where
								// the second finger went down, and only ACTION_UP or
								// ACTION_POINTER_UP clears it. For example, fingers that start 200
								// apart and spread to 320 send one zoom-in. Later moves return
								// early, before the matrix is touched. Spacings of 10 or less are
								// ignored.
								if (newDist > 10.0F) {
									if (ZoomingFlag) {
										return true;
									}
									if (oldDist - newDist > 100.0F) {
										LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
										SetPtzZoomInMore(chIdx, false);
										ZoomingFlag = true;
									} else if (newDist - oldDist > 100.0F) {
										LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
										SetPtzZoomInMore(chIdx, true);
										ZoomingFlag = true;
									}
									matrix.set(savedMatrix);
									float scale = newDist / oldDist;
									matrix.postScale(scale, scale, mid.x, mid.y);
									return true;
								}
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							oldDist = spacing(event);
							if (oldDist > 10.0F) {
								savedMatrix.set(matrix);
								midPoint(mid, event);
								mode = 2;
								LOG(TypeDefine.LL.D, "mode=ZOOM");
								return true;
							}
							break;
						default:
							break;
						}
					}
					// This switch uses the unmasked action. Secondary-pointer events carry index
					// bits, so they land in default and are consumed here.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ScrollDownX = (int) event.getX();
						ScrollDownY = (int) event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// ScrollDownX greater than 0 means a press was recorded by ACTION_DOWN. A
						// press at exactly x = 0 counts as no press.
						if (ScrollDownX > 0) {
							boolean hasPtzPlus = o.myPtzEPTZ[chIdx] || o.myPtzDPTZ;
							// A second tap while touchDownFlag is still set zooms to the maximum.
							// If showHotPointIconHandler runs first, it consumes the flag, and the
							// next tap counts as a first tap again.
							if (touchDownFlag) {
								/* second tap: zoom to max */
								if (hasPtzPlus || o.myPtzZoom[chIdx]) {
									mUILib.showPtzZoomMaxAnim(false);
									cb.touchSetHotPoint(1);
									if (o.myPtzEPTZ[chIdx]) {
										// The EPTZ call waits 3000 ms after the zoom-max animation
										// and hot point command. Other zoom types go straight to
										// SetPtzZoomMax.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												SetEPTZ();
											}
										}, 3000L);
									} else {
										SetPtzZoomMax();
									}
								}
								touchDownFlag = false;
							} else if (hasPtzPlus || o.myPtzPan[chIdx] || o.myPtzTilt[chIdx] || o.myPtzZoom[chIdx]) {
								/* first tap: remember the hot point */
								HotPointX = ScrollDownX;
								HotPointY = ScrollDownY;
								touchDownFlag = true;
								if (o.myPtzEPTZ[chIdx] || o.myPtzDPTZOn || o.myPtzPan[chIdx] || o.myPtzTilt[chIdx]) {
									if (o.myPtzEPTZ[chIdx] && !ePTZ_On) {
										waitforCloseTouchDownFlag();
									} else {
										waitforCloseHotPointFocus();
									}
								}
							}
						} else if (JoyStickIndex > 0) {
							// A release with no recorded press but an active joystick direction
							// sends PTZ_STOP and clears the direction.
							mUILib.showPtzJoystick(JoyStickIndex, 8);
							cb.clickSetPtzCommand(PelmetraLib.PTZ_STOP);
							JoyStickIndex = 0;
						}
						// Every release clears the press point, so moves only act between a down
						// and the next up.
						ScrollDownX = 0;
						ScrollDownY = 0;
						return true;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						return true;
					}
					if (ScrollDownX <= 0) {
						return true;
					}
					threshold = sc(30);
					diffX = (int) event.getX() - ScrollDownX;
					diffY = (int) event.getY() - ScrollDownY;
					digitalPtz = ePTZ_On || o.myPtzDPTZOn;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
				try {
					boolean dccs = false;
					boolean direct8 = false;
					boolean direct8Go = false;
					boolean freeMove = false;
					// If a capability lookup throws, dccs and direct8 keep any values already
					// assigned, while direct8Go and freeMove fall back to false.
					try {
						dccs = o.IsHybrid && o.myDvrDCCS[chIdx];
						direct8 = o.IsIPCam || dccs;
						direct8Go = digitalPtz || (o.myPtzPan[chIdx] && o.myPtzTilt[chIdx]) || dccs;
						freeMove = digitalPtz || dccs;
					} catch (Exception e) {
						e.printStackTrace();
						direct8Go = false;
						freeMove = false;
					}
					LOG(TypeDefine.LL.V, "Direct8=" + direct8 + ", Direct8Go=" + direct8Go + ", diffX=" + diffX
							+ ", diffY=" + diffY + ", DD=" + threshold);
					/* diagonal directions */
					if (direct8 && diffX < -threshold && diffY < -threshold) {
						if (direct8Go) {
							dropPTZ(23, dccs);
						}
						return true;
					}
					if (direct8 && diffX > threshold && diffY < -threshold) {
						if (direct8Go) {
							dropPTZ(22, dccs);
						}
						return true;
					}
					if (direct8 && diffX < -threshold && diffY > threshold) {
						if (direct8Go) {
							dropPTZ(21, dccs);
						}
						return true;
					}
					if (direct8 && diffX > threshold && diffY > threshold) {
						if (direct8Go) {
							dropPTZ(20, dccs);
						}
						return true;
					}
					/* straight directions */
					if (diffX < -threshold * 2) {
						if (!freeMove && !o.myPtzPan[chIdx]) {
							return true;
						}
						dropPTZ(25, dccs);
						return true;
					}
					if (diffX > threshold * 2) {
						if (!freeMove && !o.myPtzPan[chIdx]) {
							return true;
						}
						dropPTZ(24, dccs);
						return true;
					}
					if (diffY < -threshold * 2) {
						if (!freeMove && !o.myPtzTilt[chIdx]) {
							return true;
						}
						dropPTZ(27, dccs);
						return true;
					}
					if (diffY > threshold * 2 && (freeMove || o.myPtzTilt[chIdx])) {
						dropPTZ(26, dccs);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};

		showHotPointIconHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Runs only if no second tap cleared touchDownFlag first, and it then clears the
				// flag itself.
				if (touchDownFlag) {
					cb.touchSetHotPoint(0);
					mUILib.showHotPointAnimation();
					touchDownFlag = false;
				}
				super.handleMessage(message);
			}
		};

		touchMultiChView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (IsAnimating) {
					return false;
				}
				if (LiveRecEdit) {
					return LiveRecordOnTouch(view, event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// DOWN falls into MOVE, so the swipe test also runs on the first contact,
					// where diffX is 0.
					ScrollDownX = (int) event.getX();
					// fall through
				case MotionEvent.ACTION_MOVE:
					if (ScrollDownX > 0) {
						int threshold = sc(30);
						int diffX = (int) event.getX() - ScrollDownX;
						if (diffX < -threshold) {
							MultiChCutAnimation(view, 25);
						} else if (diffX > threshold) {
							MultiChCutAnimation(view, 24);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (ScrollDownX > 0) {
						// A release after a recorded press opens the touched tile as a single
						// channel.
						goMultiCutToSingleCh(view);
					}
					ScrollDownX = 0;
					break;
				default:
					break;
				}
				return true;
			}
		};

		handlerDrawBitmapNvr2Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					// Frames that arrive during an animation are dropped, not queued.
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					int arg1 = message.arg1;
					// what is the tile index from 0, and arg1 is the channel handed to
					// checkIsOutOfChannel and DrawBitmapNvrCh.
					if (checkIsOutOfChannel(arg1)) {
						return;
					}
					ImageView view = null;
					ImageView hiddenView = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = bPortrait ? ivNvr2CutPortCh1 : ivNvr2CutLandCh1;
						hiddenView = bPortrait ? ivNvr2CutLandCh1 : ivNvr2CutPortCh1;
						recId = bPortrait ? R.id.ivNvr2CutPortCh1Rec : R.id.ivNvr2CutLandCh1Rec;
						break;
					case 1:
						view = bPortrait ? ivNvr2CutPortCh2 : ivNvr2CutLandCh2;
						hiddenView = bPortrait ? ivNvr2CutLandCh2 : ivNvr2CutPortCh2;
						recId = bPortrait ? R.id.ivNvr2CutPortCh2Rec : R.id.ivNvr2CutLandCh2Rec;
						break;
					default:
						break;
					}
					// Layouts with portrait and landscape tiles also update the hidden
					// orientation's tile. After a rotation, that tile already matches the cover or
					// progress state.
					if (hiddenView != null) {
						if (bVCoverNVR[what]) {
							hiddenView.setImageBitmap(bmCover);
							hiddenView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[what]) {
							hiddenView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(view, what, arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr4Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					ImageView view = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = ivNvr4CutCh1;
						recId = R.id.ivNvr4CutCh1Rec;
						break;
					case 1:
						view = ivNvr4CutCh2;
						recId = R.id.ivNvr4CutCh2Rec;
						break;
					case 2:
						view = ivNvr4CutCh3;
						recId = R.id.ivNvr4CutCh3Rec;
						break;
					case 3:
						view = ivNvr4CutCh4;
						recId = R.id.ivNvr4CutCh4Rec;
						break;
					default:
						break;
					}
					DrawBitmapNvrCh(view, what, message.arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr6Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					int arg1 = message.arg1;
					if (checkIsOutOfChannel(arg1)) {
						return;
					}
					ImageView view = null;
					ImageView hiddenView = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = bPortrait ? ivNvr6CutPortCh1 : ivNvr6CutLandCh1;
						hiddenView = bPortrait ? ivNvr6CutLandCh1 : ivNvr6CutPortCh1;
						recId = bPortrait ? R.id.ivNvr6CutPortCh1Rec : R.id.ivNvr6CutLandCh1Rec;
						break;
					case 1:
						view = bPortrait ? ivNvr6CutPortCh2 : ivNvr6CutLandCh2;
						hiddenView = bPortrait ? ivNvr6CutLandCh2 : ivNvr6CutPortCh2;
						recId = bPortrait ? R.id.ivNvr6CutPortCh2Rec : R.id.ivNvr6CutLandCh2Rec;
						break;
					case 2:
						view = bPortrait ? ivNvr6CutPortCh3 : ivNvr6CutLandCh3;
						hiddenView = bPortrait ? ivNvr6CutLandCh3 : ivNvr6CutPortCh3;
						recId = bPortrait ? R.id.ivNvr6CutPortCh3Rec : R.id.ivNvr6CutLandCh3Rec;
						break;
					case 3:
						view = bPortrait ? ivNvr6CutPortCh4 : ivNvr6CutLandCh4;
						hiddenView = bPortrait ? ivNvr6CutLandCh4 : ivNvr6CutPortCh4;
						recId = bPortrait ? R.id.ivNvr6CutPortCh4Rec : R.id.ivNvr6CutLandCh4Rec;
						break;
					case 4:
						view = bPortrait ? ivNvr6CutPortCh5 : ivNvr6CutLandCh5;
						hiddenView = bPortrait ? ivNvr6CutLandCh5 : ivNvr6CutPortCh5;
						recId = bPortrait ? R.id.ivNvr6CutPortCh5Rec : R.id.ivNvr6CutLandCh5Rec;
						break;
					case 5:
						view = bPortrait ? ivNvr6CutPortCh6 : ivNvr6CutLandCh6;
						hiddenView = bPortrait ? ivNvr6CutLandCh6 : ivNvr6CutPortCh6;
						recId = bPortrait ? R.id.ivNvr6CutPortCh6Rec : R.id.ivNvr6CutLandCh6Rec;
						break;
					default:
						break;
					}
					if (hiddenView != null) {
						if (bVCoverNVR[what]) {
							hiddenView.setImageBitmap(bmCover);
							hiddenView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[what]) {
							hiddenView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(view, what, arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr9Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					ImageView view = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = ivNvr9CutCh1;
						recId = R.id.ivNvr9CutCh1Rec;
						break;
					case 1:
						view = ivNvr9CutCh2;
						recId = R.id.ivNvr9CutCh2Rec;
						break;
					case 2:
						view = ivNvr9CutCh3;
						recId = R.id.ivNvr9CutCh3Rec;
						break;
					case 3:
						view = ivNvr9CutCh4;
						recId = R.id.ivNvr9CutCh4Rec;
						break;
					case 4:
						view = ivNvr9CutCh5;
						recId = R.id.ivNvr9CutCh5Rec;
						break;
					case 5:
						view = ivNvr9CutCh6;
						recId = R.id.ivNvr9CutCh6Rec;
						break;
					case 6:
						view = ivNvr9CutCh7;
						recId = R.id.ivNvr9CutCh7Rec;
						break;
					case 7:
						view = ivNvr9CutCh8;
						recId = R.id.ivNvr9CutCh8Rec;
						break;
					case 8:
						view = ivNvr9CutCh9;
						recId = R.id.ivNvr9CutCh9Rec;
						break;
					default:
						break;
					}
					DrawBitmapNvrCh(view, what, message.arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr12Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					int arg1 = message.arg1;
					if (checkIsOutOfChannel(arg1)) {
						return;
					}
					ImageView view = null;
					ImageView hiddenView = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = bPortrait ? ivNvr12CutPortCh1 : ivNvr12CutLandCh1;
						hiddenView = bPortrait ? ivNvr12CutLandCh1 : ivNvr12CutPortCh1;
						recId = bPortrait ? R.id.ivNvr12CutPortCh1Rec : R.id.ivNvr12CutLandCh1Rec;
						break;
					case 1:
						view = bPortrait ? ivNvr12CutPortCh2 : ivNvr12CutLandCh2;
						hiddenView = bPortrait ? ivNvr12CutLandCh2 : ivNvr12CutPortCh2;
						recId = bPortrait ? R.id.ivNvr12CutPortCh2Rec : R.id.ivNvr12CutLandCh2Rec;
						break;
					case 2:
						view = bPortrait ? ivNvr12CutPortCh3 : ivNvr12CutLandCh3;
						hiddenView = bPortrait ? ivNvr12CutLandCh3 : ivNvr12CutPortCh3;
						recId = bPortrait ? R.id.ivNvr12CutPortCh3Rec : R.id.ivNvr12CutLandCh3Rec;
						break;
					case 3:
						view = bPortrait ? ivNvr12CutPortCh4 : ivNvr12CutLandCh4;
						hiddenView = bPortrait ? ivNvr12CutLandCh4 : ivNvr12CutPortCh4;
						recId = bPortrait ? R.id.ivNvr12CutPortCh4Rec : R.id.ivNvr12CutLandCh4Rec;
						break;
					case 4:
						view = bPortrait ? ivNvr12CutPortCh5 : ivNvr12CutLandCh5;
						hiddenView = bPortrait ? ivNvr12CutLandCh5 : ivNvr12CutPortCh5;
						recId = bPortrait ? R.id.ivNvr12CutPortCh5Rec : R.id.ivNvr12CutLandCh5Rec;
						break;
					case 5:
						view = bPortrait ? ivNvr12CutPortCh6 : ivNvr12CutLandCh6;
						hiddenView = bPortrait ? ivNvr12CutLandCh6 : ivNvr12CutPortCh6;
						recId = bPortrait ? R.id.ivNvr12CutPortCh6Rec : R.id.ivNvr12CutLandCh6Rec;
						break;
					case 6:
						view = bPortrait ? ivNvr12CutPortCh7 : ivNvr12CutLandCh7;
						hiddenView = bPortrait ? ivNvr12CutLandCh7 : ivNvr12CutPortCh7;
						recId = bPortrait ? R.id.ivNvr12CutPortCh7Rec : R.id.ivNvr12CutLandCh7Rec;
						break;
					case 7:
						view = bPortrait ? ivNvr12CutPortCh8 : ivNvr12CutLandCh8;
						hiddenView = bPortrait ? ivNvr12CutLandCh8 : ivNvr12CutPortCh8;
						recId = bPortrait ? R.id.ivNvr12CutPortCh8Rec : R.id.ivNvr12CutLandCh8Rec;
						break;
					case 8:
						view = bPortrait ? ivNvr12CutPortCh9 : ivNvr12CutLandCh9;
						hiddenView = bPortrait ? ivNvr12CutLandCh9 : ivNvr12CutPortCh9;
						recId = bPortrait ? R.id.ivNvr12CutPortCh9Rec : R.id.ivNvr12CutLandCh9Rec;
						break;
					case 9:
						view = bPortrait ? ivNvr12CutPortCh10 : ivNvr12CutLandCh10;
						hiddenView = bPortrait ? ivNvr12CutLandCh10 : ivNvr12CutPortCh10;
						recId = bPortrait ? R.id.ivNvr12CutPortCh10Rec : R.id.ivNvr12CutLandCh10Rec;
						break;
					case 10:
						view = bPortrait ? ivNvr12CutPortCh11 : ivNvr12CutLandCh11;
						hiddenView = bPortrait ? ivNvr12CutLandCh11 : ivNvr12CutPortCh11;
						recId = bPortrait ? R.id.ivNvr12CutPortCh11Rec : R.id.ivNvr12CutLandCh11Rec;
						break;
					case 11:
						view = bPortrait ? ivNvr12CutPortCh12 : ivNvr12CutLandCh12;
						hiddenView = bPortrait ? ivNvr12CutLandCh12 : ivNvr12CutPortCh12;
						recId = bPortrait ? R.id.ivNvr12CutPortCh12Rec : R.id.ivNvr12CutLandCh12Rec;
						break;
					default:
						break;
					}
					if (hiddenView != null) {
						if (bVCoverNVR[what]) {
							hiddenView.setImageBitmap(bmCover);
							hiddenView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[what]) {
							hiddenView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(view, what, arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr16Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					ImageView view = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = ivNvr16CutCh1;
						recId = R.id.ivNvr16CutCh1Rec;
						break;
					case 1:
						view = ivNvr16CutCh2;
						recId = R.id.ivNvr16CutCh2Rec;
						break;
					case 2:
						view = ivNvr16CutCh3;
						recId = R.id.ivNvr16CutCh3Rec;
						break;
					case 3:
						view = ivNvr16CutCh4;
						recId = R.id.ivNvr16CutCh4Rec;
						break;
					case 4:
						view = ivNvr16CutCh5;
						recId = R.id.ivNvr16CutCh5Rec;
						break;
					case 5:
						view = ivNvr16CutCh6;
						recId = R.id.ivNvr16CutCh6Rec;
						break;
					case 6:
						view = ivNvr16CutCh7;
						recId = R.id.ivNvr16CutCh7Rec;
						break;
					case 7:
						view = ivNvr16CutCh8;
						recId = R.id.ivNvr16CutCh8Rec;
						break;
					case 8:
						view = ivNvr16CutCh9;
						recId = R.id.ivNvr16CutCh9Rec;
						break;
					case 9:
						view = ivNvr16CutCh10;
						recId = R.id.ivNvr16CutCh10Rec;
						break;
					case 10:
						view = ivNvr16CutCh11;
						recId = R.id.ivNvr16CutCh11Rec;
						break;
					case 11:
						view = ivNvr16CutCh12;
						recId = R.id.ivNvr16CutCh12Rec;
						break;
					case 12:
						view = ivNvr16CutCh13;
						recId = R.id.ivNvr16CutCh13Rec;
						break;
					case 13:
						view = ivNvr16CutCh14;
						recId = R.id.ivNvr16CutCh14Rec;
						break;
					case 14:
						view = ivNvr16CutCh15;
						recId = R.id.ivNvr16CutCh15Rec;
						break;
					case 15:
						view = ivNvr16CutCh16;
						recId = R.id.ivNvr16CutCh16Rec;
						break;
					default:
						break;
					}
					DrawBitmapNvrCh(view, what, message.arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvrSingleCh = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					checkInitImageSize();
					ImageView view;
					if (IsGestureZoomFlag) {
						view = ivGestureView;
					} else {
						view = ivMyLiveView;
					}
					// Drawing priority is cover, then an empty NVR box slot, then the live bitmap.
					if (bVCoverNVR[what]) {
						view.setImageBitmap(bmCover);
						view.setScaleType(ImageView.ScaleType.CENTER);
					} else if (o.IsNvrBox && bVLossNVR[what] && iNvrBoxMode[what] > 0) {
						Log.e("KKK", "handlerDrawBitmapNvrSingleCh chId=" + what + ", iNvrBoxMode[" + what + "]="
								+ iNvrBoxMode[what]);
						// Mode 1 shows the add icon, except while channels are being deleted. Any
						// other positive mode leaves the slot blank.
						if (iNvrBoxMode[what] == 1 && !NvrDelChEdit) {
							view.setImageBitmap(bmNvrBoxAdd);
						} else {
							view.setImageBitmap(null);
						}
						view.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						view.setImageBitmap(m_bmp);
						ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bSingleChProgress) {
							bSingleChProgress = false;
							updateMyLiveView();
						}
					}
					if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
						ivLiveRecordingSingleCh.setVisibility(LiveRec[what] <= 0 ? View.GONE : View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNormalSingleCh = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					checkInitImageSize();
					ImageView view;
					if (IsGestureZoomFlag) {
						view = ivGestureView;
					} else {
						view = ivMyLiveView;
					}
					if (o.IsDVR && !o.IsIndep) {
						cb.getCurrentCH();
						llDepDvr4Cut.setVisibility(View.GONE);
						llDepDvr9Cut.setVisibility(View.GONE);
						llDepDvr16Cut.setVisibility(View.GONE);
						// Only message 0 shows a placeholder, and video loss takes precedence over
						// cover.
						if (message.what == 0 && (bVLoss || bVCover)) {
							ivMyLiveView.setScaleType(ImageView.ScaleType.CENTER);
							ivMyLiveView.setImageBitmap(bVLoss ? bmVLoss : bmCover);
						} else {
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							view.setImageBitmap(m_bmp);
						}
						if (bSingleChProgress) {
							bSingleChProgress = false;
							updateMyLiveView();
						}
					} else {
						view.setImageBitmap(m_bmp);
						ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bSingleChProgress) {
							bSingleChProgress = false;
							if (o.IsIPCam) {
								setGesturePanel(true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		touchQuickPTZ = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				LOG(TypeDefine.LL.V, "touchQuickPTZ");
				if (o.myQuickPtzOn) {
					// Returning false while quick PTZ is off leaves the event to other listeners.
					return cb.onTouchQuickPTZ(view, event);
				}
				return false;
			}
		};

		/* gesture view: drag, pinch zoom and swipe to change channel */
		touchGestureZoom = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				LOG(TypeDefine.LL.V, "touchGestureZoom IsAnimating=" + IsAnimating);
				if (IsAnimating) {
					LOG(TypeDefine.LL.W, "touchGestureZoom -> return false");
					return false;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					break;
				case MotionEvent.ACTION_UP:
					// checkZoom runs only when the last finger lifts. It then falls through so the
					// mode is reset too.
					checkZoom(true);
					// fall through
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float dx = event.getX() - prev.x;
						if (dx != 0.0F) {
							if (CanDragImage()) {
								matrix.set(savedMatrix);
								matrix.postTranslate(dx, event.getY() - prev.y);
								break;
							}
							// With CanDragImage() false, a horizontal move of more than sc(50)
							// changes channel on multi-channel devices. Resetting mode to 0 makes
							// one swipe change the channel only once.
							if (o.VideoChNum > 1) {
								if (dx > sc(50)) {
									SingleChAnimation(24);
									mode = 0;
								} else if (dx < sc(-50)) {
									SingleChAnimation(25);
									mode = 0;
								}
							}
							return true;
						}
						break;
					}
					if (mode == 2) {
						if (CanZoomImage()) {
							float newDist = spacing(event);
							if (newDist > 10.0F) {
								if (!IsGestureZoomFlag) {
									showGestureZoomView(true);
								}
								// Scale is measured against the spacing when the second finger
								// went down. Zoom-in stops at IsZoomInMax(), but zoom-out is still
								// allowed.
								float scale = newDist / dist;
								if (scale > 1.0F && IsZoomInMax()) {
									return true;
								}
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
							break;
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					if (spacing(event) > 10.0F) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					break;
				default:
					break;
				}
				// Every handled event reapplies the matrix and recentres the image, including
				// events that changed nothing.
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};

		handlerHideSurfaceViewCh = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					// what is the channel handed to GetSurfaceViewBox, and that box is hidden.
					ShowSurfaceViewBox(GetSurfaceViewBox(message.what), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/* system log list: pull down to refresh, scroll up to load more */
		touchScrollView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						ScrollDownY = 0;
						// On release, a pull past the refresh line reloads the log. Any shorter
						// pull snaps the list back to the top. Both flags are cleared either way.
						if (DoingScrollDown) {
							setContentListPadding(0);
							if (ScrollToRefresh) {
								refreshSysLog();
							} else {
								svSysLogContentList.scrollTo(0, 0);
							}
						}
						ScrollToRefresh = false;
						DoingScrollDown = false;
						break;
					case MotionEvent.ACTION_MOVE: {
						if (ScrollDownY == 0) {
							ScrollDownY = (int) event.getY();
							// The first move only records the baseline. Nothing is measured until
							// a later move arrives.
							return false;
						}
						int threshold = sc(30);
						int diffY = (int) event.getY() - ScrollDownY;
						// The condition reduces to diffY > threshold. A pull starts only on a
						// downward drag while the list is at its top. The baseline then moves to
						// the current finger, so the padding grows from 0.
						if (!DoingScrollDown && (diffY > threshold || diffY < -threshold) && diffY > threshold
								&& svSysLogContentList.getScrollY() == 0) {
							DoingScrollDown = true;
							ScrollDownY = (int) event.getY();
							diffY = 0;
						}
						if (DoingScrollDown) {
							setContentListPadding(diffY);
							// While pulling, getScrollY() is normally 0, so refresh needs more
							// than twice the threshold. With a threshold of 30, a pull of 45 shows
							// "pull down" (state 2) and a pull of 70 shows "release" (state 3).
							// Only the 2-to-3 and 3-to-2 changes start a flip animation.
							ScrollToRefresh = diffY > threshold * 2 + svSysLogContentList.getScrollY();
							if (diffY > threshold) {
								tvDropText.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh
										: R.string.txtPullDownToRefresh);
								if (ScrollToRefresh && mRefreshState != 3) {
									ivDropIcon.clearAnimation();
									ivDropIcon.startAnimation(mFlipAnimation);
									mRefreshState = 3;
								} else if (!ScrollToRefresh && mRefreshState != 2) {
									if (mRefreshState == 3) {
										ivDropIcon.clearAnimation();
										ivDropIcon.startAnimation(mReverseFlipAnimation);
									}
									mRefreshState = 2;
								}
							} else {
								ScrollToRefresh = false;
								mRefreshState = 1;
							}
						}
						if (!DoingScrollDown && !AllLoadedFlag && !LoadingFlag
								&& ScrollDownY - event.getY() > 10.0F) {
							checkScrollEnd();
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					LOG(TypeDefine.LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
				// Always returns false, so the scroll view still scrolls under these gestures.
				return false;
			}
		};

		checkScrollEndHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (!AllLoadedFlag && !LoadingFlag) {
					int diff = rlLoadingBox.getBottom()
							- (svSysLogContentList.getHeight() + svSysLogContentList.getScrollY());
					// The next page loads when the loading box bottom is within sc(72) of the
					// visible bottom. For example, bottom 2000, height 1200 and scroll 760 give a
					// diff of 40, which is under 72, so it loads.
					if (diff < sc(72)) {
						GetSysLog();
					} else {
						LOG(TypeDefine.LL.W, "diff=" + diff + "  < " + sc(72) + "  no call!!!");
					}
				}
				super.handleMessage(message);
			}
		};
	}
}
