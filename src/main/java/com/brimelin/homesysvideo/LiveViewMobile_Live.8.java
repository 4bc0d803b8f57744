package com.brimelin.homesysvideo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import java.nio.ByteBuffer;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine{

	//------------------------------------------------------------------------------------
	// * LiveLib
	//------------------------------------------------------------------------------------
	public LiveJNILib mLiveLib;

	private ByteBuffer AudioByteBuf;

	//------------------------------------------------------------------------------------
	// * Streaming Related
	//------------------------------------------------------------------------------------
	public int[] LibBmpWidth = new int[36];
	public int[] LibBmpHeight = new int[36];
	public int[] LibBmpFormat = new int[36];

	private boolean DecoderNvrNotFirstTime[] = new boolean[36];

	private boolean WaitForIFrame[] = new boolean[36];

	//------------------------------------------------------------------------------------
	// * Audio
	//------------------------------------------------------------------------------------
	public boolean AudioMuteOn            = false;
	private boolean MicrophoneSending     = false;

	private int audio_add_index = 0;
	/**
	 * This is a ring of 10 audio packets filled at audio_add_index.
	 */
	private byte[][] AudioData = new byte[10][];

	private boolean PlayAudioFlag = false;

	//------------------------------------------------------------------------------------
	// * View mode
	//------------------------------------------------------------------------------------
	public Bitmap bitmapNVR[] = new Bitmap[36];

    public int CurrentCH = 8020;

  //NVR
    public int NVR_CUT_BASE = 6;

    private LiveViewMobile parent;

    private LiveOO o = new LiveOO();


	//------------------------------------------------------------------------------------
	// [LiveStream]
	//------------------------------------------------------------------------------------


	//------------------------------------------------------------------------------------
	// * Wait for I Frame
	//------------------------------------------------------------------------------------
	public void WaitForIFrame()
	{
		try
		{
			// 0. Main/Sub
			WaitForIFrame[0] = true;

			// 1. NVR
			if(o.IsIndep)
				for(int i = 1; i < Math.min(WaitForIFrame.length, NVR_CUT_BASE); ++i)
					WaitForIFrame[i] = true;
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "mLive WairForIFrame() E=" + e.toString());
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------
	// * Audio
	//------------------------------------------------------------------------------------
	public void setAudioCH(int audiocCh)
	{
		String action = "audio_ch=" + audiocCh;
		mLiveLib.SetParameter(1, action);
	}

	//------------------------------------------------------------------------------------
	// * CallBack: ResizeImage()
	//------------------------------------------------------------------------------------
	private void __ResizeImage(int ch)
	{
		try
		{
			// 0. Check and Set my Data
			LOG(TypeDefine.LL.V, "Live._ResizeImage(" + ch + ") new size=" + mLiveLib.width + "x" + mLiveLib.height + "[" + mLiveLib.streamFormat+ "], temp-size=" + LibBmpWidth[ch] + "x" + LibBmpHeight[ch] + "[" + LibBmpFormat[ch] + "]");
			LibBmpWidth [ch] = mLiveLib.width;
			LibBmpHeight[ch] = mLiveLib.height;
			LibBmpFormat[ch] = mLiveLib.streamFormat;

			// 1. Init Software Decoder
			if(!DecoderNvrNotFirstTime[ch])
			{
				DecoderNvrNotFirstTime[ch] = true;
			}
			else
			{
				deinitDecoder(ch);
			}

			if(initDecoder(false, ch) != 1)
			{
				LOG(TypeDefine.LL.E, "Live.__ResizeImage initDecoder(" + ch + ") Error!!!");
			}

			// 2.1 Init Hw-Decoder & Bmp
			if( parent.HW_DECODE && parent.HwDecodeSlotEn[ch] != 2)
			{
				if(initHwDecoder(ch, parent.getSurfaceView(ch)) != 1)
				{
					LOG(TypeDefine.LL.E, "Live.__ResizeImage initHwDecoder(" + ch + ") Error!!!");
					// Marking the slot 2 makes later resizes of this channel skip hardware decoder
					// init.
					parent.HwDecodeSlotEn[ch] = 2;
				}
			}

			// 2.2 Prepare to wait for I frame
			WaitForIFrame[ch] = true;

			// 2.3 Bmp
			bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);

			// 2.4 ANIM: Bmp init
			if( parent.HW_DECODE && parent.HW_DECODE_ANIM)
			{
				parent.bmpHwDecodeSlotTmp[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
				parent.HwDecodeSlotTmpCnt[ch]  = 0;
			}

			// 3. Some Refresh
			if(CurrentCH <= 36) updateMyLiveViewHandler.sendEmptyMessage(0);
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "_ResizeImage(" + ch + ") Error!!! e=" + e.toString());
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------
	// * CallBack: AudioStream()
	//------------------------------------------------------------------------------------
	private void AudioStream(int ch)
	{
		try
		{
			// A slot is refilled only after it has been set back to null. While the next slot
			// still holds unplayed audio, the incoming packet is dropped rather than overwritten.
			if(PlayAudioFlag && !MicrophoneSending && !AudioMuteOn && AudioData[audio_add_index] == null)
			{
				int liveChannel = 0;
				// audioSubChannel is taken as 1-based; 0 or less maps to channel 0, and 3 maps to
				// 2.
				if(mLiveLib.audioSubChannel > 0) liveChannel = mLiveLib.audioSubChannel - 1;

				// Stop the live record of this channel while audio is played
				if(parent.LIVE_RECORD_SUPPORT && parent.LiveRec[liveChannel] == 2)
					SetLiveRecord(liveChannel, false);


				// duplicate() shares the library's bytes but has its own position, so reading here
				// leaves the library buffer's position unchanged.
				AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();

				AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
				AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);
				// The write index wraps within the 10 slots, e.g. 9 becomes 0.
				audio_add_index = (audio_add_index+1)%10;
				handlerLiveAudio.sendEmptyMessage(0);
			}
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "AudioStream(" + ch + ") e=" + e.toString());
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------
	// * Update My Live-View
	//------------------------------------------------------------------------------------
	Handler updateMyLiveViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(CurrentCH <= 36) parent.updateMyLiveView();
			super.handleMessage(msg);
		}
	};
}
