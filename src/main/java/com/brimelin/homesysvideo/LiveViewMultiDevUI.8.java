package com.brimelin.homesysvideo;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Live view over several devices, shown as one channel or as 4-, 6-, 9- or 16-tile cut layouts.
 * M_SINGLE_CH > 0 means single view; 0 means a cut layout.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {
	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr6CutLand;
	private LinearLayout llLiveNvr9Cut;
	private LinearLayout llLiveNvr16Cut;
	private ImageView ivMyLiveView;
	public TextView tvMyLiveViewTitle;
	private ImageView ivMicrophone;

	public MultiDevItemOO mo;
	public int ChildNo = 1;
	public int M_SINGLE_CH = 0;
	public int M_CUT_BASE = 6;
	/**
	 * Panel code is tile count times ten plus page number, e.g. 62 is the 6-cut second page and
	 * 161 is the single 16-cut page.
	 */
	public int M_CUT_PANEL = 61;	// 6-cut, first page
	
	public LiveOO o;
	public int deviceId;
	
	public boolean HW_DECODE;
	public boolean bPortrait;
	private boolean IsAnimating;

	// IPCamera
	public boolean AudioOnEnable;
	public boolean SpeakerEnable;
	public int AudioOnChannel; // 0=no, else 1-based index into mo.MDO
	public int CurrentAudioCH; // chNo of the selected audio channel
	public boolean AudioChShowFlag;
	
	public LiveOO[] oo;
	
	public Callback cb;
	
	/**
	 * Shows at most one PTZ direction arrow. Key codes 20-27 each map to one arrow; any other code
	 * leaves every arrow hidden.
	 */
	public void _ShowPtzMoveIcon(int keyCode, boolean bShow) {
		hidePtzMoveIconAll();
		switch (keyCode) {
		case 20:
			((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 21:
			((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 22:
			((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 23:
			((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 24:
			((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 25:
			((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 26:
			((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 27:
			((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		}
	}
	
	private void hidePtzMoveIconAll() {
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);
	}

	public void _HidePtzIconAll() {
		hidePtzMoveIconAll();
		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}

	/**
	 * i is a 0-based index into oo. Multi-channel devices get a "-" suffix with the channel title,
	 * or "-CH<n>" when the title is missing.
	 */
	private String getChTitle(int i) {
		String s = "";
		try {
			s = oo[i].Title;
			if (oo[i].VideoChNum > 1) {
				String ch_s = oo[i].ChannelTitle[getChannelNo(i)];
				// The literal text "null" counts as a missing title, the same as null or empty.
				if (ch_s == null || ch_s.equals("null") || ch_s.equals("")) {
					s += "-CH" + getChannelNo(i);
				} else {
					s += "-" + ch_s;
				}
			}
		} catch (Exception e) {
			// Any failure, such as i past the end of oo, returns whatever title was built so far,
			// possibly "".
			e.printStackTrace();
		}
		return s;
	}

	public void showChTitle() {
		// Titles are left alone while the single-channel change animation runs.
		if (mo.IsDisplayChTitle == false || cb == null || IsAnimating)
			return;

		if (M_SINGLE_CH > 0) {
			// Single
			tvMyLiveViewTitle.setText(getChTitle(deviceId));
		} else {
			// Cut
			tvMyLiveViewTitle.setText("");
			int chStart = 1, chEnd = 6;
			// Works out the 1-based channel range of the current page. Later pages end at ChildNo
			// and start early so every tile stays filled.
			switch (M_CUT_PANEL) {
			case 41:
				chEnd = Math.min(ChildNo, 4);
				chStart = 1;
				break;
			// For example, with ChildNo = 6 the 4-cut second page gives chEnd = 6 and chStart = 3,
			// so it shows channels 3-6.
			case 42:
				chEnd = Math.min(ChildNo, 8);
				chStart = chEnd - 3;
				break;
			case 43:
				chEnd = Math.min(ChildNo, 12);
				chStart = chEnd - 3;
				break;
			case 44:
				chEnd = Math.min(ChildNo, 16);
				chStart = chEnd - 3;
				break;
			case 91:
				chEnd = Math.min(ChildNo, 9);
				chStart = 1;
				break;
			case 92:
				chEnd = Math.min(ChildNo, 16);
				chStart = chEnd - 8;
				break;
			case 61:
				chEnd = Math.min(ChildNo, 6);
				chStart = 1;
				break;
			case 62:
				chEnd = Math.min(ChildNo, 12);
				chStart = chEnd - 5;
				break;
			case 63:
				chEnd = Math.min(ChildNo, 16);
				chStart = chEnd - 5;
				break;
			default:
				chEnd = 6;
				chStart = 1;
				break;
			}

			// j is the tile slot (1..N), kept apart from the channel number i.
			int j = 1;
			switch (M_CUT_BASE) {
			case 16:
				j = 1;
				// The 16-cut layout ignores the page range and always asks for channels 1-16.
				// Tiles past the end of oo get "".
				for (int i = 1; i <= 16; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr16CutCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr16CutCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr16CutCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr16CutCh4)).setText(s);
						break;
					case 5:
						((TextView) findViewById(R.id.tvNvr16CutCh5)).setText(s);
						break;
					case 6:
						((TextView) findViewById(R.id.tvNvr16CutCh6)).setText(s);
						break;
					case 7:
						((TextView) findViewById(R.id.tvNvr16CutCh7)).setText(s);
						break;
					case 8:
						((TextView) findViewById(R.id.tvNvr16CutCh8)).setText(s);
						break;
					case 9:
						((TextView) findViewById(R.id.tvNvr16CutCh9)).setText(s);
						break;
					case 10:
						((TextView) findViewById(R.id.tvNvr16CutCh10)).setText(s);
						break;
					case 11:
						((TextView) findViewById(R.id.tvNvr16CutCh11)).setText(s);
						break;
					case 12:
						((TextView) findViewById(R.id.tvNvr16CutCh12)).setText(s);
						break;
					case 13:
						((TextView) findViewById(R.id.tvNvr16CutCh13)).setText(s);
						break;
					case 14:
						((TextView) findViewById(R.id.tvNvr16CutCh14)).setText(s);
						break;
					case 15:
						((TextView) findViewById(R.id.tvNvr16CutCh15)).setText(s);
						break;
					case 16:
						((TextView) findViewById(R.id.tvNvr16CutCh16)).setText(s);
						break;
					}
				}
				break;
			case 9:
				j = 1;
				for (int i = chStart; i <= chEnd; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr9CutCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr9CutCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr9CutCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr9CutCh4)).setText(s);
						break;
					case 5:
						((TextView) findViewById(R.id.tvNvr9CutCh5)).setText(s);
						break;
					case 6:
						((TextView) findViewById(R.id.tvNvr9CutCh6)).setText(s);
						break;
					case 7:
						((TextView) findViewById(R.id.tvNvr9CutCh7)).setText(s);
						break;
					case 8:
						((TextView) findViewById(R.id.tvNvr9CutCh8)).setText(s);
						break;
					case 9:
						((TextView) findViewById(R.id.tvNvr9CutCh9)).setText(s);
						break;
					}
				}
				break;
			// Both the portrait and landscape 6-cut tiles are filled, so the titles are right
			// after rotation.
			case 6:
				j = 1;
				for (int i = chStart; i <= chEnd; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr6CutPortCh1)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr6CutPortCh2)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr6CutPortCh3)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr6CutPortCh4)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh4)).setText(s);
						break;
					case 5:
						((TextView) findViewById(R.id.tvNvr6CutPortCh5)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh5)).setText(s);
						break;
					case 6:
						((TextView) findViewById(R.id.tvNvr6CutPortCh6)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh6)).setText(s);
						break;
					}
				}
				break;
			case 4:
				j = 1;
				for (int i = chStart; i <= chEnd; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr4CutCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr4CutCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr4CutCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr4CutCh4)).setText(s);
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * ch 1-16 selects a single channel; 8017/8020/8018/8019 select 4/6/9/16-cut. Pressing the
	 * current cut button again moves to its next page, and the last page wraps to the first.
	 */
	public void BtnToSetDVRCH(int ch) {
		ivMyLiveView.setVisibility(ch <= 16 ? View.VISIBLE : View.GONE);
		llLiveNvr4Cut.setVisibility(ch == 8017 ? View.VISIBLE : View.GONE);
		llLiveNvr6CutPort.setVisibility(ch == 8020 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr6CutLand.setVisibility(ch == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr9Cut.setVisibility(ch == 8018 ? View.VISIBLE : View.GONE);
		llLiveNvr16Cut.setVisibility(ch == 8019 ? View.VISIBLE : View.GONE);

		// Both values must be read before M_SINGLE_CH is overwritten below.
		boolean IsSingle = M_SINGLE_CH > 0;
		int prevSingleCh = M_SINGLE_CH;
		M_SINGLE_CH = (ch <= 16) ? ch : 0;

		setGesturePanel(M_SINGLE_CH > 0);

		switch (ch) {
		case 8017: // 4CUT
			M_CUT_BASE = 4;
			int p4 = 41;
			// 41→42→43→44 only while ChildNo has channels beyond the page. Any other page, 44
			// included, returns to 41.
			switch (M_CUT_PANEL) {
			case 41:
				if (ChildNo > 4)
					p4 = 42;
				break;
			case 42:
				if (ChildNo > 8)
					p4 = 43;
				break;
			case 43:
				if (ChildNo > 12)
					p4 = 44;
				break;
			}

			// Already on this cut page: the loading images are not reset, but the callback still
			// fires.
			if (IsSingle == false && M_CUT_PANEL == p4)
				break;

			M_CUT_PANEL = p4;
			SetLoadingImageNvr4Cut();
			break;
		case 8018: // 9CUT
			M_CUT_BASE = 9;
			int p9 = 91;
			switch (M_CUT_PANEL) {
			case 91:
				if (ChildNo > 9)
					p9 = 92;
				break;
			}

			if (IsSingle == false && M_CUT_PANEL == p9)
				break;

			M_CUT_PANEL = p9;
			SetLoadingImageNvr9Cut();
			break;
		case 8019: // 16CUT
			M_CUT_BASE = 16;
			if (IsSingle == false && M_CUT_PANEL == 161)
				break;

			M_CUT_PANEL = 161;
			SetLoadingImageNvr16Cut();
			break;
		case 8020: // 6CUT
			M_CUT_BASE = 6;
			int p6 = 61;
			switch (M_CUT_PANEL) {
			case 61:
				if (ChildNo > 6)
					p6 = 62;
				break;
			case 62:
				if (ChildNo > 12)
					p6 = 63;
				break;
			}

			if (IsSingle == false && M_CUT_PANEL == p6)
				break;

			M_CUT_PANEL = p6;
			SetLoadingImageNvr6Cut();
			break;
		default:
			// DVR_SINGLE:
			if (prevSingleCh != M_SINGLE_CH) {
				// Channels are 1-based; deviceId indexes oo from 0.
				deviceId = M_SINGLE_CH - 1;
				o = oo[deviceId];
				LOG(TypeDefine.LL.V, "deviceId=" + deviceId + " M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);
				cb.clickSetDVRCH();
				// Blocks showChTitle until the animation handling clears this flag.
				IsAnimating = true;
				showSingleChChangeAnimation(ch);
			}
			// Single view returns before PutSurfaceView, which only cut layouts call here.
			return;
		}

		LOG(TypeDefine.LL.I, "BtnToSetDVRCH(" + ch + ") M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);

		cb.clickSetDVRCH();
		
		if (HW_DECODE)
			PutSurfaceView(true);
	}
	
	// IPCamera
	public void setAudioOnEnable() {
		// Audio On/Off
		AudioOnEnable = !AudioOnEnable;
		displayAudioChButtonsEnable(); // audio ch off
		cb.clickAudioOn(AudioOnEnable);
	}

	/**
	 * ch is a 1-based index into mo.MDO. Selecting the current channel sends no callback, but the
	 * buttons are still redrawn.
	 */
	public void setAudioChOn(final int ch) {
		// Audio channels on/off
		if (ch != AudioOnChannel) { // set a new channel(audio)
			AudioOnChannel = ch;
			CurrentAudioCH = mo.MDO[ch - 1].chNo;
			cb.clickAudioCh(ch);
		}

		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a Looper thread such as the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				displayAudioChButtonsEnable();
			}

		}, 100);

	}

	private void setIPCamAudioOnEnable() {
		// Audio cannot be switched here while the speaker is on. setIPCamSpeaker only allows the
		// speaker while audio is on.
		if (SpeakerEnable) {
			return;
		}

		// Audio On/Off
		AudioOnEnable = !AudioOnEnable;
		displayIPCamAudioButtons();
		cb.clickAudioOn(AudioOnEnable);
	}

	private void setIPCamSpeaker() {
		// speaker can only be toggled while audio is on
		if (!AudioOnEnable) {
			return;
		}

		SpeakerEnable = !SpeakerEnable;
		displayIPCamAudioButtons();
		cb.clickSpeaker(SpeakerEnable);
	}

	/**
	 * Each button has three images: audio off, audio on, and audio plus speaker. The _h buttons
	 * mirror the main ones with their own image set.
	 */
	public void displayIPCamAudioButtons() {
		((ImageButton) findViewById(R.id.ibIPCamAudioOn)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on); // 聞く:ON
		((ImageButton) findViewById(R.id.ibSpeaker)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker) : R.drawable.live_speaker_g);

		((ImageButton) findViewById(R.id.ibIPCamAudioOn_h)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on_w); // 聞く:ON
		((ImageButton) findViewById(R.id.ibSpeaker_h)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);
		// The microphone shows only when audio and speaker are on and AudioChShowFlag is set.
		ivMicrophone.setVisibility((AudioOnEnable && SpeakerEnable && AudioChShowFlag) ? View.VISIBLE : View.GONE);
	}

}
