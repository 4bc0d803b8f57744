/*
 * Streams microphone audio to a device over a raw HTTP socket as 8-bit u-law at 8 kHz mono. The
 * constructor builds the request and stores the calling screen. run() connects and checks the
 * reply for "0\nOK\n", then loops reading the microphone until stopMicRecord clears isRecording.
 * setMicSending chooses between sending live audio and sending a fixed mute buffer. When the
 * request fails, run() calls TurnOffMic on whichever screen PARENT_KEY selected.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class LiveMicrophone implements Runnable {
	private static String TAG = "LiveMicrophone";
	private int PARENT_KEY = 1;
	private final static int MOBILE = 1;
	private final static int MULTIPLE = 2;
	private final static int HDMODE = 3;
	/**
	 * The request line is built from CGI_STR, the per-device channel suffix and HTTP_HEADER, which
	 * starts with the spaces and protocol that end the request line.
	 */
	private static String CGI_STR = "Get /cgi-bin/supervisor/Audio.cgi?action=transmit&mode=mono&sample_bits=8&sample_rate=8000&two_way=full";
	private static final String HTTP_HEADER = "  HTTP/1.1\r\nAccept: */* \r\nAccept-Language: zh-tw\r\nAccept-Encoding: gzip, deflate\r\nUser-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\nConnection: Keep-Alive\r\n";
	private int myPort = 80;
	private String strLogin = "";
	private static boolean ShortSize = true;
	private LiveViewMobile parent;
	private LiveViewMultiDev parentMultiDve;
	private DeviceList parentHD;
	/**
	 * Volatile because another thread calls stopMicRecord or setMicSending while run() loops.
	 */
	private volatile boolean isRecording = true;
	private Socket socket;
	private DataInputStream dis;
	private DataOutputStream dos;
	private String myIP = "";

	private AcousticEchoCanceler acousticEchoCanceler;
	private static boolean IsSupportEchoCancel;

	private static final int sampleRateInHz = 8000;
	//bytes per socket write
	private static final int SHORT_SIZE = 1000;
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private volatile boolean isSending = false;
	private static String strNVR_MIC_CH = "&channel=";

	/**
	 * parentKey picks which context cast is stored. A key outside 1 to 3 stores none, so a failed
	 * connection then notifies no screen.
	 */
	public LiveMicrophone(int parentKey, Context context, String myIp, String loginInfoEncode, boolean isDummy, String strNvrMicCH) {

		Log.i(TAG, "Recorder() init....");
		PARENT_KEY = parentKey;
		switch(PARENT_KEY){
			case MOBILE:
				parent = (LiveViewMobile) context;
				break;
			case MULTIPLE:
				parentMultiDve = (LiveViewMultiDev) context;
				break;
			case HDMODE:
				parentHD = (DeviceList) context;
				break;
			default:
				break;
		}

		// "host:port" is split on the colon; without a colon, port 80 is used. A non-numeric port
		// makes parseInt throw here.
		if(myIp.indexOf(":") == -1){
			myIP = myIp;
			myPort = 80;
		}else{
			String[] tmp = myIp.split(":");
			myIP = tmp[0];
			myPort = Integer.parseInt(tmp[1],10);
		}

		ShortSize = true;
		// The blank line after the Basic authorization header ends the request headers.
		strLogin = CGI_STR + strNvrMicCH + HTTP_HEADER + "Authorization: Basic " + loginInfoEncode + "\r\n\r\n";

	}

	/**
	 * Opens the socket, sends strLogin, and busy-waits on available() until the buffer holds the
	 * header terminator. It returns all 2600 bytes as a string, including unused zero bytes, or
	 * null on IOException.
	 */
	private String socketConn(){
		try {
			socket = new Socket(myIP, myPort);
			socket.setKeepAlive(true);
			Log.d(TAG, "socketConn() socket = " + socket.getInetAddress() + ":" + socket.getPort());
			dis = new DataInputStream(socket.getInputStream());
			dos = new DataOutputStream(socket.getOutputStream());

			dos.write(strLogin.getBytes());
			String s = "";
			dos.flush();
			Log.d(TAG, "socketConn() login request sent");

			int bufLen = 2600;
			int readLen = 0;
			int len = 0;
			byte readData[] = new byte[bufLen];

			//read until the header end "\r\n\r\n" arrives
			while(isIncludePacketEndChar(readData, readLen)){
				Log.d(TAG, "socketConn() 000 len = " + len);

				while((len = dis.available()) == 0){
				}
				Log.d(TAG, "socketConn() 999 len = " + len);
				// Each read is capped at the remaining buffer space so readLen never exceeds 2600.
				if(len > bufLen - readLen) len = bufLen - readLen;
				int c = dis.read(readData, readLen, len);
				readLen += c;
			}
			Log.d(TAG, "socketConn() totalReadLen = " + readLen + ", readData=" + readData);
			// Each byte becomes one char, so the string length is always 2600. That keeps the
			// 90-character substring in run() in range.
			s = ByteToString(readData).toString();

			return s;
		} catch (IOException e) {
			Log.e(TAG, "socketConn() e=" + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void run() {
		Log.i(TAG, "run().......... ");
		isRecording = true;
		String s = socketConn();

		// A null reply from a failed connection is also treated as an error.
		if(isErr(s)){
			Log.e(TAG, "ERROR!! s=" + s);
			isRecording = false;
			closeSocket();

			switch(PARENT_KEY){
				case MOBILE:
					parent.TurnOffMic();
					break;
				case MULTIPLE:
					parentMultiDve.TurnOffMic();
					break;
				case HDMODE:
					parentHD.TurnOffMic();
					break;
				default:
					break;
			}

			return;
		}else{
			Log.v(TAG, "run() OK!! s=" + s.substring(0,90));
		}

		// The AudioRecord buffer and the read size both equal the platform minimum for 8 kHz mono
		// 16-bit PCM.
		int minSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		Log.i(TAG, "bufferSize=" + minSize);
		AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, minSize);
		byte[] buffer = new byte[minSize];
		// The mute source is PCM bytes that get converted like real audio. With ShortSize it is
		// half of minSize, so it encodes to minSize/4 u-law bytes.
		byte muteBuffer[] = (ShortSize)? new byte[minSize/2] : new byte[minSize];
		// Each FF FF pair decodes as -1 in Pcm16ToUlaw8 and encodes to 127.
		for(int i=0; i<muteBuffer.length; i++)
		{
			muteBuffer[i] = (byte)0xFF;
		}
		try {
			//开始录音 ，必须在try块中进行开启录音方法
			ar.startRecording();
			Log.i(TAG, "startRecording()");
		} catch (Exception e) {
			e.printStackTrace();
			ar.release();
			closeSocket();
			return;
		}

		//echo cancellation
		if(IsSupportEchoCancel){
			// The echo canceller is attached to this recorder's audio session.
			int audioSessionId = ar.getAudioSessionId();
			Log.i("AAA", "AudioSessionId = " + audioSessionId);
			initAEC(audioSessionId);
		}

		//循环读取麦克风数据
		while (isRecording) {
			// A negative return, which is an error code, ends the loop.
			int r = ar.read(buffer, 0, minSize);
			if (r >= 0) {
				try {

					if (isSending) {
						if(ShortSize) {
							// Odd trailing bytes are dropped. For example, r=3000 gives 1500 u-law
							// bytes, which are written as 1000 and then 500.
							int half = r / 2;
							byte[] audioBufData = new byte[half];
							byte[] ulawData = Pcm16ToUlaw8(buffer, half*2);
							for (int i = 0; i < half; i += SHORT_SIZE) {
								int sendLen = (half - i > SHORT_SIZE) ? SHORT_SIZE : (half - i);
								Log.d(TAG, "write ====> audioBufData " + i + " -> " + (i+sendLen));
								dos.write(ulawData, i, sendLen);
							}
						}else{
							dos.write(Pcm16ToUlaw8(buffer, r));
						}
					}else{
						Log.i(TAG, "Mute ==== > muteBuffer=" + muteBuffer.length + ", data=" + muteBuffer[3]);
						dos.write(Pcm16ToUlaw8(muteBuffer, muteBuffer.length));
					}

				} catch (SocketException se) {
					Log.e(TAG, "SocketException se=" + se.toString());
					se.printStackTrace();

					// After a socket error the socket is reopened with the same request and the
					// loop continues; the new reply is not checked.
					closeSocket();
					s = socketConn();
				} catch(Exception e){
					Log.e(TAG, "Exception e=" + e.toString());
					e.printStackTrace();
				}
			}else{
				break;
			}
		}
		// The finally block releases the recorder and closes the socket again even when stop or
		// flush throws.
		try {
			ar.stop();
			dos.flush();
			dos.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			ar.release();
			closeSocket();
		}
		Log.i(TAG, "Socket close()");
	}

	private void closeSocket() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the canceller at most once per instance, and only when the platform reports it as
	 * available.
	 */
	private void initAEC(int aid) {
		Log.i("AAA", "initAEC()...");
		Log.i("AAA", "AcousticEchoCanceler.isAvailable() = " + AcousticEchoCanceler.isAvailable());
		if (AcousticEchoCanceler.isAvailable()) {
			Log.i("AAA", "AcousticEchoCanceler.isAvailable()...");
			if(acousticEchoCanceler == null) {
				acousticEchoCanceler = AcousticEchoCanceler.create(aid);
				Log.i("AAA", "Create! acousticEchoCanceler = " + acousticEchoCanceler);
				if(acousticEchoCanceler!=null) {
					Log.i("AAA", "Create! OK!!!");
					acousticEchoCanceler.setEnabled(true);
					Log.i("AAA", "setEnabled(true)");

				}
			}
		}
	}

	public void stopMicRecord() {
		isRecording = false;
	}

	//是否需要发送录音.
	public void setMicSending(boolean cmd) {
		isSending = cmd;
	}

	/**
	 * Each little-endian byte pair becomes one u-law byte, so Size bytes give Size/2 output bytes.
	 */
	private byte[] Pcm16ToUlaw8( byte pcm16[], int Size ){

		byte ula[] = new byte[Size/2];
		int    ChunK_Size = Size-1;
		int    unl_Index=0;
		int tmp1,tmp2,tmp3,tmp4;

		for(int i=0; i<ChunK_Size; i+=2 )
		{
			tmp1 = pcm16[i+1];
			tmp2 = pcm16[i];

			if(tmp1 < 0) { tmp1 = (byte)(tmp1+256);
			}

			// A negative low byte is kept signed, and one is added to the high byte to compensate.
			// For example, bytes FF 00 give 1*256 + (-1) = 255.
			if(tmp2 < 0) { tmp2 = (byte)(tmp2+256); ++tmp1;
				tmp1 = (byte)tmp1; }

			tmp4 = tmp1*256;
			tmp4 = tmp4+tmp2;

			tmp3 = s16_to_ulaw(tmp4);
			ula[unl_Index++]=(byte)tmp3;
		}
		return(ula);
	}

	/**
	 * Bias 132 is added to the magnitude, which is clamped at 32767. The segment and the top four
	 * mantissa bits are packed, then XORed with 255 for non-negative samples or 127 for negative
	 * ones. For example, 0 becomes 132, segment 0, mantissa 0, so 0 ^ 255 gives 0xFF.
	 */
	byte s16_to_ulaw(int sample )
	{
		int sign,exponent,mantissa;

		/* Get the sample into sign-magnitude. */
		sign = ( sample < 0 ) ? 127 : 255;

		/* get magnitude */
		sample = ( sign == 127 ) ? (132-sample) : (sample+132);
		sample = ( 32767 < sample ) ? 32767 : sample;

		/* Convert from 16 bit linear to ulaw. */
		exponent  = (byte)val_seg(sample);
		mantissa  = (byte)((sample >> (exponent+3)) & 0x0F );
		sample    = (byte) ((exponent<<4) | mantissa);

		return(byte)(sample ^ sign);
	}

	/**
	 * Returns false once CR LF CR LF appears in the first len bytes. The header read loop
	 * therefore continues while this returns true.
	 */
	private boolean isIncludePacketEndChar(byte[] readByte, int len){
		for(int i=3; i<len; i++){
			if(readByte[i-3]==0x0d && readByte[i-2]==0x0a && readByte[i-1]==0x0d && readByte[i]==0x0a){
				return false;
			}
		}
		return true;
	}

	private StringBuffer ByteToString(byte[] data) {
		StringBuffer d = new StringBuffer();
		for(int i=0; i<data.length;i++) {
			d.append((char)data[i]);
		}
		return d;
	}

	/**
	 * The reply counts as success only when it contains "0\nOK\n".
	 */
	private boolean isErr(String status_code){
		//Normally line:0\nOK\n
		if(status_code == null || status_code.indexOf("0\nOK\n")==-1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns 0 to 7 from the bits of num>>7 by halving the search. For example, 32767>>7 = 255
	 * gives 4, then 2, then 1, for a result of 7.
	 */
	int val_seg(int num)
	{
		int ret = 0;

		num >>= 7;
		if( (num&0xF0) > 0 ){
			ret+=4;
			num >>= 4;
		}
		if( (num&0xC) > 0 ){
			ret+=2;
			num >>= 2;
		}
		if( (num&0x2) > 0 ) ret++;

		return ret;
	}

}
