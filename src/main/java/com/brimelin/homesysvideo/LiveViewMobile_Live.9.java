package com.brimelin.homesysvideo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

/**
 * Per-slot live view state for up to 36 streams. Arrays sized 36 are indexed by the slot,
 * subChannel - 1, so subChannel must be 1..36. Anything else throws, the RuntimeException handler
 * logs it, and the frame is dropped.
 */
public class LiveViewMobile_Live implements TypeDefine
{
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();

	private IntBuffer intBuffer;
	public LiveJNILib mLiveLib;
	private DecoderJNILib mDecoder;
	private DecoderMediaCodec mHwDecoder;

	public int[] LibBmpWidth  = new int[36];
	public int[] LibBmpHeight = new int[36];
	public int[] LibBmpFormat = new int[36];

	public String IPCamInfo      = "";
	public boolean GotCacheLoginInfoFlag = false;
	private boolean checkedGotCacheLoginInfoFlag = false;
	private boolean DoOtherCgiTaskFlag = true;

	private boolean TestDecodeSaveFile = false;

	private boolean[] WaitForIFrame = new boolean[36];
	private int[] DecodeSkipCnt = new int[36];
	private int eessNVR = 0;
	public String eessStr = "";
	private boolean[] snapshot_nvr_flag = new boolean[36];
	private boolean snapshot_single_flag = false;
	private boolean PlayAudioFlag = false;
	public Bitmap[] bitmapNVR = new Bitmap[36];
	public int cnt = 0;
	public boolean NVR_SingleCHFlag = false;
	public int CurrentCH = 8020;
	private int iRelayLocal = 0;
	private int iRelayCamera = 0;
	private String sRelayLocal = "";
	private String sRelayCamera = "";
	public int NVR_CUT_BASE = 6;
	public int NVR_CUT_PANEL = 61;
	private boolean FirstDrawFlag = true;
	private String SDCardDir;
	private DecimalFormat DecFormat;

