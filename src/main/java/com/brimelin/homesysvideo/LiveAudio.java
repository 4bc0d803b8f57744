/*
 * Plays PCM audio through a streaming AudioTrack fed by a ten-slot ring. playAudio stores each
 * buffer in the slot given by a write counter. A thread started by init checks the slot at its
 * read counter every 30 ms, writes it to the track and clears it. init must succeed before
 * playAudio queues anything, and release ends the loop and frees the track.
 */
package com.brimelin.homesysvideo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class LiveAudio {
    private static final String TAG = "LiveAudio";

	AudioTrack at;
	private static final int AUDIO_QUEUE_SIZE = 10;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private int[] dataLen = new int[AUDIO_QUEUE_SIZE];
	private int audio_index = 0;
	private int get_index = 0;
	private volatile boolean isPlaying = false;
	
	public boolean init() {
		try {
			// 8000 Hz 16-bit mono is 16000 bytes per second, so the 8000-byte track buffer holds
			// half a second.
			at = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
										AudioFormat.CHANNEL_CONFIGURATION_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										8000, AudioTrack.MODE_STREAM);
			
			if (at == null) {
				Log.d(TAG, "audio track is not initialised ");
				return false;
			}
			at.play();
			runAudio();
		} catch (RuntimeException e) {
			if (at != null) {
				at.release();
				at = null;
			}
			return false;
		}
		return true;
	}
	
	public boolean init(int sampleRateInHz, int bitsPerSample) {		
		// Any value other than 16 selects 8-bit encoding.
		int audioEncode = (bitsPerSample == 16)?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT;
		
		at = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								audioEncode, 8000, AudioTrack.MODE_STREAM);
		
		if (at == null) {
			Log.e(TAG, "audio track is not initialized ");
			return false;
		}

		try {
			at.play();
			runAudio();
		} catch (RuntimeException e) {
			e.printStackTrace();
			at.release();
			at = null;
			return false;
		}
		return true;
	}
	
	private void runAudio(){
		Log.v(TAG, "play()...");
		isPlaying = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.v(TAG, "runAudio() run()...");
					while (isPlaying) {
						try {
							// The read counter wraps over the ten slots, matching the write side.
							int pos = (get_index%AUDIO_QUEUE_SIZE);
							byte[] buf;
							int len;
							synchronized (LiveAudio.this) {
								buf = AudioData[pos];
								len = dataLen[pos];
							}
							// An empty slot leaves get_index unchanged, so the thread keeps
							// waiting on the same slot until playAudio fills it.
							if (buf != null) {
								at.write(buf, 0, len);
								// Clearing the slot marks it as played, so the same buffer is not
								// written twice when the counter wraps.
								AudioData[pos] = null;
								get_index++;
							}	
							Thread.sleep(30);
						} catch (InterruptedException e) {
						}
					}
					Log.v(TAG, "run()... close!");
				     } catch (Exception e) {
				    	 e.printStackTrace();
				     }
			}
		}).start();
	}
	
	public void playAudio(byte[] data_buf, int size) {
		if (at == null) {
			return;
		}

		try {
			// The slot is chosen by the write count alone. If the writer gets ten buffers ahead,
			// an unplayed slot is replaced.
			int pos = (audio_index%AUDIO_QUEUE_SIZE);
			synchronized (this) {
				AudioData[pos] = data_buf;
				dataLen[pos] = size;
			}
			audio_index++;		
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		if (at==null)
			return;
		
		try {
			// The flag is volatile, so the playback thread sees it and leaves its loop after the
			// current pass.
			isPlaying = false;
			
			at.stop();
			at.release();
			
			AudioData= null;
			dataLen= null;
		} catch (RuntimeException e) {
		}
		return;
	}
}
