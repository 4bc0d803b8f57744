/*
 * Wraps the native ffmpeg_jni decoder as a lazily created singleton. getInstance builds the one
 * instance and allocates its direct bitstream buffer. It also fills configuration fields from
 * PelmetraLib. The synchronized wrappers forward to native methods on that singleton and return
 * ERR_NULL if no instance exists. They treat 1 as success and log any other result.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.brimelin.homesysvideo.PelmetraLib;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class DecoderJNILib
{
	private static final String TAG = "K_DECODER";
	static 
	{
		// Runs at class initialization; if the library cannot be loaded, the class fails to
		// initialize and no method is usable.
		System.loadLibrary("ffmpeg_jni");
		
	}
	public int  nDecoderType;
	public int  nDecodeResult;
	public int  nImageWidthFromStream;
	public int  nImageHeightFromStream;
	public int  nOutImageWidth;
	public int  nOutImageHeight;
	/**
	 * Direct buffer, so native code can reach its memory without a Java-side copy; its capacity is
	 * set once in InitBuffer.
	 */
	public ByteBuffer bitstreamBuf;
	IntBuffer intbuffer;
	int tmpHeight;
	int tmpWidth;
	public int nPixelFormat, bPostProcess, bDebugSwitch, CPUCoreCount;
	public static final int AVC_STREAM_TYPE_H264_VIDEO = 8;
	public static final int AVC_STREAM_TYPE_H265_VIDEO = 12;
	public final int AVC_STREAM_TYPE_MPEG4_VIDEO = 1;
	public final int AVC_STREAM_TYPE_JPEG_VIDEO = 2;
	public final int AVC_STREAM_TYPE_ADPCM_AUDIO = 3;
	public final int AVC_STREAM_TYPE_MPEG4LIKE_VIDEO = 4;
	public final int AVC_STREAM_TYPE_EPSON_JPEG_VIDEO = 5;
	public final int AVC_STREAM_TYPE_ULAW_AUDIO = 6;
	public final int AVC_STREAM_TYPE_PCM_AUDIO = 7;
	public final int AVC_STREAM_TYPE_G723_AUDIO = 9;
	public final int AVC_STREAM_TYPE_PCM16_AUDIO = 10;
	public static final int AVC_STREAM_TYPE_PCM16_AUDIO_2 = 11;
	public final int AVC_RECORD_FRAME_MPEG4_I = 4097;
	public final int AVC_RECORD_FRAME_MPEG4_P = 4098;
	public String SavedFileName = "";
	/**
	 * Returned by the wrappers when the singleton has not been created.
	 */
	public static final int ERR_NULL = -888;
	
	private Bitmap bitmap;
	private static DecoderJNILib mDecoderLib = null;

	private DecoderJNILib()
	{
	}

	/**
	 * Locks on the class, so concurrent first calls create only one instance. The instance
	 * wrappers lock on the object instead.
	 */
	public synchronized static DecoderJNILib getInstance(Context ctx) 
	{
		Log.v(TAG, "DecoderJNILib.getInstance()");
        if (mDecoderLib == null)
        {
        	
        	mDecoderLib = new DecoderJNILib();
        	
        	mDecoderLib.InitBuffer();
            mDecoderLib.nPixelFormat = 4;
            mDecoderLib.bPostProcess = 16;
            // Debug switch and core count are read only at first creation; later changes in
            // PelmetraLib are not picked up.
            mDecoderLib.bDebugSwitch = PelmetraLib.showLibDebug();
			int icpuCnt=0;
			icpuCnt = PelmetraLib.getNumCores();
            mDecoderLib.CPUCoreCount = icpuCnt;
        	Log.d(TAG, "DecoderJNILib.InitBuffer() getInstance()");
        }

        return mDecoderLib;
    }

    public synchronized int  decoderInit(int chId, ByteBuffer pDecoderConfig)
    {
		// Wrappers call through the static singleton rather than this; they behave the same
		// because getInstance is the only way to get an instance.
		if (mDecoderLib == null)
			return ERR_NULL;

        int ret = mDecoderLib.DecoderInit(chId, pDecoderConfig);
        if (ret != 1)
        	Log.i(TAG, "decoderDeinit: chId=" + chId +" result: " + ret);
    	return ret;
    }

    public synchronized int  decoderDeinit(int chId)
    {
		if (mDecoderLib == null)
			return ERR_NULL;

        int ret = mDecoderLib.DecoderDeinit(chId);
        if (ret != 1)
            Log.w(TAG, "decoderDeinit: chId=" + chId +" result: " + ret);
    	return ret;
    }

    public synchronized int decoderDecode(int chId, ByteBuffer pPayLoad, int naluType)
    {
		if (mDecoderLib == null)
			return ERR_NULL;

        int ret = mDecoderLib.DecoderDecode(chId, pPayLoad, naluType);
        if (ret != 1)
            Log.w(TAG, "decoderDecode: chId=" + chId +" result: " + ret);
    	return ret;
    }    

    /**
     * Forwards all frame parameters unchanged to the native converter for the given slot.
     */
    public synchronized int converterWriteFrame(int jpg_slot, ByteBuffer src, int Width, int Height, int nColorFormat, int imageSize, int qFactor, int  bDeBorder)
    {
		if (mDecoderLib == null)
			return ERR_NULL;

        int ret = mDecoderLib.ConverterWriteFrame(jpg_slot, src, Width, Height, nColorFormat, imageSize, qFactor, bDeBorder);
        if (ret != 1)
            Log.w(TAG, "converterWriteFrame: Slot=" + jpg_slot +" result: " + ret);
    	return ret;
    }
    


	/**
	 * Called once from getInstance. The chosen capacity lasts for the process lifetime, and the
	 * memory sits outside the Java heap.
	 */
	private void InitBuffer() 
	{
		
		// a larger bitstream buffer when a large heap can be allocated
		if (PelmetraLib.CanAllocateLargeHeap())
			bitstreamBuf = ByteBuffer.allocateDirect(20155392);
		else
			bitstreamBuf = ByteBuffer.allocateDirect(8355840);
	}
		
     // ============== JNI call ==============


	public native int DecoderTest(String nIP);

	/**
	 * Native entry points return an int status; the wrappers above treat 1 as success.
	 */
	public native int DecoderInit(int chId, ByteBuffer pDecoderConfig);

	public native int DecoderDeinit(int chId);

	public native int DecoderDecode(int chId, ByteBuffer pPayLoad, int naluType);

	public native int DecoderSaveJpg(int jpg_slot, String jpg_filename, ByteBuffer jpgData);	

	public native int ConverterInit(int jpg_slot, ByteBuffer jpgData, int quality, int  globaldebug, int totalDecodedFrameCount, int totalEncodedFrameCount, int nPixelFormat, String jpg_filename);
	
	public native int ConverterWriteFrame(int jpg_slot, ByteBuffer src,  int Width, int Height, int nColorFormat, int imageSize, int qFactor, int bDeBorder);
	
	public native int ConverterEnd(int jpg_slot);
	
}