	/**
	 * Handles one frame that mLiveLib has just delivered: decodes it in hardware or software,
	 * updates the bitmaps and tells the parent to redraw. Every early return drops only this
	 * frame, and cnt then does not advance.
	 */
	private void VideoStreamImage()
	{
		try
		{
			int ch = 0;
			if( o.IsDVR ) setParentMessage(1002);
			int NVR_CUT_BASE_LocalNum = 0;
			if( o.IsIndep )
			{
				// Slot keys the per-slot arrays; ch is the stream's position in the current panel.
				// For example, with 16 channels on panel 63, subChannel 12 gives ch 1. The default
				// case, with base 6 and subChannel 8, gives (8-1) % 6 = 1.
				NVR_CUT_BASE_LocalNum = mLiveLib.subChannel - 1;
				if( o.VideoChNum == 6 && NVR_CUT_PANEL == 42 )
					ch = mLiveLib.subChannel - 3;
				else if( o.VideoChNum == 9 && NVR_CUT_PANEL == 43 )
					ch = mLiveLib.subChannel - 6;
				else if( o.VideoChNum > 6 && o.VideoChNum < 12 && NVR_CUT_PANEL == 62 )
					ch = mLiveLib.subChannel - (o.VideoChNum-6+1);
				else if( o.VideoChNum == 12 && NVR_CUT_PANEL == 92 )
					ch = mLiveLib.subChannel - 4;
				else if( o.VideoChNum == 16 && NVR_CUT_PANEL == 63 )
					ch = mLiveLib.subChannel - 11;
				else if( o.VideoChNum == 16 && NVR_CUT_PANEL == 92 )
					ch = mLiveLib.subChannel - 8;
				else if( o.VideoChNum == 36 && NVR_CUT_PANEL == 163 )
					ch = mLiveLib.subChannel - 21;
				else
					ch = (mLiveLib.subChannel - 1) % NVR_CUT_BASE;

				// A negative ch means this subChannel is not on the current panel. Indexing
				// WaitForIFrame, DecodeSkipCnt or bVCoverNVR with it would throw.
				if (ch < 0) {
					LOG(TypeDefine.LL.W, "LESS!! chId="+ch+", o.VideoChNum="+o.VideoChNum+", mLiveLib.subChannel="+mLiveLib.subChannel);
					return;
				}

				// The resize block below only creates a bitmap when the size or format changes.
				// When the size already matches, the bitmap has to be created here, or slot would
				// stay null.
				if( bitmapNVR[NVR_CUT_BASE_LocalNum]==null)
				{
					if( LibBmpWidth[NVR_CUT_BASE_LocalNum] == mLiveLib.width &&
						LibBmpHeight[NVR_CUT_BASE_LocalNum]== mLiveLib.height )
					{
						LOG(TypeDefine.LL.W,"what??? bitmapNVR["+NVR_CUT_BASE_LocalNum+"] == null !!!");
						bitmapNVR[NVR_CUT_BASE_LocalNum] = Bitmap.createBitmap(
							LibBmpWidth[NVR_CUT_BASE_LocalNum], LibBmpHeight[NVR_CUT_BASE_LocalNum],
							Bitmap.Config.ARGB_8888);
					}
					else
						Log.i("KKK","bitmapNVR["+NVR_CUT_BASE_LocalNum+"] == null !!!  will re-new bitmapNVR");
				}
				else if( NVR_SingleCHFlag && o.NvrSingleCh != mLiveLib.subChannel )
				{
					return;
				}
			}

			if( FirstDrawFlag )
			{
				LOG(TypeDefine.LL.I,"first!! Live._VideoStreamImage("+mLiveLib.subChannel+") => OK!!");
				FirstDrawFlag = false;

				if( PlayAudioFlag )
				{
					if( o.AudioEnable.equals("true") ||
						!o.IsSupportAudioMute )
					{
						mLiveLib.SetParameter(1, "audio_ch="+parent.AudioOnChannel);
					}
					else
					{
						mLiveLib.SetParameter(1, "audio_ch=0");

						setParentMessage(1007);
					}
				}

				if( o.IsDVR && !o.IsIndep )
				{
					if( CurrentCH <= o.VideoChNum )
						setParentMessage(1021);
				}
			}


			mDecoder.nOutImageWidth  = mLiveLib.width;
			mDecoder.nOutImageHeight = mLiveLib.height;

			// Post-process flags: imageMode 1 gives 0x10|0x11|0x04|0x40 = 0x55. imageMode 3 on a
			// non-NVR, non-multistream device gives 0x11|0x40 = 0x51. Every other case gives 0x50.
			byte PostProcess = 0x10;
			if( mLiveLib.imageMode==1 )	PostProcess = (byte) (PostProcess | 0x11 | 0x04);
			else if( mLiveLib.imageMode==3 )
			{
				if( !o.IsNVR && !o.IsMultistreamIndep )
					PostProcess = (byte)0x11;
			}
			PostProcess = (byte)(PostProcess | 0x40);
			mDecoder.bPostProcess = PostProcess;

			// The new size and format are recorded before the bitmaps are created, so later frames
			// of the same size skip this block.
			if( LibBmpWidth[NVR_CUT_BASE_LocalNum]   != mLiveLib.width ||
				LibBmpHeight[NVR_CUT_BASE_LocalNum]  != mLiveLib.height ||
				LibBmpFormat[NVR_CUT_BASE_LocalNum] != mLiveLib.streamFormat )
			{
				LOG(TypeDefine.LL.V, "xxx resize image LibBmpWidth(" + NVR_CUT_BASE_LocalNum + ") size=" + LibBmpWidth[NVR_CUT_BASE_LocalNum] + "x" + LibBmpHeight[NVR_CUT_BASE_LocalNum]);
				LOG(TypeDefine.LL.V, "xxx resize image LiveLib(" + NVR_CUT_BASE_LocalNum + ") size=" + mLiveLib.width + "x" + mLiveLib.height);

				LibBmpWidth[NVR_CUT_BASE_LocalNum]   = mLiveLib.width;
				LibBmpHeight[NVR_CUT_BASE_LocalNum]  = mLiveLib.height;
				LibBmpFormat[NVR_CUT_BASE_LocalNum] = mLiveLib.streamFormat;

				LOG(TypeDefine.LL.V, "VideoStreamImage() xxx resize new Bitmap["+ch+"] Bitmap.createBitmap()");
				bitmapNVR[NVR_CUT_BASE_LocalNum]= Bitmap.createBitmap(
					LibBmpWidth[NVR_CUT_BASE_LocalNum], LibBmpHeight[NVR_CUT_BASE_LocalNum],Bitmap.Config.ARGB_8888);

				if( parent.HW_DECODE && parent.HW_DECODE_ANIM )
				{
					parent.bmpHwDecodeSlotTmp[NVR_CUT_BASE_LocalNum] = Bitmap.createBitmap(
						LibBmpWidth[NVR_CUT_BASE_LocalNum], LibBmpHeight[NVR_CUT_BASE_LocalNum],
						Bitmap.Config.ARGB_8888);
					// A zero count makes the next I-frame refresh the temporary hardware bitmap at
					// the new size.
					parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum] = 0;
				}
			}

			if( o.IsIndep )
			{
				if( TestDecodeSaveFile )
				{
					File fff = new File(SDCardDir,"/HomeSysVideo/ff");
					byte[] ccc = new byte[mLiveLib.buflen];
					int j=0;
					for(j=0;j<ccc.length;j++)
						ccc[j] = mLiveLib.bitstreamBuf.get();
					((Buffer) mLiveLib.bitstreamBuf).position(0);
					FileOutputStream fos;
					fos = new FileOutputStream(fff,true);
					fos.write(ccc);
					fos.close();
				}

				// Single-channel mode and panel position 0 share flag 0. Every other position has
				// its own flag.
				if( WaitForIFrame[0] && (ch==0 || NVR_SingleCHFlag) )
				{
					if( mLiveLib.isIFrame==1 )
					{
						LOG(TypeDefine.LL.I,"<<<"+ch+">>> got a iFrame!!!");
						WaitForIFrame[0] = false;
					}
					else
					{
						LOG(TypeDefine.LL.V,"<<<"+ch+">>> wait for iFrame --> return!!!");
						return;
					}
				}
				else if( ch>0 && WaitForIFrame[ch] )
				{
					if( mLiveLib.isIFrame==1 )
					{
						LOG(TypeDefine.LL.I,"<<<"+ch+">>> got a iFrame!!!");
						WaitForIFrame[ch] = false;
					}
					else
					{
						LOG(TypeDefine.LL.V,"<<<"+ch+">>> wait for iFrame --> return!!!");
						return;
					}
				}

				boolean VCoverVLoss = IsCoverVLoss(true);
				boolean VLossFlag   = IsCoverVLoss(false);
				boolean isSwDeoced;
				int ret;

				// hardware decoding only while not zooming and the channel has no video cover/loss
				if( parent.HW_DECODE && parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] <2 &&
					!parent.IsGestureZoomFlag && !VCoverVLoss && !VLossFlag )
				{
					ret = mHwDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen, (mLiveLib.isIFrame==1?true:false), mLiveLib.width, mLiveLib.height);

					// -444: the hardware decoder was re-created for a new size and this frame is
					// not an I-frame, so nothing can be shown until one arrives.
					if (ret == -444)
					{
						Log.v("HW_MEDIACODEC", "resize image and init decoder and not i-frame, so return!");
						WaitForIFrame[ch] = true;
						return;
					}

					// HwDecodeSlotEn per slot: 0 is undecided, 1 is hardware, 2 is software. State
					// 2 is never left here, because the hardware branch requires < 2. When
					// hardware fails after having worked, the software decoder has no reference
					// frame, so anything but an I-frame is skipped.
					if (ret != 1) {
						LOG(TypeDefine.LL.E, "HW decoderDecode(" + NVR_CUT_BASE_LocalNum + ") error! subChannel=" + mLiveLib.subChannel + ", chId=" + ch + " DvrSingleCH="+o.NvrSingleCh);
						if (parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 1) {
							parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = 2;
							parent.handlerHideSurfaceViewCh.sendEmptyMessage(NVR_CUT_BASE_LocalNum);
							LOG(TypeDefine.LL.E,"switch to Software decode!!!");
							if( mLiveLib.isIFrame!=1 )
							{
								WaitForIFrame[ch] = true;
								return;
							}
						}
					}

					// The first hardware attempt on a slot settles its mode.
					if( parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum]==0 )
					{
						parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = ret==1?1:2;
						if (ret == 1) Log.v("QQ","HW DECODE ch-"+(NVR_CUT_BASE_LocalNum+1)+" -> "+(ret==1?"true":"false"));
						else Log.d("QQ","HW DECODE ch-"+(NVR_CUT_BASE_LocalNum+1)+" -> "+(ret==1?"true":"false"));
						if (ret != 1) parent.handlerHideSurfaceViewCh.sendEmptyMessage(NVR_CUT_BASE_LocalNum);
					}

