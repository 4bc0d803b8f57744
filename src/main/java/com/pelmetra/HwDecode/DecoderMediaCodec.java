/*
 * Feeds H.264 or H.265 Annex B frames into up to twelve per-slot Android MediaCodec decoders that
 * render straight to Surfaces. A caller gets the single shared instance with getInstance, binds a
 * Surface and stream type to a slot with decoderInit, then pushes frames through decoderDecode. A
 * slot's codec is created only on its first I-frame, and it is torn down by decoderDeinit, by a
 * change of frame size or by any exception while decoding. On an I-frame that starts with SPS and
 * PPS, those headers are split out and queued as separate input buffers ahead of the picture data.
 * The scratch fields mVideo, mSPS and mPPS are shared by all slots, and calls made through the
 * synchronized wrappers are serialized across slots.
 */
package com.pelmetra.HwDecode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DecoderMediaCodec {
	/**
	 * Upper bound on slots; CodecInit caps the requested count to this, so asking for 20 yields
	 * 12.
	 */
	public static final int DECODER_MAX_CNT = 12;

	public static final int ERR_BUFFER_VIDEO = -555;//input data error
    public static final int ERR_BUFFER_LENGTH = -666;//data length error
	public static final int ERR_HEADER = -777;//media header error
	public static final int ERR_NULL = -888;//null point
	public static final int ERR_INIT_DECODER = -444;//init decoder error
	
	private static final String TAG = "HW_MEDIACODEC";
    private static boolean VERBOSE = false;
    /**
     * Each dequeue waits at most 50 000 µs (50 ms), so an I-frame with headers can block on three
     * input dequeues before output is polled.
     */
    private static final int TIMEOUT_USEC = 50000;//us
    private static final String MIME_TYPE_H264 = "video/avc";//h.264:avc
    private static final String MIME_TYPE_H265 = "video/hevc";//h.265:hevc
    /**
     * Four-byte Annex B start code, used both to split NAL units in hasSPSandPPS and to prepend to
     * the SPS, PPS and picture data queued to the codec.
     */
    private static final byte[] prefix = {0x00, 0x00, 0x00, 0x01};
       
    private static DecoderMediaCodec mHwDecoder = null;
    
    private int mDecoderCnt;
	private MediaCodec[] mDecoder;
    /**
     * Scratch buffers reused by every slot and overwritten on each decode; mSPS and mPPS hold NAL
     * units without their start code.
     */
    private byte[] mVideo;
    private byte[] mSPS;
    private byte[] mPPS;
    

    /**
     * Last frame size seen per slot; they start at 0, so the first frame on a slot always takes
     * the size-change branch in DecoderDecode.
     */
    public int[] mWidth;
    public int[] mHeight;
    private Surface[] mSurface;
    private String[] mMimeType;

    private DecoderMediaCodec() {}
	
	/**
	 * The slot count from the first call fixes the array sizes for the life of the process; later
	 * calls return the same instance and ignore DecoderCnt.
	 */
	public static synchronized DecoderMediaCodec getInstance(Context context, int DecoderCnt) {
        if (VERBOSE) Log.v(TAG, "DecoderMediaCodec.getInstance("+ DecoderCnt +")");
        if (mHwDecoder == null) {
        	mHwDecoder = new DecoderMediaCodec();
        	mHwDecoder.CodecInit(DecoderCnt);
        }       
        return mHwDecoder;
    }
	
    @SuppressLint("NewApi")
    private void CodecInit(int DecoderCnt) {
       	int decoder_cnt = Math.min(DecoderCnt, DECODER_MAX_CNT);
        Log.v(TAG, "CodecInit("+ decoder_cnt +")");
        mDecoderCnt = decoder_cnt;
 		mSurface = new Surface[mDecoderCnt];
  		mDecoder = new MediaCodec[mDecoderCnt];
  		mMimeType = new String[mDecoderCnt];
  		
  		mWidth = new int[mDecoderCnt];
  		mHeight = new int[mDecoderCnt];
	}
    
    //synchronized for multi-thread singleton-pattern
    public synchronized int decoderInit(int decoder_id, Surface surface, int sformat) {  	
    	if(mHwDecoder != null)
    	{
    		if(VERBOSE) Log.v(TAG,"decoderInit: slot="+ decoder_id +", streamFormat="+ ((sformat == 1)?"H.264":"H.265"));
    		int result = mHwDecoder.DecoderInit(decoder_id, surface, sformat);
    		if(result != 1)
    		{
    			Log.e(TAG,"decoderInit: slot="+ decoder_id +" result: "+ result);
    		}
    		return result;
    	}
    	else
    		return ERR_NULL;

    }
    
    @SuppressLint("NewApi")
    private int DecoderInit(int slot, Surface surface, int sformat){
		if(VERBOSE) Log.v(TAG, "DecoderInit: slot="+ slot);
		if (slot >= mDecoderCnt) {
			return 0; }
		
        try {
        	mSurface[slot] = surface;
        	// A format of 1 selects H.264; any other value selects H.265.
        	mMimeType[slot] = (sformat == 1)?MIME_TYPE_H264:MIME_TYPE_H265;
 			return 1;
        } catch (Exception eCodec) {
        	eCodec.printStackTrace();
        } 
		return 0;
    	
    }

    public synchronized int decoderDeinit(int decoder_id) {   
    	if(mHwDecoder != null)
    	{
    		int result = mHwDecoder.DecoderDeinit(decoder_id);
    		if(result != 1)
    		{
    			Log.w(TAG,"decoderDeinit: slot="+ decoder_id +" result:"+ result);
    		}
    		return result;
    	}
    	else
    		return ERR_NULL;
    }
    
    @SuppressLint("NewApi")
    private int DecoderDeinit(int slot){
		if(VERBOSE) Log.v(TAG, "DecoderDeinit: slot="+ slot);
		if (slot >= mDecoderCnt) {
			return 0; }
		// Clears the Surface but keeps the MIME type, then stops and drops the codec so the slot
		// holds no codec until the next I-frame.
		mSurface[slot] = null;
		DecoderRelease(slot);
		return 1;
    }
    
    @SuppressLint("NewApi")
    private void DecoderRelease(int slot){
  	    if(slot < mDecoderCnt && mDecoder[slot] != null)
  	    {
  	    	try{
  	    		mDecoder[slot].stop();
  	    	}catch(Exception e){}
  	    	try{
	  	    	mDecoder[slot].release();
  	    	}catch(Exception e){}
  	  	    mDecoder[slot] = null;
  	  	    if(VERBOSE) Log.i(TAG, "DecoderRelease: slot="+ slot +" mDecoder["+ slot +"].release();");
  	    }
    }
    
    public synchronized int decoderDecode(int decoder_id, ByteBuffer buf, int length, boolean isIFrame, int width, int height) {
    	if(mHwDecoder != null)
    	{
    		if(isIFrame) {
    			if(VERBOSE) Log.d(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    			if(VERBOSE) Log.d(TAG,"<<<<<<< decoderDecode: slot="+ decoder_id +"("+ (isIFrame?"I":"P") +") img="+ width +"x"+ height +" buf_len: "+ length +" >>>>>>>>>");
    			if(VERBOSE) Log.d(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    		}else {
    			if(VERBOSE) Log.v(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    			if(VERBOSE) Log.v(TAG,"<<<<<<< decoderDecode: slot="+ decoder_id +"("+ (isIFrame?"I":"P") +") img="+ width +"x"+ height +" buf_len: "+ length +" >>>>>>>>>");
    			if(VERBOSE) Log.v(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    		}
    		
    		int result = mHwDecoder.DecoderDecode(decoder_id, buf, length, isIFrame, width, height);
    		if(result != 1)
    		{
    			Log.e(TAG,"decoderDecode: slot="+ decoder_id +" result: "+ result);
    		}
    		return result;
    	}
    	else
    		return ERR_NULL;
    }

    @SuppressLint("NewApi")
    public int DecoderDecode(int slot, ByteBuffer buf, int length, boolean isIFrame, int width, int height) {
    	if(VERBOSE) Log.v(TAG,"DecoderDecode: slot="+ slot +" buf_len: "+ length +" "+ (isIFrame?"[I]":"") );
    	
    	if (slot >= mDecoderCnt) {
			return 0; }
		
        try {
        	// The codec is configured with a fixed size, so any size change drops it. For example,
        	// a first frame of 1920x1080 against the initial 0x0 stores the new size, and the
        	// release is a no-op because no codec exists yet.
        	if(mWidth[slot] != width || mHeight[slot] != height) {
        		if(VERBOSE) Log.v(TAG, "DecoderDecode: slot="+ slot +" size="+ width +"x"+ height);
        		mWidth[slot] = width;
        		mHeight[slot] = height; 
        		DecoderRelease(slot);
        	}
        	
        	if(mDecoder[slot] == null)
        	{
        		// A codec is only started on an I-frame so that it begins from a decodable
        		// picture; P-frames arriving before that are refused and the slot stays without a
        		// codec.
        		if(isIFrame) {
        			mDecoder[slot] = MediaCodec.createDecoderByType(mMimeType[slot]);
        			if(VERBOSE) Log.v(TAG, "DecoderDecode: slot="+ slot +" new mDecoder["+ slot +"]="+ mDecoder[slot]);
        			
        			if(VERBOSE) Log.v(TAG, "DecoderDecode: slot="+ slot +" streamFormat="+ mMimeType[slot]);
        			MediaFormat decoderFormat = MediaFormat.createVideoFormat(mMimeType[slot], mWidth[slot], mHeight[slot]);
        			Log.v(TAG, "DecoderDecode: slot="+ slot +" decoderFormat="+ decoderFormat);
        			
        			Log.v(TAG, "DecoderDecode: slot="+ slot +" mSurface["+ slot +"]="+ mSurface[slot]);
        			mDecoder[slot].configure(decoderFormat, mSurface[slot], null, 0);
        			Log.v(TAG, "DecoderDecode: slot="+ slot +" mDecoder["+ slot +"].configure(); ...");
        			mDecoder[slot].start();
        			Log.v(TAG, "DecoderDecode: slot="+ slot +" mDecoder["+ slot +"].start(); ...");
        		}else {
        			Log.w(TAG, "DecoderDecode: slot="+ slot +" but not iFrame so return!!!");
        			return ERR_INIT_DECODER;
        		}
        	}
        	
       
        	// Indexes returned by dequeueInputBuffer below address this array, so it is fetched
        	// after the codec is started.
        	ByteBuffer[] decInputBuffers = mDecoder[slot].getInputBuffers();
        	byte[] my_bytes = new byte[length];
        	((Buffer) buf).position(0);
        	// Reads from absolute position 0 regardless of the buffer's current position, so buf
        	// must hold at least length bytes from its start.
        	buf.get(my_bytes, 0, length);
            if(isIFrame && hasSPSandPPS(my_bytes)) {
	 			// Assumes the layout prefix, SPS, prefix, PPS, then picture data. For example,
	 			// with length 100, a 10-byte SPS and a 4-byte PPS: v_len = 100 - 14 - 8 = 78 and
	 			// v_pos = 18 + 4 = 22, so mVideo is bytes 22 to 99, keeping the picture's own
	 			// start code.
	 			int v_len = length - (mSPS.length + prefix.length) - (mPPS.length + prefix.length);
	 			int v_pos = (mSPS.length + prefix.length + prefix.length) + mPPS.length;
	 			if (v_len <= 0) {
	 				Log.e(TAG, "Header Error! v_len="+ v_len);
	 				return ERR_HEADER;
	 			}
	 			mVideo = new byte[v_len]; 	           
	 			System.arraycopy(my_bytes, v_pos, mVideo, 0, v_len);

	            //pass SPS to decoder
					int decInputIndex = mDecoder[slot].dequeueInputBuffer(TIMEOUT_USEC);
					if (VERBOSE) Log.d(TAG, "000 mSPS decInputIndex = " + decInputIndex);
					// With no free input buffer the SPS is skipped, but decoding continues with
					// the PPS and the picture data.
					if(decInputIndex >= 0){
						((Buffer) decInputBuffers[decInputIndex]).clear();
						// The start code is put back because mSPS was stored without it; the
						// queued size is the buffer position after both puts.
						decInputBuffers[decInputIndex].put(prefix);
						decInputBuffers[decInputIndex].put(mSPS);
						mDecoder[slot].queueInputBuffer(decInputIndex, 0, decInputBuffers[decInputIndex].position(), timestamp(), 0); 
					}
					else{
						Log.e(TAG, "mSPS No buffer available !");
					} 
					
	  			    //pass PPS to decoder
					decInputIndex = mDecoder[slot].dequeueInputBuffer(TIMEOUT_USEC);
					if (VERBOSE) Log.d(TAG, "111 mPPS decInputIndex = " + decInputIndex);      	
					if(decInputIndex >= 0){				   
						((Buffer) decInputBuffers[decInputIndex]).clear();
						decInputBuffers[decInputIndex].put(prefix);
						decInputBuffers[decInputIndex].put(mPPS);
						mDecoder[slot].queueInputBuffer(decInputIndex, 0, decInputBuffers[decInputIndex].position(), timestamp(), 0); 
					}
					else{
						Log.e(TAG, "mPPS No buffer available !");
					}
            }
            else
            {
            	// Frames without both headers are queued whole, start codes included.
            	mVideo = my_bytes;
            }
            
            //pass data to decoder
			int decInputIndex = mDecoder[slot].dequeueInputBuffer(TIMEOUT_USEC);
      	    if (VERBOSE) Log.d(TAG, "222 mVideo decInputIndex = " + decInputIndex);
			if(decInputIndex >= 0){
				// The dequeued buffer is queued back empty so its index is returned to the codec
				// before the error return.
				if (mVideo.length > decInputBuffers[decInputIndex].capacity()) {
					if(VERBOSE) Log.e(TAG, "mVideo.length too big !"); 
					mDecoder[slot].queueInputBuffer(decInputIndex, 0, 0, timestamp(), 0);
					return ERR_BUFFER_LENGTH;
				}
				else {
					((Buffer) decInputBuffers[decInputIndex]).clear();
		        	decInputBuffers[decInputIndex].put(mVideo);
				}
				mDecoder[slot].queueInputBuffer(decInputIndex, 0, decInputBuffers[decInputIndex].position(), timestamp(), 0); 
			}
			else{
				Log.e(TAG, "Video["+ slot +"] data buffer inavailable! decInputIndex="+ decInputIndex);
				return ERR_BUFFER_VIDEO;
			}
          	    
			//pull back decoded frame(s)
			boolean isRender = false;
			boolean doRender = false;
			MediaCodec.BufferInfo decBufferInfo = new MediaCodec.BufferInfo();
			while(!isRender)
			{
			    int decOutputIndex = mDecoder[slot].dequeueOutputBuffer(decBufferInfo, TIMEOUT_USEC);
			    if (VERBOSE) Log.i(TAG, "decode decOutputIndex = " + decOutputIndex);
				if(decOutputIndex >= 0){
			        if (VERBOSE) Log.w(TAG, "Successfully decoded an image ! length="+decBufferInfo.size);
					// A zero-size output buffer is released without rendering.
					doRender = (decBufferInfo.size != 0);
					if (VERBOSE) Log.d(TAG, "mDecoder.releaseOutputBuffer(" + decOutputIndex + ") doRender=" + doRender);
					mDecoder[slot].releaseOutputBuffer(decOutputIndex, doRender);
			        // Only one output buffer is drained per call; any further decoded frames wait
			        // for later calls.
			        return 1;//means return successfully
				}
				else if (decOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (VERBOSE) Log.d(TAG,"MediaCodec.INFO_TRY_AGAIN_LATER no output available yet");
					// No output within the timeout still counts as success, because the method
					// falls through to return 1.
					isRender = true;
				}
				else if (decOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// keep waiting for an output buffer
				}
				else if (decOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// keep waiting for an output buffer
				}
				else {
					if(VERBOSE) Log.e(TAG,"decode() unknow error decOutputIndex=" + decOutputIndex +"");   			 
					isRender = true;
				}			
			} 
			if(VERBOSE) Log.d(TAG, "<<<<<<<<< slot="+ slot +" successfully decoded >>>>>>>>>");
			return 1;
        }
        catch(Exception e){ 
        	if(VERBOSE) Log.e(TAG, "<<EEE>> slot="+ slot +" failed to decode.");
        	e.printStackTrace();
        	// Dropping the codec forces a rebuild on the next I-frame, so P-frames are refused
        	// until then.
        	DecoderRelease(slot);
        }
        return 0;
    }
	
    
	/**
	 * Scans NAL units after a leading start code. For example, in 00 00 00 01 67 aa bb 00 00 00 01
	 * 68 cc 00 00 00 01 65 the first unit 67 aa bb has type 0x67 & 0x1F = 7 and becomes mSPS. The
	 * next unit, 68 cc, becomes mPPS, and the method returns true at that point.
	 */
	private boolean hasSPSandPPS(byte[] frame) {
	  		
            int length = frame.length;
            // Both are cleared on every call, so headers from an earlier frame never satisfy the
            // check.
            mSPS = null;
            mPPS = null;
           
            //Check the header of the frame for its type
            if(frame[0] == prefix[0] && frame[1] == prefix[1] && frame[2] == prefix[2] && frame[3] == prefix[3])
            {
                // pos1 marks the first byte after a start code, and pos2 searches for the next
                // start code, which ends the current unit.
                int pos1 = 4;
                int pos2 = 4;
                
                while(pos1 < length && pos2 < length)
                {
                    //Find next NALU
                	while(pos2+3 < length && (frame[pos2+0] != prefix[0] || frame[pos2+1] != prefix[1] || frame[pos2+2] != prefix[2] || frame[pos2+3] != prefix[3]))
                		pos2++;
                	
                    // When no further start code exists, the current unit runs to the end of the
                    // frame.
                    if(pos2+3 >= length) pos2 = length;
                    
                    //Check the NALU type of the packet;
                    if ((frame[pos1] & 0x1F) == 7) 
                    {
                        // Only type 7 counts as SPS; any other unit type is stored as mPPS, so a
                        // later non-SPS unit overwrites an earlier one until both are set.
                        mSPS = new byte[pos2-pos1];
                        System.arraycopy(frame, pos1, mSPS, 0, pos2-pos1);
                    }
                    else 
                    {
                        mPPS = new byte[pos2-pos1];
                        System.arraycopy(frame, pos1, mPPS, 0, pos2-pos1);
                    }
                    
                    //Advance to next NALU header
                    pos2 += prefix.length;
                    // Skips the four start-code bytes so pos1 lands on the next unit's header
                    // byte; past the end, the loop exits.
                    pos1 = pos2;
                    
                    //Check if SPS and PPS has already been initialised
                    if(mSPS != null && mPPS != null)
                    {
                        return true;
                    }
                }
            }
            
            // Reached when the scan runs off the frame or the frame lacks a leading start code;
            // true only if both units were found.
            return ((mSPS != null && mPPS != null) ? true : false);
            
	}
	    
    
    /**
     * Presentation time in microseconds from the monotonic clock, for example 5 000 000 000 ns
     * gives 5 000 000 µs.
     */
    private long timestamp() {
        return System.nanoTime() / 1000L;
    }
    
}
