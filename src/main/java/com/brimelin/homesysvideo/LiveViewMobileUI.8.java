package com.brimelin.homesysvideo;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class LiveViewMobileUI extends Activity implements TypeDefine
{
	private Context mContext;
	public LiveOO o = new LiveOO();//目前畫面UI狀態
	public boolean bPortrait = true;

	public boolean bVLoss, bVCover;//判斷當前影像訊號的旗標
	public boolean LandScaleFitFlag;

	/**
	 * The button lookups use this array, so it must be allocated before any record method runs.
	 */
	public int[] LiveRec; //目前 LiveRec  的開啟狀態 0:off, 1:待機, 2:運作
	public boolean LiveRecApplyFlag = false; //Live Rec 是否已啟動
	public static int MAX_CH = 36;

	public Callback cb;


	//event option
	private ImageButton ibRecorder, ibRecorder_h;
	private ImageView ivLiveRecordingSingleCh;
	private ImageButton ibImgScale_h;

	private void StartNvrDelCh(int ch)
	{
		String s = "";
		// Every pair starts with "&", so the whole string does too. For ch 3 the first pair is
		// "&NVR.Camera.CH3.MAC=000000000000".
		s += "&NVR.Camera.CH" + ch + ".MAC=000000000000";
		s += "&NVR.Camera.CH" + ch + ".Address=0.0.0.0";
		s += "&NVR.Camera.CH" + ch + ".Port=80";
		s += "&NVR.Camera.CH" + ch + ".Username=admin";
		s += "&NVR.Camera.CH" + ch + ".Password=admin";
		s += "&NVR.Camera.CH" + ch + ".ConnectType=AUTO";
		s += "&NVR.Camera.CH" + ch + ".Vendor=PELMETRA";
		s += "&NVR.Camera.CH" + ch + ".StreamType=RTP-Unicast";
		s += "&NVR.Camera.CH" + ch + ".Audio=ON";
		s += "&NVR.Stream.Live.CH" + ch + ".DependOnRecord=YES";
		LOG( TypeDefine.LL.I, "s=" + s );
		String chNo = ch + "";
		// The dialog is shown before the task starts.
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask( new SetNvrChDeleteTask(), s, chNo );
	}


	private void NvrDelChCheckShow(int ch, boolean show ){
		// If nvrCutBase is not 2 or ch is not 0 or 1, the ids stay 0; the null checks keep a
		// missing view from throwing.
		int imgId1=0, imgId2=0;
		int nvrCutBase = cb.getNvrCutBase();
		switch( nvrCutBase ) {
			case 2:{
				switch (ch) {
					case 0:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh1DelCheck : R.id.ivNvr2CutLandCh1DelCheck;
						break;
					case 1:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh2Mask :  R.id.ivNvr2CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh2DelCheck : R.id.ivNvr2CutLandCh2DelCheck;
						break;
				}
				break;
			}
		}

		ImageView ivNvrChDelMask = (ImageView) findViewById(imgId1);
		if (ivNvrChDelMask != null) ivNvrChDelMask.setVisibility(show ? View.VISIBLE :View.GONE);
		ImageView ivNvrChDelCheck = (ImageView) findViewById(imgId2);
		if (ivNvrChDelCheck != null) ivNvrChDelCheck.setVisibility(show ? View.VISIBLE : View.GONE );
	}

	private void clickLiveRecord()
	{
		// This is set on every press, before any branch can return.
		CareLiveRecord = true;
		if (o.IsIndep)
		{
			// getNewCurrentCH is 1-based here. An index at or past VideoChNum toggles the edit
			// mode instead of one channel.
			int idx = cb.getNewCurrentCH()-1;
			if(idx>=o.VideoChNum)
			{
				LiveRecordBtnShow(!LiveRecEdit);
			}
			else if (o.IsCanLiveRecord[idx])
			{
				LiveRecordSetCh(idx);
			}
			else
			{
				PelmetraLib.showToast(mContext, R.string.onlySupportH264);
			}
		}
		else if (o.IsCanLiveRecord[0])
		{
			LiveRecordSetCh(0);
		}
		else
		{
			PelmetraLib.showToast(mContext, R.string.onlySupportH264);
		}
	}

	//點下LiveRecord 後，開啟該ch 錄影(待機)， 或者 關閉(變色)
	private void LiveRecordSetCh(int ch) {
		//... LiveRec[ch]=0 圖示設定為未按下(圖示)
		if (LiveRec[ch]==0) {
			// Starting a channel sets it to 1 and posts a message whose what is the channel index,
			// delayed by pref_record_duration seconds ("30" gives 30000 ms). The value must parse
			// as an integer or parseInt throws.
			if(o.IsIndep)
			{
				updateSingleChEnable();
				// SingleChEnable is indexed by channel number starting at 1, so it needs at least
				// LiveRec.length + 1 entries. It is refreshed just before this read.
				if(!SingleChEnable[ch+1])
				{
					Log.e("KKK", "LiveRecordSetCh SingleChEnable[" + (ch+1) + "] = " + SingleChEnable[ch+1]);
					return;
				}
			}
			else
			{
				// Outside independent mode, video loss or a covered image blocks starting; the
				// early return also skips updateLiveRecordBtn.
				if(bVLoss||bVCover)
				{
					Log.e("KKK", "LiveRecordSetCh bVLoss="+bVLoss+", bVCover="+bVCover);
					return;
				}
				else
					ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);
			}
			//...開啟 LiveRec ch 圖示設定為已按下圖示
			LiveRec[ch] = 1;
			//...LiveRec Recorder 對應 handle 關閉
			liveRecordHandler.sendEmptyMessageDelayed(ch,  Integer.parseInt(PelmetraLib.pref_record_duration)*1000 );
			LiveRecApplyFlag = true;
		}
		else {
			// 3 is outside the states listed on LiveRec. Checks that test LiveRec > 0 still count
			// it as recording, but updateLiveRecordBtn lights the button only for 1 or 2.
			LiveRec[ch]=3;
			// off  選取ch 錄影
			cb.clickRecorder( ch );
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
			//...LiveRec Recorder 對應 handle 關閉
			CloseLiveRecordHandler(ch);
		}

		updateLiveRecordBtn();
		//...根據 目前 LiveRec[]的狀況，判斷這次按下LiveRecord 後，Recorder 圖示要更換亮燈或者沒亮燈
	}

	public void updateLiveRecordBtn()
	{
		if (!LiveRecEdit) {
			boolean b = false;
			int ch_current = cb.getNewCurrentCH();
			// MAX_CH bounds the scan even if LiveRec is longer.
			for (int i = 0; i < Math.min(MAX_CH, LiveRec.length); i++)
			{
				if (LiveRec[i]==1 ||LiveRec[i]==2)
				{
					// In independent mode, an active channel lights the button only while it is
					// the current channel, or while the current channel number is past VideoChNum.
					if(!o.IsIndep||ch_current > o.VideoChNum || ch_current == (i+1))
					{
						b = true;
						break;
					}
				}
			}
			ibRecorder.setImageResource( b ? R.drawable.live_record_r : R.drawable.live_record);
			ibRecorder_h.setImageResource( b ? R.drawable.live_record_r : R.drawable.live_record);
		}
		else
		{
			// In edit mode the button shows this icon whatever the channel states.
			ibRecorder.setImageResource(R.drawable.live_record_g);
			ibRecorder_h.setImageResource(R.drawable.live_record_g);
		}
	}

	boolean [] SingleChEnable;
	boolean LiveRecEdit = false;
	boolean CareLiveRecord = false;
	public void CloseLiveRecordHandler(int idx)
	{
		// The channel index is the message what, so this cancels only the pending delayed message
		// for that channel.
		liveRecordHandler.removeMessages(idx);
	}

	public void LiveRecordBtnShow(boolean Edit)
	{
		LiveRecEdit = Edit;

		if(LiveRecEdit)
		{
			updateSingleChEnable();
		}
		for(int x=0; x<LiveRec.length;x++)
		{
			// && short-circuits. When Edit is false, SingleChEnable is not read, so it is
			// refreshed only on entering edit mode.
			boolean show = LiveRecEdit&&SingleChEnable[x+1];
			boolean check = show&&LiveRec[x]>0;
			LiveRecordCheckShow( x, show, check);
		}

		updateLiveRecordBtn();
	}

	private boolean toggleLiveRecordCh(int idx)
	{
		// The result is the inverse of the state before the call. LiveRecordSetCh is not re-read,
		// so an early return there still yields true.
		boolean recording = LiveRec[idx]>0;
		LiveRecordSetCh(idx);
		return !recording;
	}
	private void LiveRecordCheckShow(int ch, boolean show, boolean check )
	{
		// Channels outside the range are ignored before any view lookup.
		if(checkIsOutOfChannel(ch)) return;

		int imgId1=0, imgId2=0;
		int panel = cb.getNvrCutPanel();
		int nvrCutBase = cb.getNvrCutBase();

		switch( nvrCutBase ) {
			case 2:{

				switch (ch) {
					case 0:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh1Check : R.id.ivNvr2CutLandCh1Check;
						break;
					case 1:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh2Mask :  R.id.ivNvr2CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh2Check : R.id.ivNvr2CutLandCh2Check;
						break;
				}
				break;
			}
			case 4:{

				int ch4 = ch%4;
				// A six-channel panel 42 shows channels 2 to 5 in slots 0 to 3, and a nine-channel
				// panel 43 shows channels 5 to 8. A slot outside 0 to 3 matches no case, and the
				// ids stay 0.
				if (o.VideoChNum == 6 && panel == 42) {ch4=ch-2;}
				else if (o.VideoChNum == 9 && panel == 43) {ch4=ch-5;}

				switch (ch4) {
					case 0:
						imgId1 = R.id.ivNvr4CutCh1Mask;
						imgId2 = R.id.ivNvr4CutCh1Check;
						break;
					case 1:
						imgId1 = R.id.ivNvr4CutCh2Mask;
						imgId2 = R.id.ivNvr4CutCh2Check;
						break;
					case 2:
						imgId1 = R.id.ivNvr4CutCh3Mask;
						imgId2 = R.id.ivNvr4CutCh3Check;
						break;
					case 3:
						imgId1 = R.id.ivNvr4CutCh4Mask;
						imgId2 = R.id.ivNvr4CutCh4Check;
						break;
				}
				break;
			}
			case 6:
			{

				int ch6 = ch%6;
				// && binds before ||. On the last six-channel panel (62 below 12 channels, 63
				// above 12), the slot is counted from the last six channels: with 8 channels, ch 7
				// gives 7 - 2 = 5. At exactly 12 channels, ch % 6 is used.
				if (o.VideoChNum < 12 && panel == 62 || o.VideoChNum > 12 && panel == 63)
				{
					ch6 = ch - (o.VideoChNum - 6);
				}

				switch (ch6) {
					case 0:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh1Check : R.id.ivNvr6CutLandCh1Check;
						break;
					case 1:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh2Check : R.id.ivNvr6CutLandCh2Check;
						break;
					case 2:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutLandCh3Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh3Check : R.id.ivNvr6CutLandCh3Check;
						break;
					case 3:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutLandCh4Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh4Check : R.id.ivNvr6CutLandCh4Check;
						break;
					case 4:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutLandCh5Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh5Check : R.id.ivNvr6CutLandCh5Check;
						break;
					case 5:
						imgId1 = bPortrait ?  R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutLandCh6Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh6Check : R.id.ivNvr6CutLandCh6Check;
						break;
				}
				break;
			}
			case 9:
			{

				// Only a super DVR wraps the channel by 9. Otherwise ch is used as it is, so ch 9
				// or higher matches no slot. Panel 92 shows the last nine channels: with 12
				// channels ch - 3, with 16 channels ch - 7.
				int ch9 = o.IsSuperDvr?(ch%9):ch;
				if(o.VideoChNum==12)
				{
					if(panel==92) ch9=ch-3;
				}
				else if(o.VideoChNum==16)
				{
					if(panel==92) ch9=ch-7;
				}
				switch (ch9) {
					case 0:
						imgId1 = R.id.ivNvr9CutCh1Mask;
						imgId2 = R.id.ivNvr9CutCh1Check;
						break;
					case 1:
						imgId1 = R.id.ivNvr9CutCh2Mask;
						imgId2 = R.id.ivNvr9CutCh2Check;
						break;
					case 2:
						imgId1 = R.id.ivNvr9CutCh3Mask;
						imgId2 = R.id.ivNvr9CutCh3Check;
						break;
					case 3:
						imgId1 = R.id.ivNvr9CutCh4Mask;
						imgId2 = R.id.ivNvr9CutCh4Check;
						break;
					case 4:
						imgId1 = R.id.ivNvr9CutCh5Mask;
						imgId2 = R.id.ivNvr9CutCh5Check;
						break;
					case 5:
						imgId1 = R.id.ivNvr9CutCh6Mask;
						imgId2 = R.id.ivNvr9CutCh6Check;
						break;
					case 6:
						imgId1 = R.id.ivNvr9CutCh7Mask;
						imgId2 = R.id.ivNvr9CutCh7Check;
						break;
					case 7:
						imgId1 = R.id.ivNvr9CutCh8Mask;
						imgId2 = R.id.ivNvr9CutCh8Check;
						break;
					case 8:
						imgId1 = R.id.ivNvr9CutCh9Mask;
						imgId2 = R.id.ivNvr9CutCh9Check;
						break;
				}
				break;
			}

			case 12:
			{
				// The 12-cut layout always wraps by 12, in both orientations.
				switch (ch%12) {
					case 0:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh1Mask : R.id.ivNvr12CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh1Check : R.id.ivNvr12CutLandCh1Check;
						break;
					case 1:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh2Mask : R.id.ivNvr12CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh2Check : R.id.ivNvr12CutLandCh2Check;
						break;
					case 2:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh3Mask : R.id.ivNvr12CutLandCh3Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh3Check : R.id.ivNvr12CutLandCh3Check;
						break;
					case 3:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh4Mask : R.id.ivNvr12CutLandCh4Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh4Check : R.id.ivNvr12CutLandCh4Check;
						break;
					case 4:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh5Mask : R.id.ivNvr12CutLandCh5Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh5Check : R.id.ivNvr12CutLandCh5Check;
						break;
					case 5:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh6Mask : R.id.ivNvr12CutLandCh6Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh6Check : R.id.ivNvr12CutLandCh6Check;
						break;
					case 6:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh7Mask : R.id.ivNvr12CutLandCh7Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh7Check : R.id.ivNvr12CutLandCh7Check;
						break;
					case 7:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh8Mask : R.id.ivNvr12CutLandCh8Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh8Check : R.id.ivNvr12CutLandCh8Check;
						break;
					case 8:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh9Mask : R.id.ivNvr12CutLandCh9Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh9Check : R.id.ivNvr12CutLandCh9Check;
						break;
					case 9:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh10Mask : R.id.ivNvr12CutLandCh10Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh10Check : R.id.ivNvr12CutLandCh10Check;
						break;
					case 10:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh11Mask : R.id.ivNvr12CutLandCh11Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh11Check : R.id.ivNvr12CutLandCh11Check;
						break;
					case 11:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh12Mask : R.id.ivNvr12CutLandCh12Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh12Check : R.id.ivNvr12CutLandCh12Check;
						break;
				}
				break;
			}
			case 16:{
				// With 36 channels on panel 163, channels 20 to 35 fill slots 0 to 15. A non-super
				// DVR uses ch unchanged. This overwrites the parameter, which is not read again
				// afterwards.
				if(o.IsSuperDvr)
				{
					if(o.VideoChNum==36&&panel==163)
						ch = ch-20;
					else
						ch = ch%16;
				}
				switch (ch) {
					case 0:
						imgId1 = R.id.ivNvr16CutCh1Mask;
						imgId2 = R.id.ivNvr16CutCh1Check;
						break;
					case 1:
						imgId1 = R.id.ivNvr16CutCh2Mask;
						imgId2 = R.id.ivNvr16CutCh2Check;
						break;
					case 2:
						imgId1 = R.id.ivNvr16CutCh3Mask;
						imgId2 = R.id.ivNvr16CutCh3Check;
						break;
					case 3:
						imgId1 = R.id.ivNvr16CutCh4Mask;
						imgId2 = R.id.ivNvr16CutCh4Check;
						break;
					case 4:
						imgId1 = R.id.ivNvr16CutCh5Mask;
						imgId2 = R.id.ivNvr16CutCh5Check;
						break;
					case 5:
						imgId1 = R.id.ivNvr16CutCh6Mask;
						imgId2 = R.id.ivNvr16CutCh6Check;
						break;
					case 6:
						imgId1 = R.id.ivNvr16CutCh7Mask;
						imgId2 = R.id.ivNvr16CutCh7Check;
						break;
					case 7:
						imgId1 = R.id.ivNvr16CutCh8Mask;
						imgId2 = R.id.ivNvr16CutCh8Check;
						break;
					case 8:
						imgId1 = R.id.ivNvr16CutCh9Mask;
						imgId2 = R.id.ivNvr16CutCh9Check;
						break;
					case 9:
						imgId1 = R.id.ivNvr16CutCh10Mask;
						imgId2 = R.id.ivNvr16CutCh10Check;
						break;
					case 10:
						imgId1 = R.id.ivNvr16CutCh11Mask;
						imgId2 = R.id.ivNvr16CutCh11Check;
						break;
					case 11:
						imgId1 = R.id.ivNvr16CutCh12Mask;
						imgId2 = R.id.ivNvr16CutCh12Check;
						break;
					case 12:
						imgId1 = R.id.ivNvr16CutCh13Mask;
						imgId2 = R.id.ivNvr16CutCh13Check;
						break;
					case 13:
						imgId1 = R.id.ivNvr16CutCh14Mask;
						imgId2 = R.id.ivNvr16CutCh14Check;
						break;
					case 14:
						imgId1 = R.id.ivNvr16CutCh15Mask;
						imgId2 = R.id.ivNvr16CutCh15Check;
						break;
					case 15:
						imgId1 = R.id.ivNvr16CutCh16Mask;
						imgId2 = R.id.ivNvr16CutCh16Check;
						break;
				}
				break;

			}
		}

		ImageView ivNvrChCheckMask = (ImageView) findViewById(imgId1);
		if (ivNvrChCheckMask != null) ivNvrChCheckMask.setVisibility(show?View.VISIBLE:View.GONE);
		ImageView ivNvrChCheck = (ImageView) findViewById(imgId2);
		if (ivNvrChCheck != null)
		{
			ivNvrChCheck.setVisibility(show?View.VISIBLE:View.GONE);
			// A checked channel shows the red record icon.
			ivNvrChCheck.setImageResource(check?R.drawable.live_record_r:R.drawable.live_record);
		}

	}
	Handler liveRecordHandler;

	private void changeScale(){
		// The flag flips first, so the icon and cb.clickImgScale run after the change.
		LandScaleFitFlag = !LandScaleFitFlag;
		displayImgScale();
		cb.clickImgScale();
	}
	private void displayImgScale(){
		ibImgScale_h.setImageResource(LandScaleFitFlag?R.drawable.live_scale_on:R.drawable.live_scale_full);
		screenOrientation();
	}

	////////////PTZ Move icon /////////////////////////////

	public void _ShowPtzMoveIcon(int direct, boolean show) {

		// Everything is hidden first, so at most one arrow stays visible. show false, or a code
		// outside 20 to 27, leaves all of them hidden.
		hidePtzMoveIconAll();

		switch (direct) {
			case 20:
				((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 21:
				((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 22:
				((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 23:
				((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 24:
				((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 25:
				((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 26:
				((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 27:
				((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
		}
	}

	/**
	 * All eight views must exist in the current layout; these casts and calls do not check for
	 * null.
	 */
	private void hidePtzMoveIconAll()
	{
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);
	}

}
