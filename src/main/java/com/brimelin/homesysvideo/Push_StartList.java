/*
 * Lists stored push-trigger entries and lets the user open one in live view or download playback,
 * or clear them all. Entries live in one shared-preferences string: onCreate splits it on
 * "###KELVIN###" into entries and each entry on "@@@KELVIN@@@" into fields, then adds one row per
 * entry whose view id is that entry's index. A touch on a row runs GotoPlay with that entry, then
 * saves the string again without it. The static RefreshFlag carries state across instances: once
 * set, onResume recreates the activity, the single-entry auto-play is skipped, and fade animations
 * are chosen.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetra.playback.PlaybackDownload;

public class Push_StartList extends Activity implements TypeDefine
{
	private static String TAG = "GG";

	/**
	 * The array is sized by this value and rows are built only for indices below its length, so
	 * slot 0 stays unused and at most MAX_ITEM_NUM - 1 entries are shown.
	 */
	private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion ? 1 : 0];

	/**
	 * Built once in prepareLayout and shared by every row, so prepareLayout must run before any
	 * row is added.
	 */
	private LinearLayout.LayoutParams A_ITEM, B_TITLE, C_INFO, C1_MSG, C2_TIME, D_DIVIDER;
	private int fillParent, wrapContent;
	private float scale;

	private SharedPreferences settings;
	private String pref_trigger_list;

	private LinearLayout llContentList;
	private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];

	/**
	 * touchEditFlag is set by a cancelled touch so the matching up event only clears the
	 * highlight; editSelectedIndex keeps the row id from the last down event.
	 */
	private boolean touchEditFlag = false;
	private int editSelectedIndex = 0;

	/**
	 * AliveFlag is true only between onResume and onPause; both flags are static, so they outlive
	 * each instance.
	 */
	public static boolean AliveFlag = false, RefreshFlag = false;

	/**
	 * Cleared on the first outside touch so that finish is called only once.
	 */
	private boolean TouchOutsizeToClose = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A recreate triggered by a refresh fades in; a normal open uses the translate animation
		// with true, which finish mirrors with false.
		if (RefreshFlag)
			PelmetraLib.TranslateAnimationFade(Push_StartList.this);
		else
			PelmetraLib.TranslateAnimation(Push_StartList.this, true);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removes the notification with this fixed id as soon as the list opens.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(85113601);

		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_trigger_list = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
		// An empty store shows a toast and finishes before any layout is set, so nothing below may
		// run.
		if (pref_trigger_list.equals(""))
		{
			PelmetraLib.showToast(Push_StartList.this, R.string.noTrigger);
			finish();
			return;
		}

		DeviceList.HD_MODE = PelmetraLib.isTablet(Push_StartList.this);
		LOG(LL.V, "Push_StartList onCreate() DeviceList.RUNING = " + DeviceList.RUNING);
		if (DeviceList.RUNING)
			DeviceList.DontKillProcess = true;

		try
		{
			// Tablets get a landscape layout with a close icon, phones a themed layout with a back
			// icon; both simply finish.
			if (DeviceList.HD_MODE)
			{
				setContentView(R.layout.push_start_list_hd);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
			else
			{
				setTheme(R.style.MobileActEmpty);
				setContentView(R.layout.push_start_list);

				((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});
			}

			prepareLayout();

			llContentList = (LinearLayout) findViewById(R.id.llTriggerList);

			// Entries are stored in one string; index 0 is the part before the first separator
			String[] arrTriggers = pref_trigger_list.split("###KELVIN###");
			// On a fresh open with exactly one entry, "###KELVIN###X" splits to ["", "X"], so it
			// is played at once and the store is cleared instead of showing a list. RefreshFlag is
			// reset only after CleanAll's finish, so finish still sees the value GotoPlay set.
			if (!RefreshFlag && arrTriggers.length == 2)
			{
				GotoPlay(arrTriggers[1]);
				CleanAll();
				RefreshFlag = false;
				return;
			}
			// Cleared here so that this instance's own onResume does not recreate it again.
			RefreshFlag = false;

			// A divider goes before the first row, and one more after each row.
			ImageView ivDivider = new ImageView(Push_StartList.this);
			ivDivider.setBackgroundResource(R.drawable.device_item_divider);
			llContentList.addView(ivDivider, D_DIVIDER);

			// Starts at 1 to skip the empty part before the first separator.
			for (int i = 1; i < arrTriggers.length && i < llListItem.length; i++)
			{
				String[] arrTriggerItem = arrTriggers[i].split("@@@KELVIN@@@");
				llListItem[i] = new LinearLayout(Push_StartList.this);
				// The view id equals the entry index, which contentTouchDown uses to index both
				// llListItem and the split string.
				llListItem[i].setId(i);
				llListItem[i].setOrientation(LinearLayout.VERTICAL);
				llListItem[i].setOnTouchListener(touchContentToPlay);
				llListItem[i].setVisibility(View.VISIBLE);

				TextView tvTitle = new TextView(Push_StartList.this);
				tvTitle.setTextColor(getResources().getColor(R.color.dev_info_title));
				tvTitle.setTextSize(18);
				// Fields 1, 2 and 3 fill the title, message and time, so each entry needs at least
				// four fields here.
				tvTitle.setText(arrTriggerItem[1]);
				tvTitle.setSingleLine(true);
				llListItem[i].addView(tvTitle, B_TITLE);

				LinearLayout llItemInfo = new LinearLayout(Push_StartList.this);
				llItemInfo.setOrientation(LinearLayout.HORIZONTAL);

				TextView tvMsg = new TextView(Push_StartList.this);
				tvMsg.setTextColor(getResources().getColor(R.color.text_gray));
				tvMsg.setTextSize(16);
				tvMsg.setText(arrTriggerItem[2]);
				tvMsg.setSingleLine(true);
				llItemInfo.addView(tvMsg, C1_MSG);

				TextView tvTime = new TextView(Push_StartList.this);
				tvTime.setTextColor(getResources().getColor(R.color.text_gray));
				tvTime.setTextSize(12);
				tvTime.setText(arrTriggerItem[3]);
				tvTime.setSingleLine(true);
				llItemInfo.addView(tvTime, C2_TIME);

				llListItem[i].addView(llItemInfo, C_INFO);

				llContentList.addView(llListItem[i], A_ITEM);

				ivDivider = new ImageView(Push_StartList.this);
				ivDivider.setBackgroundResource(R.drawable.device_item_divider);
				llContentList.addView(ivDivider, D_DIVIDER);
			}

			((Button) findViewById(R.id.btnRefresh)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The new instance sees RefreshFlag set, so it lists entries rather than
					// auto-playing a single one.
					RefreshFlag = true;
					refresh();
				}
			});

			((Button) findViewById(R.id.btnCleanAll)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					CleanAllConfirm();
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	private void prepareLayout()
	{
		// Density drives dpToPixels, so it must be read before any params are built.
		scale = getResources().getDisplayMetrics().density;

		fillParent = LinearLayout.LayoutParams.FILL_PARENT;
		wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;

		A_ITEM = createParam(fillParent, dpToPixels(52));
		A_ITEM.setMargins(dpToPixels(5), dpToPixels(5), dpToPixels(5), dpToPixels(3));

		B_TITLE = createParam(fillParent, dpToPixels(28));

		C_INFO = createParam(fillParent, dpToPixels(22));
		C1_MSG = createParam(fillParent, dpToPixels(22));
		// Weight 1 lets the message take the width the wrap-content time leaves over.
		C1_MSG.weight = 1;
		C2_TIME = createParam(wrapContent, dpToPixels(22));

		D_DIVIDER = createParam(fillParent, dpToPixels(1));
		D_DIVIDER.gravity = Gravity.CENTER_HORIZONTAL;
	}

	private LinearLayout.LayoutParams createParam(int w, int h)
	{
		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * Rounds half up: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px. If the conversion throws, the dp
	 * value is returned unchanged.
	 */
	private int dpToPixels(int DP)
	{
		float fDP = DP;
		int px = DP;
		try
		{
			px = (int) (fDP * scale + 0.5f);
		}
		catch (RuntimeException e)
		{
			PelmetraLib.ELog(Push_StartList.this, " sc()", e);
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, " sc()", e);
		}
		return px;
	}

	private View.OnTouchListener touchContentToPlay = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				// Down highlights the row and records its id. Cancel sets touchEditFlag and falls
				// through to up. Up clears the highlight and plays the entry unless it was
				// flagged. Returning true keeps the later events of the gesture coming to this
				// listener.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						contentTouchDown(v.getId());
						break;

					case MotionEvent.ACTION_CANCEL:
						touchEditFlag = true;

					case MotionEvent.ACTION_UP:
						contentTouchUp();
						break;
				}
			}
			catch (RuntimeException e)
			{
				PelmetraLib.ELog(Push_StartList.this.getApplicationContext(), "touchContentToPlay()", e);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(Push_StartList.this.getApplicationContext(), "touchContentToPlay()", e);
			}
			return true;
		}
	};

	private void contentTouchDown(int id)
	{
		try
		{
			llListItem[id].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));

			touchEditFlag = false;
			editSelectedIndex = id;
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, "contentTouchDown(" + id + ")", e);
		}
	}

	private void contentTouchUp()
	{
		try
		{
			// The highlight is cleared before the early return so that a cancelled touch is reset
			// as well.
			llListItem[editSelectedIndex].setBackgroundResource(0);

			if (touchEditFlag)
				return;

			// Splitting the same string as onCreate keeps the indices in line with the row ids.
			String[] arrTriggers = pref_trigger_list.split("###KELVIN###");

			GotoPlay(arrTriggers[editSelectedIndex]);

			// Rebuild the list without the played entry, keeping the leading separator on each
			// one. For "###KELVIN###A###KELVIN###B###KELVIN###C" with index 2 selected, the result is
			// "###KELVIN###A###KELVIN###C".
			String newTriggerList = "";
			int triggerInNum = 0;
			for (int i = 1; i < arrTriggers.length; i++)
			{
				if (i != editSelectedIndex)
				{
					newTriggerList += "###KELVIN###" + arrTriggers[i];
					triggerInNum++;
				}
			}

			// If entries remain, RefreshFlag makes onResume rebuild the list when the user comes
			// back; otherwise the activity closes.
			SavePref(newTriggerList);
			if (triggerInNum > 0)
				RefreshFlag = true;
			else
			{
				finish();
				RefreshFlag = false;
			}
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, "contentTouchUp()", e);
		}
	}

	private void GotoPlay(String aInfo)
	{
		try
		{
			// Field use: 0 is the id, 4 the play type, 5 the start time, 6 the channel, 7 the MAC,
			// 8 the title, 9 and 10 the credentials, 11 the IP, 12 the port, 13 the audio setting
			// and 14 the push-method flag. Any malformed entry throws and is logged below, so
			// nothing is started.
			String[] arrTriggerItem = aInfo.split("@@@KELVIN@@@");
			LOG(LL.V, "GotoPlay ==> [[" + arrTriggerItem[8] + "]] " + arrTriggerItem[11]);
			LOG(LL.V, "TR_PLAY ==> [[" + arrTriggerItem[4] + "]] ");

			RefreshFlag = true;

			final int aSize = arrTriggerItem.length;

			if (arrTriggerItem[4].equals("DownloadPlayBack"))
			{
				LOG(LL.I, "arrTriggerItem[TR_INDEX] = " + arrTriggerItem[0]);

				LiveOO liveOptions = new LiveOO();
				liveOptions.MAC = arrTriggerItem[7];
				liveOptions.Title = arrTriggerItem[8];
				liveOptions.Username = arrTriggerItem[9];
				liveOptions.Password = arrTriggerItem[10];
				liveOptions.IP = arrTriggerItem[11];
				liveOptions.Port = arrTriggerItem[12];
				// Port "80" keeps the IP alone; IP "h" with port "8080" gives "h:8080".
				liveOptions.URI = liveOptions.Port.equals("80") ? liveOptions.IP : liveOptions.IP + ":" + liveOptions.Port;
				liveOptions.IsQRCode = PelmetraLib.isUuidFormat(liveOptions.IP);

				// In this branch fields 13 and 14 are optional and read only when present.
				if (aSize > 13)
					liveOptions.AudioEnable = arrTriggerItem[13];

				if (aSize > 14)
					liveOptions.NewPushMethod = arrTriggerItem[14].equals("true");

				// An id longer than 10 characters is treated as a cloud id; otherwise it must
				// parse as an integer, or the NumberFormatException ends this call.
				if (arrTriggerItem[0].length() > 10)
				{
					liveOptions.IsCloud = true;
					liveOptions.co.uuid = arrTriggerItem[0];
					liveOptions.co.Port = arrTriggerItem[12];
					LOG(LL.I, "Is Cloud...");
				}
				else
				{
					liveOptions.IsCloud = false;
					liveOptions.co.uuid = "";
					PlaybackDownload.SelectedIndex = Integer.parseInt(arrTriggerItem[0]);
				}

				// Runs after the cloud step, so an IP in UUID format replaces the values taken
				// from field 0 with ones built from the IP and port.
				if (liveOptions.IsQRCode)
				{
					CloudOO co = new CloudOO();
					co.uuid = liveOptions.IP;
					co.Port = liveOptions.Port;
					liveOptions.co = co;
				}

				// Only the channel count is copied, and only when cached info exists.
				LiveOO ver = LiveCacheInfo.GetCacheInfo(this, liveOptions, false);
				if (ver != null)
					liveOptions.VideoChNum = ver.VideoChNum;

				LOG(LL.I, "arrTriggerItem[TR_TITLE] = " + arrTriggerItem[8]);
				LOG(LL.I, "arrTriggerItem[TR_START_TIME] = " + arrTriggerItem[5]);
				LOG(LL.I, "arrTriggerItem[TR_IP] = " + arrTriggerItem[11]);
				LOG(LL.I, "arrTriggerItem[TR_PORT] = " + arrTriggerItem[12]);
				LOG(LL.I, "arrTriggerItem[TR_MAC] = " + arrTriggerItem[7]);
				LOG(LL.I, "arrTriggerItem[TR_USER] = " + arrTriggerItem[9]);
				LOG(LL.I, "arrTriggerItem[TR_PASS] = ****");

				GotoDownloadPlayback(liveOptions, arrTriggerItem[5], arrTriggerItem[6]);
			}
			else
			{
				LiveOO liveOptions = new LiveOO();
				liveOptions.Title = arrTriggerItem[8];
				// This branch reads field 13 without a size check, so live entries need at least
				// 14 fields.
				liveOptions.URI = arrTriggerItem[12].equals("80") ? arrTriggerItem[11] : arrTriggerItem[11] + ":" + arrTriggerItem[12];
				liveOptions.Username = arrTriggerItem[9];
				liveOptions.Password = arrTriggerItem[10];
				liveOptions.AudioEnable = arrTriggerItem[13];
				liveOptions.TriggerChannel = Integer.parseInt(arrTriggerItem[6]);
				// The Base64 of "user:password".
				liveOptions.LoginAuth = Base64Coder.encodeString(liveOptions.Username + ":" + liveOptions.Password);
				liveOptions.MAC = arrTriggerItem[7];
				liveOptions.IsQRCode = PelmetraLib.isUuidFormat(arrTriggerItem[11]);

				if (arrTriggerItem[0].length() > 10)
				{
					liveOptions.IsCloud = true;
					liveOptions.co = new CloudOO();
					liveOptions.co.uuid = arrTriggerItem[0];
					liveOptions.co.Port = arrTriggerItem[12];
				}
				else
					liveOptions.IsCloud = false;

				if (liveOptions.IsQRCode)
				{
					CloudOO co = new CloudOO();
					co.uuid = arrTriggerItem[11];
					co.Port = arrTriggerItem[12];
					liveOptions.co = co;
				}

				PelmetraLib.setLiveOO_clone(liveOptions);

				// On tablets DeviceList is started only if it is not already running;
				// HdPushGoLiveFlag also makes onResume finish this list while DeviceList runs.
				if (DeviceList.HD_MODE)
				{
					DeviceList.HdPushGoLiveFlag = true;
					if (!DeviceList.RUNING)
						startActivity(new Intent(Push_StartList.this, DeviceList.class));
					finish();
				}
				else
					startActivity(new Intent(Push_StartList.this, LiveViewMobile.class));
			}
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, "GotoPlay()", e);
		}
	}

	private void CleanAllConfirm()
	{
		try
		{
			// "No" does nothing; "yes" empties the store and closes the list.
			PelmetraLib.NewAlertDialogBuilder(Push_StartList.this).setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(
				R.string.delConfirm).setMessage(R.string.cleanAllConfirm).setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					CleanAll();
				}
			}).show();
		}
		catch (RuntimeException e)
		{
			PelmetraLib.ELog(Push_StartList.this, "CleanAllConfirm()", e);
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, "CleanAllConfirm()", e);
		}
	}

	/**
	 * After this, the next open shows the noTrigger toast and finishes.
	 */
	private void CleanAll()
	{
		SavePref("");
		finish();
	}

	private void SavePref(String triggerList)
	{
		// commit writes synchronously, so the new value is stored before finish or the next
		// onCreate reads it.
		settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", triggerList).commit();
	}

	/**
	 * Starts a fresh instance first, then finishes this one.
	 */
	private void refresh()
	{
		startActivity(new Intent(Push_StartList.this, Push_StartList.class));
		finish();
	}

	private void GotoDownloadPlayback(LiveOO liveOptions, String sTartTime, String VideoChannel)
	{
		// If playback is already running, it is asked to close, and a background thread polls
		// every 500 ms until RUNING is false before starting the new playback; errors on that
		// thread are dropped.
		if (PlaybackDownload.RUNING)
		{
			PlaybackDownload.ForceDestroyFromPush = true;
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						LOG(LL.D, "Start... [" + sTartTime + "]");
						while (PlaybackDownload.RUNING)
						{
							try
							{
								LOG(LL.V, "wait for PlaybackDownload.RUNING...");
								Thread.sleep(500);
							}
							catch (InterruptedException ex)
							{ }
						}
						LOG(LL.I, "End... [" + sTartTime + "]");
						StartDownloadPlayback(liveOptions, sTartTime, VideoChannel);
					}
					catch (Exception ex)
					{ }
				}
			}).start();
		}
		else
			StartDownloadPlayback(liveOptions, sTartTime, VideoChannel);
	}

	private void StartDownloadPlayback(LiveOO liveOptions, String startTime, String videoChannel)
	{
		LOG(LL.D, "Go!!! Go!!! [" + startTime + "]");
		PlaybackDownload.o = liveOptions;
		PlaybackDownload.StartTime = startTime;
		PlaybackDownload.EndTime = "";
		// A non-numeric channel throws here, before the activity is started.
		PlaybackDownload.VideoChannel = Integer.parseInt(videoChannel);
		PlaybackDownload.FromPushNotifyFlag = true;
		PlaybackDownload.IsFilePlayback = false;
		PlaybackDownload.RetryNattRelay = false;
		PlaybackDownload.CleaBadgeNumberFlag = true;

		startActivity(new Intent(Push_StartList.this, PlaybackDownload.class));
	}

	@Override
	protected void onResume()
	{
		try
		{
			AliveFlag = true;

			// Coming back after playing an entry recreates the list so the removed entry is gone.
			if (RefreshFlag)
				refresh();

			if (DeviceList.HD_MODE && DeviceList.HdPushGoLiveFlag && DeviceList.RUNING)
				finish();
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_StartList.this, "onResume()", e);
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		AliveFlag = false;
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// The animation is chosen after super.finish from RefreshFlag: fade for a refresh, the
		// translate animation with false otherwise.
		super.finish();
		if (RefreshFlag)
			PelmetraLib.TranslateAnimationFade(Push_StartList.this);
		else
			PelmetraLib.TranslateAnimation(Push_StartList.this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch outside the window closes the list, but only once.
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(Push_StartList.this, event))
		{
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}

	private void LOG(LL level, String msg)
	{
		// Every message goes out under the fixed tag "CloudPbList".
		PelmetraLib.LOG(level, "CloudPbList", msg);
	}
}
