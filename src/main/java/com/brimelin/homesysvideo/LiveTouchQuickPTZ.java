/*
 * Turns touch gestures on a live video view into pan, tilt and zoom commands that are sent to a
 * camera device over HTTP. OnTouch first runs a pinch and drag pass, where a pinch that widens or
 * narrows by more than 100 pixels fires one zoom callback. A second pass sorts a one-finger drag
 * by its angle into eight directions. dropPTZ swaps each direction for its opposite and updates
 * icons through QPtzCallback; 50 ms later a handler sends the move only while the finger is down
 * and the move has changed enough. SetPtzCmdTask builds a serial-write CGI URL in one of two byte
 * formats and re-sends stops. The touch path, the delayed handlers and the task callbacks all
 * share the same fields.
 */
package com.brimelin.homesysvideo;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LiveTouchQuickPTZ implements TypeDefine {
	/**
	 * Static, so every instance uses the callback from the most recent constructor call.
	 */
	public static QPtzCallback cb;
	private LiveOO o;
	/**
	 * A 1-based channel, refreshed on each touch; the task uses it to index myDvrDevType and to
	 * build the NVR redirect path.
	 */
	private int CurrentCH = 1;

	public LiveTouchQuickPTZ(LiveOO o, QPtzCallback cb) {
		this.o = o;
		// Divides the raw drag length in pixels when dragDistance is computed, so the same finger
		// travel gives a similar distance on screens of different density.
		this.deviceScale = PelmetraLib.scale;
		this.cb = cb;
	}

	private void LOG(TypeDefine.LL level, String Message) {
		PelmetraLib.LOG(level, "QPTZ", Message);
	}

	public void setLiveOO(LiveOO o) {
		this.o = o;
	}

	// Touch modes
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Each move rebuilds matrix from savedMatrix, the snapshot taken when the gesture began, so
	 * offsets and scales do not pile up between events.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// Current mode
	private int mode = NONE;
	// variables for drag/zoom
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1;

	/**
	 * Two passes: the first masks the action so multi-touch events are recognised and returns true
	 * early for a pinch; the second compares the raw action, so pointer events fall through to
	 * default and then return false.
	 */
	public boolean OnTouch(View v, MotionEvent me, int ch) {
		CurrentCH = ch;
		LOG(TypeDefine.LL.V, "--- OnTouch() CurrentCH="+CurrentCH);
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(me.getX(), me.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(me);
			// A spacing of 10 pixels or less is ignored, because a tiny oldDist would make the
			// newDist / oldDist scale jump.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, me);
				mode = ZOOM;
				// Clearing this makes the delayed send handler drop any pending move and keeps a
				// pinch from counting as a drag.
				touchDownFlag = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			// Resetting this lets the next pinch fire one zoom again.
			this.ZoomingFlag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// if primary touch drag
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// create the transformation in the matrix of points
				matrix.postTranslate(me.getX() - start.x, me.getY()
						- start.y);
			}
			// if secondary touch zoom
			else if (mode == ZOOM) {
				// pinch zooming
				float newDist = spacing(me);
				if (newDist > 10f) {
					// Once a zoom has fired, further moves in the same pinch return before the
					// matrix update, so each pinch gives at most one zoom callback.
					if (this.ZoomingFlag)
						return true;
					// Example: fingers going from 300 to 180 pixels apart differ by 120, which is
					// more than 100, so the gesture zooms out.
					if ((oldDist-newDist) > 100) {
						LOG(TypeDefine.LL.I, "ZOOM OUT !!!!!!!!!!!!!!! "+oldDist+" => "+newDist);
						dropPTZ(PTZ_ZOOM_OUT);
						touchZoomFlag = true;
						this.ZoomingFlag = true;
					} else if ((newDist-oldDist) > 100) {
						LOG(TypeDefine.LL.W, "ZOOM IN !!!!!!!!!!!!!!! "+oldDist+" => "+newDist);
						dropPTZ(PTZ_ZOOM_IN);
						touchZoomFlag = true;
						this.ZoomingFlag = true;
					}
					
					matrix.set(savedMatrix);
					// Example: 180 / 300 gives a scale of 0.6 about the midpoint saved at
					// pointer-down.
					float scale = (newDist / oldDist); // setting the scaling
					matrix.postScale(scale, scale, mid.x, mid.y); // call to change the matrix
					return true;
				}
			}
			break;
		}

		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// These coordinates are also passed to the touch-down and double-click animations.
				this.TouchX = (int)me.getX()-16;
				this.TouchY = (int)me.getY()-16;
				this.touchDownFlag = true;
				this.MustStopFlag = false;
				// counted for double-click detection
				click_count++;
				LOG(TypeDefine.LL.V, "DOWN >>> click count="+click_count);
				return true;
	
			case MotionEvent.ACTION_MOVE:
				newX = (int)me.getX()-12;
				newY = (int)me.getY()-12;
				int dx = newX - TouchX;
				int dy = newY - TouchY;
				double lengthX = (double) Math.sqrt(dx*dx + dy*dy);
				// dy / length is the sine of the drag angle, and asin gives -90..90 degrees,
				// negative for an upward drag because screen y grows downward; a zero length gives
				// NaN, which Math.round turns into 0.
				double lengthZ = dy / lengthX;
				int deg = 0;
				try {
					deg = Math.round((float) (Math.asin(lengthZ) / Math.PI * 180) );
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				// Example: a 60-pixel drag with a deviceScale of 3.0 gives 60 / 3.0 * 1.2 = 24,
				// just past the threshold of 22.
				dragDistance = (int)(lengthX / this.deviceScale*1.2);
				if (this.touchDownFlag && dragDistance > dragThreshold) {
					if (this.touchDownAnim == false) {
						this.setTouchDownAnim();
						this.touchDownAnim = true;
					}
					
					// Diagonals cover 24..66 degrees either way and horizontals cover -23..23;
					// anything else is vertical by the sign of deg. Example: dx=30, dy=-30 gives
					// -45 degrees, which is right-up.
					if ((dx<0) && (deg<-23 && deg>-67)) {
						dropPTZ(PTZ_MOVE_LEFT_UP);
					} else if ((dx>0) && (deg<-23 && deg>-67)) {
						dropPTZ(PTZ_MOVE_RIGHT_UP);
					} else if ((dx<0) && (deg>23 && deg<67)) {
						dropPTZ(PTZ_MOVE_LEFT_DOWN);
					} else if ((dx>0) && (deg>23 && deg<67)) {
						dropPTZ(PTZ_MOVE_RIGHT_DOWN);
					} else if (dx<0 && deg>=-23 && deg<=23) {
						dropPTZ(PTZ_MOVE_LEFT);
					} else if (dx>0 && deg>=-23 && deg<=23) {
						dropPTZ(PTZ_MOVE_RIGHT);
					} else if (deg<0) {
						dropPTZ(PTZ_MOVE_UP);
					} else {
						dropPTZ(PTZ_MOVE_DOWN);
					}
					// The move is sent 50 ms after dropPTZ, so the task reads this updated speed;
					// it is capped at 192, and getPtzCmdStr doubles it.
					this.speed = dragDistance - dragThreshold;
					if (this.speed > 192)
						this.speed = 192;
				}
				return true;
	
			default:
				LOG(TypeDefine.LL.I, "xxx me.getAction()="+me.getAction());
				break;
	
			case MotionEvent.ACTION_UP:
				LOG(TypeDefine.LL.I, "~ MotionEvent.ACTION_UP ~");
				this.touchDownFlag = false;
				// move_za is set to a dragDistance above the threshold once a move is sent, so a
				// positive value means the camera may be moving and needs a stop.
				if (this.move_za > 0) {
					dropPTZ(PTZ_STOP);
					this.move_za = 0;
				} else if (!touchZoomFlag) {
					this.cb._HidePtzIconAll();
				}
				
				// The double-click check runs only after a plain tap; a zoom or a drag that
				// started the animation clears the count instead.
				if (!touchZoomFlag && !this.touchDownAnim) {
					waitforDoubleClickCmd();
				} else {
					click_count = 0;
				}
				touchZoomFlag = false;
				this.touchDownAnim = false;
				break;
			}
		return false;
	}

	/**
	 * Sleeps on a background thread, then posts to the handler. With two taps, the first timer
	 * sees a count of 2 and resets it, so the second timer does nothing.
	 */
	private void waitforDoubleClickCmd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					checkIfDblClickHandler.sendEmptyMessage(0);
				} catch(Exception e) {
				}
			}
		}).start();
	}
	
	public boolean touchDownAnim = false;
	private boolean touchZoomFlag = false;
	private void setTouchDownAnim() {
		this.cb._SetQuickPtzTouchDownAnim(TouchX, TouchY);
	}
	
	private boolean MustStopFlag = false;
	private int TouchX = 0;
	private int newX = 0;
	private int TouchY = 0;
	private int newY = 0;
	private final int dragThreshold = 22;

	private boolean ZoomingFlag = false;
	private boolean touchDownFlag = false;
	/**
	 * Each of the eight moves becomes its opposite, while zoom and stop pass through as they are.
	 * Stop is sent at once, zooms only call back for animations, and moves are delayed through
	 * waitforSendCmd.
	 */
	private void dropPTZ(int mode) {
		int realMode = 0;
		switch (mode) {
		case PTZ_MOVE_LEFT:
			realMode = PTZ_MOVE_RIGHT;
			break;
		case PTZ_MOVE_RIGHT:
			realMode = PTZ_MOVE_LEFT;
			break;
		case PTZ_MOVE_UP:
			realMode = PTZ_MOVE_DOWN;
			break;
		case PTZ_MOVE_DOWN:
			realMode = PTZ_MOVE_UP;
			break;
		case PTZ_MOVE_LEFT_UP:
			realMode = PTZ_MOVE_RIGHT_DOWN;
			break;
		case PTZ_MOVE_RIGHT_UP:
			realMode = PTZ_MOVE_LEFT_DOWN;
			break;
		case PTZ_MOVE_LEFT_DOWN:
			realMode = PTZ_MOVE_RIGHT_UP;
			break;
		case PTZ_MOVE_RIGHT_DOWN:
			realMode = PTZ_MOVE_LEFT_UP;
			break;
		default:
			realMode = mode;
			break;
		}
		
		if (realMode == PTZ_STOP) {
			setPtzCommand(realMode);
			this.cb._HidePtzIconAll();
		} else if (realMode == PTZ_ZOOM_IN) {
			this.cb._SetQuickPtzZoomInMore();
		} else if (realMode == PTZ_ZOOM_OUT) {
			this.cb._SetQuickPtzZoomOutMore();
		} else {
			waitforSendCmd(realMode);
			
			// The icon ids are passed unchanged to _ShowPtzMoveIcon.
			int ptzIcon = realMode;
			switch(realMode) {
			case PTZ_MOVE_LEFT:
				ptzIcon = 24;
				break;
			case PTZ_MOVE_RIGHT:
				ptzIcon = 25;
				break;
			case PTZ_MOVE_UP:
				ptzIcon = 26;
				break;
			case PTZ_MOVE_DOWN:
				ptzIcon = 27;
				break;
			case PTZ_MOVE_LEFT_UP:
				ptzIcon = 20;
				break;
			case PTZ_MOVE_RIGHT_UP:
				ptzIcon = 21;
				break;
			case PTZ_MOVE_LEFT_DOWN:
				ptzIcon = 22;
				break;
			case PTZ_MOVE_RIGHT_DOWN:
				ptzIcon = 23;
				break;
			}
			
			this.cb._ShowPtzMoveIcon(ptzIcon);
		}
	}

	/**
	 * The command id travels in Message.what to checkIfSendCmdChHandler.
	 */
	private void waitforSendCmd(final int CmdId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
					checkIfSendCmdChHandler.sendEmptyMessage(CmdId);
				} catch(Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * A Handler built with no looper is bound to the looper of the thread that builds this object,
	 * so click_count is read there.
	 */
	private Handler checkIfDblClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (click_count > 0) {
				if (click_count > 1) {
					LOG(TypeDefine.LL.D, "double click>>>>>>>>>>>>>>>>>");
					cb._SetQuickPtzZoomMaxAnim(TouchX, TouchY);
				}
				click_count = 0;
			}
				
			super.handleMessage(msg);
		}
	};

	private Handler checkIfSendCmdChHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (touchDownFlag) {
				// A move is re-sent only when its direction changes or when dragDistance differs
				// from the last sent distance by more than 22. Example: last sent at 30, so 50 is
				// skipped and 53 is sent.
				if ((PrevAction!=msg.what) || (Math.abs(dragDistance-move_za) > dragThreshold)) {
					Log.i("GGG", "checkIfSendCmdChHandler => setPtzCommand("+msg.what+");");
					setPtzCommand(msg.what);
					move_za = dragDistance;
					PrevAction = msg.what;
				}		
			}
			
			super.handleMessage(msg);
		}
	};

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are measured; a third finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private int dragDistance = 0;
	private int move_za = 0;
	private int PrevAction = 0;

	private int click_count=0;

	private SetPtzCmdTask setPtzCmdTask;
	private double deviceScale = 3.0;
	private int speed = 1;
	/**
	 * A new non-stop command cancels a running task, with interruption, before it starts; a stop
	 * cancels nothing, so an earlier move task can still finish.
	 */
	private void setPtzCommand(int CmdId) {
		if (CmdId != PTZ_STOP) {
			if (setPtzCmdTask != null)
				if (setPtzCmdTask.getStatus() == AsyncTask.Status.RUNNING)
					setPtzCmdTask.cancel(true);
		}
		setPtzCmdTask = new SetPtzCmdTask();
		PelmetraLib.executeAsyncTask(setPtzCmdTask, new Integer[]{CmdId});
	}

	public static final int PTZ_MOVE_LEFT = 0;
	public static final int PTZ_MOVE_RIGHT = 1;
	public static final int PTZ_MOVE_UP = 2;
	public static final int PTZ_MOVE_DOWN = 3;
	public static final int PTZ_MOVE_LEFT_UP = 4;
	public static final int PTZ_MOVE_RIGHT_UP = 5;
	public static final int PTZ_MOVE_LEFT_DOWN = 6;
	public static final int PTZ_MOVE_RIGHT_DOWN = 7;
	public static final int PTZ_ZOOM_IN = 8;
	public static final int PTZ_ZOOM_OUT = 9;
	public static final int PTZ_STOP = 10;

	/**
	 * Indexed by the PTZ_* ids 0..10, so the table order must match those constants.
	 */
	private static final int[][] PTZ_CONTROL_COM = { { 0xBF }, // MOVE_LEFT = 0
			{ 0x7F }, // MOVE_RIGHT= 1
			{ 0xEF }, // MOVE_UP= 2
			{ 0xDF }, // MOVE_DOWN= 3
			{ 0xAF }, // MOVE_LEFT_UP= 4
			{ 0x6F }, // MOVE_RIGHT_UP= 5
			{ 0x9F }, // MOVE_LEFT_DOWN= 6
			{ 0x5F }, // MOVE_RIGHT_DOWN= 7
			{ 0xFE }, // ZOOM_IN= 8
			{ 0xFD }, // ZOOM_OUT= 9
			{ 0xFC } // PTZ_STOP= 10
	};

	private static final int[][] DCCS_PTZ_CONTROL_COM = { { 0x04 }, // MOVE_LEFT = 0
			{ 0x02 }, // MOVE_RIGHT= 1
			{ 0x08 }, // MOVE_UP= 2
			{ 0x10 }, // MOVE_DOWN= 3
			{ 0x0C }, // MOVE_LEFT_UP= 4
			{ 0x0A }, // MOVE_RIGHT_UP= 5
			{ 0x14 }, // MOVE_LEFT_DOWN= 6
			{ 0x12 }, // MOVE_RIGHT_DOWN= 7
			{ 0xFE }, // ZOOM_IN= 8
			{ 0xFD }, // ZOOM_OUT= 9
			{ 0x00 } // PTZ_STOP= 10
	};
	
	/**
	 * The frame is written as space-separated hex bytes, with each space encoded as %20 for the
	 * URL. P8 keeps only its low byte through getHexFF; example: command 0x04 at speed 10 gives
	 * 1+0+4+10+10 = 25, written as 19.
	 */
	private String getDccsPtzCmdStr(int CmdId) {
		int[] ciSendPtzComDCCS = DCCS_PTZ_CONTROL_COM[CmdId];
		// P8 is the checksum of bytes P3..P7
		int P3 = 0x01, P4 = 0x00, P5 = ciSendPtzComDCCS[0], P6 = speed, P7 = speed, P8 = P3 + P4 + P5 + P6 + P7;
		String uri;
		uri = "07 ";
		uri += "FF ";
		uri += "01 ";
		uri += "00 ";
		uri += getHexFF(P5) + " ";
		uri += getHexFF(P6) + " ";
		uri += getHexFF(P7) + " ";
		uri += getHexFF(P8) + " ";
		uri += "01 ";
		uri += "23 ";
		uri = uri.replace(" ", "%20");
		return uri;
	}
	
	private String getPtzCmdStr(int CmdId) {
		int[] ciSendPtzCom = PTZ_CONTROL_COM[CmdId];
		// Example: speed 100 doubles to 200, written as C8, and the maximum speed of 192 doubles
		// to 384, which is capped at FF.
		int P6 = ciSendPtzCom[0], P7 = (speed * 2 > 0xff ? 0xff : (speed * 2)), P8 = P7;
		String uri = "";
		uri += "07 ";
		uri += "D0 ";
		uri += "01 ";
		uri += "55 ";
		uri += "4A ";
		uri += getHexFF(P6) + " ";
		uri += getHexFF(P7) + " ";
		uri += getHexFF(P8) + " ";
		uri += "01 ";
		uri += "23 ";
		uri = uri.replace(" ", "%20");
		return uri;
	}

	/**
	 * Keeps the low byte and pads it to two uppercase hex digits; example: 5 gives 05, and 300 &
	 * 0xFF = 44 gives 2C.
	 */
	private String getHexFF(int value) {
		String str = Integer.toString(value & 0xFF, 16);
		str = str.toUpperCase(Locale.getDefault());
		if (str.length() < 2)
			str = "0" + str;
		return str;
	}

	/**
	 * Returns the response body for a 200 reply, and null for any other status or an IOException,
	 * which also sets ioFailed.
	 */
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int CmdId = 0;
		long tid = 0;
		boolean ioFailed = false;
		boolean isRetry = false;

		@Override
		protected String doInBackground(Integer... params) {
			CmdId = params[0];
			tid = System.currentTimeMillis();

			switch (CmdId) {
			case PTZ_MOVE_LEFT:
				LOG(TypeDefine.LL.V, "PTZ_MOVE_LEFT "+ speed);
				break;
			case PTZ_MOVE_RIGHT:
				LOG(TypeDefine.LL.V, "PTZ_MOVE_RIGHT "+ speed);
				break;
			case PTZ_MOVE_UP:
				LOG(TypeDefine.LL.D, "PTZ_MOVE_UP "+ speed);
				break;
			case PTZ_MOVE_DOWN:
				LOG(TypeDefine.LL.D, "PTZ_MOVE_DOWN "+ speed);
				break;
			case PTZ_MOVE_LEFT_UP:
				LOG(TypeDefine.LL.I, "PTZ_MOVE_LEFT_UP "+ speed);
				break;
			case PTZ_MOVE_RIGHT_UP:
				LOG(TypeDefine.LL.I, "PTZ_MOVE_RIGHT_UP "+ speed);
				break;
			case PTZ_MOVE_LEFT_DOWN:
				LOG(TypeDefine.LL.I, "PTZ_MOVE_LEFT_DOWN "+ speed);
				break;
			case PTZ_MOVE_RIGHT_DOWN:
				LOG(TypeDefine.LL.I, "PTZ_MOVE_RIGHT_DOWN "+ speed);
				break;
			case PTZ_ZOOM_IN:
				LOG(TypeDefine.LL.E, "PTZ_ZOOM_IN "+ speed);
				break;
			case PTZ_ZOOM_OUT:
				LOG(TypeDefine.LL.E, "PTZ_ZOOM_OUT "+ speed);
				break;
			case PTZ_STOP:
				LOG(TypeDefine.LL.W, "PTZ_STOP "+ speed);
				break;
			}

			try {
				boolean useDCCS = false;
				String uri = "http://" + o.URI
						+ "/cgi-bin/user/Serial.cgi?action=write";
				
				// The SLAVE format is used only for a DVR channel within 1..VideoChNum whose
				// myDvrDevType entry is DCCS, and never for zooms; every other case writes to
				// MASTER channel 1.
				if (o.IsDVR && CurrentCH > 0 && CurrentCH <= o.VideoChNum && o.myDvrDevType != null && o.myDvrDevType.length >= CurrentCH  
						&& o.myDvrDevType[CurrentCH-1] != null && o.myDvrDevType[CurrentCH-1].equals("DCCS")
						&& CmdId != PTZ_ZOOM_IN && CmdId != PTZ_ZOOM_OUT) {
					uri += "&device=SLAVE&channel=" + CurrentCH + "&data=" + getDccsPtzCmdStr(CmdId) + "&protocol=P-D";
					useDCCS = true;
				} else {
					uri += "&device=MASTER&channel=1&data=" + getPtzCmdStr(CmdId);
				}
				
				if (!useDCCS) {
					if (o.IsNVR || o.IsGoNvr) {
						uri += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
				}
						
				if (CmdId == PTZ_STOP)
					LOG(TypeDefine.LL.W, "SetPtzCmdTask cmdId="+ CmdId +" tid="+ tid +", uriAPI="+ uri);
				else {
					LOG(TypeDefine.LL.V, "SetPtzCmdTask o.IsGoNvr="+ o.IsGoNvr +", o.HighResolution="+ o.HighResolution);
					LOG(TypeDefine.LL.D, "SetPtzCmdTask cmdId="+ CmdId +" tid="+ tid +", uriAPI="+ uri);
				}
				HttpGet httpRequest = new HttpGet(uri);
				httpRequest.addHeader("Authorization", "Basic " + o.LoginAuth);
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(httpRequest);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						return strResult;
					}
				} finally {
					// Runs on both the success and the error path, after the body has been read.
					client.getConnectionManager().shutdown();
				}
			} catch (IOException e) {
				LOG(TypeDefine.LL.E, "SetPtzCmdTask cmdId="+ CmdId +" tid="+ tid +" error="+ e);
				ioFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (CmdId == PTZ_STOP)
				LOG(TypeDefine.LL.W, "SetPtzCmdTask["+ CmdId +"] tid="+ tid +" strResult="+ strResult);
			else
				LOG(TypeDefine.LL.D, "SetPtzCmdTask["+ CmdId +"] tid="+ tid +" strResult="+ strResult);
				
			if (CmdId == PTZ_STOP && strResult != null) {
				try {
					String _a[] = strResult.split("\n");
					// A reply whose first line is -58 sends the stop again; any other reply sets
					// MustStopFlag, which the next touch-down clears.
					if (_a.length >= 2 && _a[0].equals("-58")) {
						setPtzCommand(PTZ_STOP);
					} else {
						MustStopFlag = true;
					}
				} catch(Exception e) {
				}
			} else if (CmdId == PTZ_STOP && ioFailed && !isRetry && !touchDownFlag) {
				// Retried once only, so an unreachable device does not start an endless loop.
				setPtzCommand(PTZ_STOP);
				// After setPtzCommand, the field points to the new retry task, so this marks that
				// task and it will not retry again.
				setPtzCmdTask.isRetry = true;
			} else if (CmdId != PTZ_STOP && MustStopFlag) {
				// A move that finishes after a confirmed stop is followed by another stop.
				LOG(TypeDefine.LL.I, "after stop, so stop again!");
				setPtzCommand(PTZ_STOP);
			}
		}
	}

	/**
	 * UI hooks called from the touch path and the delayed handlers, on the thread that delivers
	 * touch events or the handlers' looper.
	 */
	public interface QPtzCallback {
		public void _HidePtzIconAll();
		public void _SetQuickPtzTouchDownAnim(int x, int y);
		public void _SetQuickPtzZoomMaxAnim(int x, int y);
		public void _ShowPtzMoveIcon(int ptzIcon);
		public void _SetQuickPtzZoomInMore();
		public void _SetQuickPtzZoomOutMore();
	}
}