					isSwDeoced = parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] != 1;
				}
				else
				{
					isSwDeoced = true;
					ret = 0;
				}

				// Software decoding also runs on I-frames while LiveRec is 1, even in hardware
				// mode. ret then holds the software result.
				if( isSwDeoced || (parent.LIVE_RECORD_SUPPORT && mLiveLib.isIFrame==1 && parent.LiveRec[NVR_CUT_BASE_LocalNum]==1) )
					ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);

				if( ret != 1 )
				{
					LOG(TypeDefine.LL.W,"~~~ DecoderDecode error -> "+ret+", subChannel="+mLiveLib.subChannel+", chId="+ch+" DvrSingleCH="+o.NvrSingleCh);
					return;
				}
				// Frames are decoded before being skipped, so the decoder state stays current
				// while the counter drops that many frames from display.
				if( DecodeSkipCnt[0] > 0 && (ch==0 || NVR_SingleCHFlag) )
				{
					LOG(TypeDefine.LL.I,"<<<"+ch+">>> Drop DecodeSkipCnt[0]=" + DecodeSkipCnt[0] + " sub-" + mLiveLib.subChannel + "   return!!!");
					DecodeSkipCnt[0]--;
					return;
				}
				else if( ch>0 && DecodeSkipCnt[ch] > 0 )
				{
					LOG(TypeDefine.LL.I,"<<<"+ch+">>> Drop DecodeSkipCnt["+ch+"]=" + DecodeSkipCnt[ch] + " sub-" + mLiveLib.subChannel + "   return!!!");
					DecodeSkipCnt[ch]--;
					return;
				}

				// Live Record
				if ( parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[NVR_CUT_BASE_LocalNum]==1 || parent.LiveRec[NVR_CUT_BASE_LocalNum]==2) )
					SetLiveRecord(NVR_CUT_BASE_LocalNum, true);

				// asIntBuffer starts at the current position, so the buffer is rewound first.
				if ( isSwDeoced ) {
					((Buffer) mDecoder.bitstreamBuf).position(0);
					intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
					if( bitmapNVR[NVR_CUT_BASE_LocalNum] != null )
						bitmapNVR[NVR_CUT_BASE_LocalNum].copyPixelsFromBuffer(intBuffer);
				} else if (parent.HW_DECODE && parent.HW_DECODE_ANIM && parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 1 && mLiveLib.isIFrame == 1) {
					if (parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum] == 0) {
						ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
						if (ret == 1) {
							((Buffer) mDecoder.bitstreamBuf).position(0);
							intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
							parent.bmpHwDecodeSlotTmp[NVR_CUT_BASE_LocalNum].copyPixelsFromBuffer(intBuffer);
							Log.v("KKK", "save temp HW Decode bitmap!!! subChId=" + NVR_CUT_BASE_LocalNum);
						}
						parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum] = 24;
					} else
						parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum]--;
				}

				if( NVR_SingleCHFlag )
				{
					if( o.IsGoNvr )
					{
						if( mLiveLib.statusMask > 0 && CurrentCH <= o.VideoChNum && ((mLiveLib.statusMask & 1)>0) )
						{
							// statusMask bit 0 marks statusValue bit 0 as valid.
							boolean TmpPtzDPTZOn = (mLiveLib.statusValue & 1) == 1 ? true : false;
							if( TmpPtzDPTZOn != o.myPtzDPTZOn )
							{
								LOG(TypeDefine.LL.D,"--> showDPTZ_Btns("+CurrentCH+") -> "+TmpPtzDPTZOn);
								o.myPtzDPTZOn = TmpPtzDPTZOn;
								setParentMessage(1012);
							}
						}
						// Bit 0x80 marks eptzValue as valid. ePTZ is on only when both 0x80 and
						// 0x01 are set, giving 0x81 = 129.
						if( (mLiveLib.eptzValue & 0x80) > 0 )
						{
							boolean TmpPtzON = CurrentCH <= o.VideoChNum && (mLiveLib.eptzValue & 0x81) == 129 ? true : false;
							if( parent.ePTZ_On != TmpPtzON )
							{
								LOG(TypeDefine.LL.D,"--> showEPtzBtnIcon("+CurrentCH+") -> "+parent.ePTZ_On);
								parent.ePTZ_On = TmpPtzON;
								setParentMessage(1009);
							}
						}
					}

					parent.m_bmp = bitmapNVR[NVR_CUT_BASE_LocalNum];
					parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(mLiveLib.subChannel-1);

					// In hardware mode the JPEG needs software-decoded pixels, and only an I-frame
					// decodes on its own. Otherwise the flag stays set and the snapshot is retried
					// on the next frame.
					if( snapshot_single_flag )
					{
						if( !isSwDeoced )
						{
							// use Hardware
							if( mLiveLib.isIFrame==1 )
							{
								mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
								((Buffer) mDecoder.bitstreamBuf).position(0);
							}
							else
								return;
						}

						snapshot_single_flag = false;
						final String FileName = PelmetraLib.getMediaFilesDirPath(parent)+ "/" + o.Title + "-CH" + (NVR_CUT_BASE_LocalNum+1) + "-" + DecFormat.format(parent.eessn)+".jpg";
						LOG(TypeDefine.LL.V,"111 setSnapshotBmp fileName="+FileName);
						ret = mDecoder.DecoderSaveJpg(0, FileName, mDecoder.bitstreamBuf);
						LOG(TypeDefine.LL.V,"111 mDecoder.DecoderSaveJpg() => "+ret);
						if( ret > 0 )
						{
							eessStr = " #"+parent.eessn ;
							parent.eessn++;
							// The counter is stored only after a successful save, so file names
							// keep increasing across restarts.
							parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
							setParentMessage(2001);
						}
						else
							setParentMessage(2002);
					}
				}
				else
				{
					// A draw message is sent for software-decoded frames, or while a cut is in
					// progress or live recording is watched.
					if( isSwDeoced || parent.bNvrCutProgress[ch] || parent.CareLiveRecord )
					{
						Message m = new Message();
						m.what = ch;
						m.arg1 = NVR_CUT_BASE_LocalNum;
						// Panel numbers group into 16, 12, 9, 4 and 2-channel layouts. Anything
						// else uses the 6-channel handler.
						if( NVR_CUT_PANEL>=161 && NVR_CUT_PANEL<=163 )
							parent.handlerDrawBitmapNvr16Ch.sendMessage(m);
						else if( NVR_CUT_PANEL>=121 && NVR_CUT_PANEL<=123 )
							parent.handlerDrawBitmapNvr12Ch.sendMessage(m);
						else if( NVR_CUT_PANEL>=91  && NVR_CUT_PANEL<=94 )
							parent.handlerDrawBitmapNvr9Ch.sendMessage(m);
						else if( NVR_CUT_PANEL>=41  && NVR_CUT_PANEL<=49 )
							parent.handlerDrawBitmapNvr4Ch.sendMessage(m);
						else if( NVR_CUT_PANEL==21 )
							parent.handlerDrawBitmapNvr2Ch.sendMessage(m);
						else
							parent.handlerDrawBitmapNvr6Ch.sendMessage(m);
					}

					parent.bVCoverNVR[ch] = VCoverVLoss;
					parent.bVLossNVR[ch]    = VLossFlag;

					// eessNVR counts the channel snapshots still pending. Covered or lost channels
					// are skipped but still counted down. The success message is sent once, after
					// the last one, and only if at least one file was saved.
					if( snapshot_nvr_flag[ch] )
					{
						if( !parent.bVCoverNVR[ch] &&
							!parent.bVLossNVR[ch] )
						{
							final String FileName = PelmetraLib.getMediaFilesDirPath(parent)+ "/" + o.Title + "-CH" + mLiveLib.subChannel + "-" + DecFormat.format(parent.eessn)+".jpg";
							if( !isSwDeoced )
							{
								// use Hardware
								if( mLiveLib.isIFrame==1 )
								{
									ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
									((Buffer) mDecoder.bitstreamBuf).position(0);
								}
								else
									return;
							}

							int jpgRet = mDecoder.DecoderSaveJpg(0, FileName, mDecoder.bitstreamBuf);
							// ret is the software decode result on either path. For hardware it
							// comes from the re-decode just above.
							if( ret == 1 && jpgRet > 0 )
							{
								eessStr += " #"+parent.eessn ;
								parent.eessn++;
								parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
							}
							else
								setParentMessage(2002);
						}
						snapshot_nvr_flag[ch] = false;
						eessNVR--;
						if( eessNVR < 1 && !eessStr.equals("") )	setParentMessage(2001);
					}
				}

				if( parent.RelayPanelShowFlag )
				{
					if( mLiveLib.rtpCHMode==2 )
					{
						// With rtpCHMode 2 the relay state arrives as strings, otherwise as ints.
						// The parent is told only when it changes.
						if( !sRelayLocal.equals(mLiveLib.alarmoutCHStr) || !sRelayCamera.equals(mLiveLib.alarmoutCameraCHStr) )
							setParentMessage(2003);
						sRelayLocal = mLiveLib.alarmoutCHStr;
						sRelayCamera = mLiveLib.alarmoutCameraCHStr;
					}
					else
					{
						if( iRelayLocal!=mLiveLib.alarmoutCH || iRelayCamera!=mLiveLib.alarmoutCameraCH )
							setParentMessage(2003);
						iRelayLocal = mLiveLib.alarmoutCH;
						iRelayCamera = mLiveLib.alarmoutCameraCH;
					}
				}
			}
			else
			{	// normal
				// Normal mode keeps its frame state in slot 0 only.
				if( WaitForIFrame[0] )
				{
					if( mLiveLib.isIFrame==1 )
					{
						LOG(TypeDefine.LL.I,"<<<"+ch+">>> normal got a iFrame!!!");
						WaitForIFrame[0] = false;
					}
					else
					{
						LOG(TypeDefine.LL.V,"<<<"+ch+">>> normal wait for iFrame --> return!!!");
						return;
					}
				}

				boolean isSwDeoced;
				int ret;

				if( parent.HW_DECODE && parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] <2 && !parent.IsGestureZoomFlag ) {
					ret = mHwDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen, (mLiveLib.isIFrame==1?true:false), mLiveLib.width, mLiveLib.height);

					if (ret != 1) {
						LOG(TypeDefine.LL.E, "HW decoderDecode(" + NVR_CUT_BASE_LocalNum + ") error! subChannel=" + mLiveLib.subChannel + ", chId=" + ch + " DvrSingleCH=" + o.NvrSingleCh);
						if (parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 1) {
							parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = 2;
							LOG(TypeDefine.LL.E, "switch to Software decode!!!");
							if (mLiveLib.isIFrame != 1) {
								WaitForIFrame[0] = true;
								return;
							}
						}
					}

					if (parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 0) {
						parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = ret == 1 ? 1 : 2;
						if (ret == 1)Log.v("QQ", "HW DECODE ch-" + (NVR_CUT_BASE_LocalNum + 1) + " -> " + (ret == 1 ? "true" : "false"));
						else Log.d("QQ", "HW DECODE ch-" + (NVR_CUT_BASE_LocalNum + 1) + " -> " + (ret == 1 ? "true" : "false"));
						if (ret != 1)
							parent.handlerHideSurfaceViewCh.sendEmptyMessage(NVR_CUT_BASE_LocalNum);
					}

					isSwDeoced = parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] != 1;
				}
				else {
					isSwDeoced = true;
					ret = 0;
				}
				if( isSwDeoced || (parent.LIVE_RECORD_SUPPORT && mLiveLib.isIFrame==1 && parent.LiveRec[NVR_CUT_BASE_LocalNum]==1) )
					ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);

				if( ret != 1 )
				{
					LOG(TypeDefine.LL.W,"000 DecoderDecode error -> "+ret+", subChannel="+mLiveLib.subChannel+", iFrame="+mLiveLib.isIFrame+", len="+mLiveLib.buflen+" return!!!");
					return;
				}
				if( DecodeSkipCnt[0] > 0 )
				{
					LOG(TypeDefine.LL.V,"<<<"+ch+">>> Drop DecodeSkipCnt[0]=" + DecodeSkipCnt[0] + " sub-" + mLiveLib.subChannel + "   return!!!");
					DecodeSkipCnt[0]--;
					return;
				}

				if( parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[NVR_CUT_BASE_LocalNum]==1 || parent.LiveRec[NVR_CUT_BASE_LocalNum]==2) )
					SetLiveRecord(NVR_CUT_BASE_LocalNum, true);

				if( isSwDeoced && bitmapNVR[0] !=null)
				{
					((Buffer) mDecoder.bitstreamBuf).position(0);
					intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
					bitmapNVR[0].copyPixelsFromBuffer(intBuffer);
				}

				parent.m_bmp = bitmapNVR[0];

				// A CurrentCH above VideoChNum, as with the initial 8020, is not a camera channel.
				// The draw message then carries CurrentCH instead of 0.
				if( CurrentCH <= o.VideoChNum || o.IsDVR_OSD )
				{
					// Channel n is bit n-1 of each mask. For CurrentCH 3 that is bit 2, value 0x4.
					parent.bVCover = CurrentCH <= o.VideoChNum && (mLiveLib.coverCH>0 && ((mLiveLib.coverCH >> (CurrentCH-1)) & 1)>0 && mLiveLib.videoDisplayCH>0);
					parent.bVLoss   = CurrentCH <= o.VideoChNum && (mLiveLib.vlossCH>0 &&  ((mLiveLib.vlossCH >> (CurrentCH-1)) & 1)>0  && mLiveLib.videoDisplayCH>0);

					if( mLiveLib.statusMask > 0 && CurrentCH <= o.VideoChNum && ((mLiveLib.statusMask & 1)>0) )
					{
						boolean TmpPtzDPTZOn = (mLiveLib.statusValue & 1) == 1 ? true : false;
						if( TmpPtzDPTZOn != o.myPtzDPTZOn )
						{
							LOG(TypeDefine.LL.V,"--> showDPTZ_Btns("+CurrentCH+") -> "+TmpPtzDPTZOn);
							o.myPtzDPTZOn = TmpPtzDPTZOn;
							setParentMessage(1012);
						}
					}
					parent.bRecord   = !o.IsDVR && (mLiveLib.recordCH>0 && ((mLiveLib.recordCH>> (CurrentCH-1)) & 1)>0 &&  CurrentCH <= o.VideoChNum);

					if( CurrentCH <= o.VideoChNum && o.myRecord!=null && o.myRecord.length>0 && o.myRecord[CurrentCH-1] )
						setParentMessage(1008);
					parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(0);
				}
				else
				{
					parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(CurrentCH);
				}

				if( snapshot_single_flag )
				{
					if( !isSwDeoced )
					{
						// use Hardware
						if( mLiveLib.isIFrame==1 )
						{
							mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
							((Buffer) mDecoder.bitstreamBuf).position(0);
						}
						else
							return;
					}

					snapshot_single_flag = false;
					String idx;
					if( o.IsDVR && CurrentCH<=o.VideoChNum )	idx = "-CH"+mLiveLib.subChannel;
					else										idx = "";
					final String FileName = PelmetraLib.getMediaFilesDirPath(parent)+ "/" + o.Title +idx+ "-" + DecFormat.format(parent.eessn)+".jpg";
					LOG(TypeDefine.LL.V,"000 setSnapshotBmp fileName="+FileName);
					ret = mDecoder.DecoderSaveJpg(0, FileName, mDecoder.bitstreamBuf);
					LOG(TypeDefine.LL.V,"000 mDecoder.DecoderSaveJpg() => "+ret);
					if( ret > 0 )
					{
						eessStr = " #"+parent.eessn ;
						parent.eessn++;
						parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
						setParentMessage(2001);
					}
					else
						setParentMessage(2002);
				}
			}

			// Sent only once, the first time cached login info is reported.
			if( !checkedGotCacheLoginInfoFlag && GotCacheLoginInfoFlag)
			{
				checkedGotCacheLoginInfoFlag = true;
				setParentMessage(1023);
			}

			if( DoOtherCgiTaskFlag )
				checkOtherCgiTask();

			if( parent.DevInfoFlag )
				setParentMessage(1000);

			if( o.IsSupportFrameRateControl )
			{
				// A nonzero frameratectrlFlag marks the value as valid. A change is also written
				// to the cache.
				if( mLiveLib.frameratectrlFlag!=0 && mLiveLib.frameratectrlValue!=o.FrameRateControlValue )
				{
					o.FrameRateControlValue = mLiveLib.frameratectrlValue;
					setParentMessage(1024);
					LiveCacheInfo.SetCacheInfo(parent, o);
				}
			}

			if( !o.IsDVR )
			{
				String iInfo;
				// A blank of " " instead of "" makes the first frame without info still differ
				// from the initial "", so 1006 is sent once.
				if( mLiveLib.ipcamInfoFlag==0 ) iInfo = " ";
				else							iInfo = mLiveLib.ipcamInfo;

				if( !iInfo.equals(IPCamInfo) )
				{
					IPCamInfo = iInfo;
					setParentMessage(1006);
				}
			}
			cnt++;
		}
		catch( RuntimeException e ) { PelmetraLib.ELog(parent, "_VideoStreamImage()",e); }
		catch( OutOfMemoryError e )
		{
			// Running out of memory drops this frame. The next call tries again after a GC
			// request.
			LOG(TypeDefine.LL.E,"Live._VideoStreamImage() => Out of memory error :(");

			e.printStackTrace();
			System.gc();
		}
		catch( Exception e ) { PelmetraLib.ELog(parent, "_VideoStreamImage()",e); }
	}
}
