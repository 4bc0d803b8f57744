package com.brimelin.homesysvideo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class LiveViewHdUI_Lib implements TypeDefine
{
    private LiveViewHd parent;
    private DeviceList mContext;
	private Matrix matrix = new Matrix();
	private boolean touchDownFlag = false;
	
    public void showPtzZoomMaxAnim(boolean IsFocus)
    {
        ivZoomMaxAnimation = (ImageView) findViewById(R.id.ivZoomMaxAnimation);

        int x = parent.HotPointX - scaleToDensity(30);
        int y = parent.HotPointY - scaleToDensity(30);

        // In focus mode y is measured from the top of ivAnim instead of from the parent.
        if (IsFocus)
            y = y - ((ImageView) findViewById(R.id.ivAnim)).getTop();

        setViewMargins(ivZoomMaxAnimation, x, y, 0, 0);

        //set animation once
        Message msg = zoomMaxHandler.obtainMessage(1);
        // Each step is removed before it is re-sent, so calling again restarts the sequence
        // instead of stacking it. Steps 1 to 6 then fire one second apart, and message 0 ends the
        // sequence at 6 s.
        zoomMaxHandler.removeMessages(1);
        zoomMaxHandler.sendEmptyMessage(1);

        //1
        msg = zoomMaxHandler.obtainMessage(2);
        zoomMaxHandler.removeMessages(2);
        zoomMaxHandler.sendMessageDelayed(msg, 1000);
        //2
        msg = zoomMaxHandler.obtainMessage(3);
        zoomMaxHandler.removeMessages(3);
        zoomMaxHandler.sendMessageDelayed(msg, 2000);
        //3
        msg = zoomMaxHandler.obtainMessage(4);
        zoomMaxHandler.removeMessages(4);
        zoomMaxHandler.sendMessageDelayed(msg, 3000);
        //4
        msg = zoomMaxHandler.obtainMessage(5);
        zoomMaxHandler.removeMessages(5);
        zoomMaxHandler.sendMessageDelayed(msg, 4000);
        //5
        msg = zoomMaxHandler.obtainMessage(6);
        zoomMaxHandler.removeMessages(6);
        zoomMaxHandler.sendMessageDelayed(msg, 5000);
        //end
        msg = zoomMaxHandler.obtainMessage(0);
        zoomMaxHandler.removeMessages(0);
        zoomMaxHandler.sendMessageDelayed(msg, 6000);
    }

	private ImageView ivZoomMaxAnimation;
    	
public void showHotPointAnimation()
    {
        final ImageView ivHotPoint = (ImageView) findViewById(R.id.ivHotPointFocus);
        ivHotPoint.setVisibility(View.VISIBLE);

        int x = parent.HotPointX - scaleToDensity(12);
        int y = parent.HotPointY - scaleToDensity(12);

        setViewMargins(ivHotPoint, x, y, 0, 0);

        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. Each call schedules its own hide after 2 s.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() { //hide hot point icon
            public void run() {
                ivHotPoint.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    private void waitforCloseHotPointFocus()
    {
        parent.HotPointX = parent.ScrollDownX;
        parent.HotPointY = parent.ScrollDownY;
        touchDownFlag = true;

        // The wait runs off the UI thread, and the handler carries the icon update back. Unlike
        // waitforCloseTouchDownFlag, touchDownFlag is left set here.
        new Thread(new Runnable() { //Show hot point icon after a short delay
            public void run() {
                try {
                    Thread.sleep(500);
                    showHotPointIconHandler.sendEmptyMessage(1);
                } catch (Exception e) {}
            }
        }).start();
    }

    private void waitforCloseTouchDownFlag()
    {
        parent.HotPointX = parent.ScrollDownX;
        parent.HotPointY = parent.ScrollDownY;
        touchDownFlag = true;

        new Thread(new Runnable() { //Clear touch down flag after a short delay
            public void run() {
                try {
                    Thread.sleep(500);
                    touchDownFlag = false;
                } catch (Exception e) {}
            }
        }).start();
    }

    public void SetPtzZoomMax()
    {
        // Each call starts its own thread with no cancellation, so repeated calls send repeated
        // commands.
        new Thread(new Runnable() { //Wait three seconds, then send zoom max command
            public void run() {
                try {
                    Thread.sleep(3000);
                    clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_MAX);
                } catch (Exception e) {}
            }
        }).start();
    }

    private void SetPtzZoomInMore(int Channel, boolean direction)
    {
        try {
            // Clearing the origin stops the ongoing gesture from being taken as a swipe or a tap.
            parent.ScrollDownX = 0; //clear user ScrollDownX

            if (parent.currentLiveOO.myPtzEPTZ[Channel]) { //For EPTZ Ch
                // An EPTZ channel toggles only when the state differs from the request: zoom in
                // when off, or zoom out when on. Otherwise it returns before the animation.
                if (direction && !parent.ePTZ_On || !direction && parent.ePTZ_On)
                    parent.SetEPTZ();
                else
                    return;
            } //End EPTZ Ch
            else {
                clickSetPtzCommand(direction ? PelmetraLib.PTZ_ZOOM_IN_MORE : PelmetraLib.PTZ_ZOOM_OUT_MORE);
            }

            showZoomInMore(direction); //set ZoomInIconAnimation
        } catch (Exception e) {
        }
    }

/**************************************************************************/
/*********************Special Touch for DVR*****************************/
/**************************************************************************/

    private boolean onTouchDvrDependent(View v, MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            int totalWidth = v.getWidth();
            int totalHeight = v.getHeight();

            int nowCH = 0;

            switch (parent.DvrDepCH)
            {
                // Channels are numbered row by row, as row * columns + column + 1. For example,
                // with 4x4 on an 800x600 view, touch (500, 400) gives cells 200x150; x > 400 and y
                // > 300 selects channel 11. The tests use strict >, so a touch exactly on a
                // boundary falls into the lower cell. Integer division gives the leftover pixels
                // to the last row or column.
                case 8017:
                    int offsetWidth = totalWidth / 2;
                    int offsetHeight = totalHeight / 2;

                    if (touchX > offsetWidth && touchY > offsetHeight)
                        nowCH = 4;
                    else if (touchX > offsetWidth)
                        nowCH = 2;
                    else if (touchY > offsetHeight)
                        nowCH = 3;
                    else
                        nowCH = 1;

                    break;

                case 8018:
                    offsetWidth = totalWidth / 3;
                    offsetHeight = totalHeight / 3;

                    if (touchX > offsetWidth * 2 && touchY > offsetHeight * 2)
                        nowCH = 9;
                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight)
                        nowCH = 6;
                    else if (touchX > offsetWidth * 2)
                        nowCH = 3;

                    else if (touchX > offsetWidth && touchY > offsetHeight * 2)
                        nowCH = 8;
                    else if (touchX > offsetWidth && touchY > offsetHeight)
                        nowCH = 5;
                    else if (touchX > offsetWidth)
                        nowCH = 2;

                    else if (touchY > offsetHeight * 2)
                        nowCH = 7;
                    else if (touchY > offsetHeight)
                        nowCH = 4;
                    else
                        nowCH = 1;

                    break;

                case 8019:
                    offsetWidth = totalWidth / 4;
                    offsetHeight = totalHeight / 4;

                    if (touchX > offsetWidth * 3 && touchY > offsetHeight * 3)
                        nowCH = 16;
                    else if (touchX > offsetWidth * 3 && touchY > offsetHeight * 2)
                        nowCH = 12;
                    else if (touchX > offsetWidth * 3 && touchY > offsetHeight)
                        nowCH = 8;
                    else if (touchX > offsetWidth * 3)
                        nowCH = 4;

                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight * 3)
                        nowCH = 15;
                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight * 2)
                        nowCH = 11;
                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight)
                        nowCH = 7;
                    else if (touchX > offsetWidth * 2)
                        nowCH = 3;

                    else if (touchX > offsetWidth && touchY > offsetHeight * 3)
                        nowCH = 14;
                    else if (touchX > offsetWidth && touchY > offsetHeight * 2)
                        nowCH = 10;
                    else if (touchX > offsetWidth && touchY > offsetHeight)
                        nowCH = 6;
                    else if (touchX > offsetWidth)
                        nowCH = 2;

                    else if (touchY > offsetHeight * 3)
                        nowCH = 13;
                    else if (touchY > offsetHeight * 2)
                        nowCH = 9;
                    else if (touchY > offsetHeight)
                        nowCH = 5;
                    else
                        nowCH = 1;

                    break;
            }

            //go to CH
            if (nowCH > 0 && nowCH <= parent.currentLiveOO.VideoChNum)
                parent.goDvrDepCutToSingleCh(nowCH);
            else
                LOG(TypeDefine.LL.W, "Touch Channel=" + nowCH);
        }

        // The event is always consumed, so every later event of the gesture still reaches this
        // view.
        return true;
    }
/**************************************************************************/
/*********************ImageView Control*****************************/
/**************************************************************************/


    public void minZoom()
    {
        // postScale multiplies onto whatever the matrix already holds, while the factor assumes
        // the bitmap at natural size. For example, a 1280x720 panel with a 640x480 bitmap gives
        // min(2, 1.5) = 1.5, so the image is shown at 960x720.
        float scale = Math.min((float) parent.PanelWidth / (float) parent.m_bmp.getWidth(), (float) parent.PanelHeight / (float) parent.m_bmp.getHeight()); //Scale to fit the screen
        matrix.postScale(scale, scale);
    }

    public void updateImageSize(int VideoCh, int Address)
    {
        ImageView image = getImageView(VideoCh, Address);
        initImageSize(image);
        checkZoom(true, image);
    }

    public void initImageSize(ImageView image)
    {
        if (parent.m_bmp == null)
            return;

        // Aspect-fit first, then checkZoom(false) stretches the result to fill the whole panel.
        minZoom();
        center(image);

        image.setImageMatrix(matrix);

        checkZoom(false, image);
    }

    public boolean CanDragImage()
    {
        if (parent.m_bmp == null)
            return false;

        boolean result = false;
        Matrix m = new Matrix();
        m.set(matrix);
        // The bitmap bounds are mapped through a copy of the matrix to get the on-screen size
        // without altering the matrix.
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);
        float width = rect.width();
        // Dragging is allowed only past 1.1x the panel width, e.g. more than 1100 px on a 1000 px
        // panel.
        if (width > parent.PanelWidth * 1.1f)
            result = true;

        return result;
    }

    public boolean IsZoomInMax()
    {
        if (parent.m_bmp == null)
            return false;

        boolean result = false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);
        float width = rect.width();
        // This counts as maximum zoom past 4x the panel width, although checkZoom(true) tolerates
        // up to 5x.
        if (width > parent.PanelWidth * 4f)
            result = true;

        return result;
    }

    public void checkZoom(boolean matchScreen, ImageView image)
    {
        if(parent.m_bmp == null)
			return;

        float scale = 1;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();

        if (matchScreen) {
            // With matchScreen, any width from 1x to 5x the panel is left alone. Only a narrower
            // or wider image is refit, keeping its aspect ratio.
            if (width >= parent.PanelWidth && width <= parent.PanelWidth * 5)
                return;
            else {
                scale = Math.min((float) parent.PanelWidth / (float) width, (float) parent.PanelHeight / (float) height); //Scale to fit the screen
                matrix.postScale(scale, scale);
            }
        } else {
            // Without matchScreen, X and Y are scaled separately so the image fills the panel
            // exactly. The aspect ratio is not kept.
            scale = (float) parent.PanelWidth / (float) width;
            float scaleY = (float) parent.PanelHeight / (float) height;
            matrix.postScale(scale, scaleY);
        }

        center(image);

        image.setImageMatrix(matrix);
    }

    public void center(ImageView image)
    {
        if (parent.m_bmp == null)
            return;

        float deltaX = 0;
        float deltaY = 0;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        // An axis smaller than the panel is centred, e.g. a height of 600 in a 720 panel shifts by
        // 60 minus top. An axis larger than the panel is pushed to close a gap at its leading or
        // trailing edge.
        if (height < parent.PanelHeight)
            deltaY = (parent.PanelHeight - height) / 2 - rect.top;
        else if (rect.top > 0 || height == parent.PanelHeight)
            deltaY = -rect.top;
        else if (rect.bottom < parent.PanelHeight)
            deltaY = image.getHeight() - rect.bottom;


        if (width < parent.PanelWidth)
            deltaX = (parent.PanelWidth - width) / 2 - rect.left;
        else if (rect.left > 0)
            deltaX = -rect.left;
        else if (rect.right < parent.PanelWidth)
            deltaX = parent.PanelWidth - rect.right;

        // Both offsets go into one translation so the mapped rectangle measured above stays valid
        // for both axes.
        matrix.postTranslate(deltaX, deltaY);
    }


    public float spacing(MotionEvent event)
    {
        // Needs at least two pointers in the event, since pointer index 1 is read.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event)
    {
        // Needs at least two pointers in the event; the midpoint is the mean of pointers 0 and 1.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
/**************************************************************************************************************/
/**************************************Touch event in single mode*******************************************/
/**************************************************************************************************************/

    public boolean touchSingleGridCutView(View v, MotionEvent event)
    {
        // Returning false leaves the event unconsumed, so a refused DOWN gets no further events in
        // this gesture.
        if (parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating) //no channel and IsAnimating --> no action
            return false;

        // Recording edit takes priority over audio edit, and both bypass swipe handling.
        if (parent.LiveRecEdit) //live recordering proc
            return LiveRecordOnTouch(v, event);
        else if (parent.AudioNvrCheckEdit) //settting NVR audio ch proc
            return NvrAudioCheckOnTouch(v, event);

        int action = event.getAction();

        switch (action) { //Screen switching method datumPoint for change channel

        case MotionEvent.ACTION_DOWN:
            // ACTION_DOWN has no break on purpose: it records the origin and falls into the
            // ACTION_MOVE swipe check, where delta_x is 0 for the down event itself. A touch at
            // exactly x = 0 records 0, which the checks below treat as "no origin".
            parent.ScrollDownX = (int) event.getX();
        case MotionEvent.ACTION_MOVE:
            if (parent.ScrollDownX > 0) {
                int scroll_limit_x = scaleToDensity(30); //30~50

                int delta_x = (int) event.getX() - parent.ScrollDownX;

                if (delta_x < -scroll_limit_x) //Swiped to the left
                    return parent.SingleGridSlideAnimation(25);
                else if (delta_x > scroll_limit_x) { //Swiped to the right
                    return parent.SingleGridSlideAnimation(24);
                }
            }

            break;
        case MotionEvent.ACTION_UP:

            // A tap cuts to a single channel only while the origin is still set. SetPtzZoomInMore
            // and the clear below both reset it to 0, which turns the next release into a no-op.
            if (parent.ScrollDownX > 0)
                parent.goNvrMultiCutToSingleCh(v);

            // The origin is cleared so a later MOVE without a fresh DOWN cannot reuse a stale
            // start point.
            parent.ScrollDownX = 0; //clear user ScrollDownX

            break;
        }

        return true;
    }

/**********************************************************************************************************************/	
/*******************************************Motion Edit and others*****************************************************/
/**************************************************************************************************************/

    private boolean LiveRecordOnTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) //Update only Action_UP
            return true;

        // HD_SINGLE_CH is non-zero here because the caller already checked it, so Address is at
        // least 0.
        int Address = parent.mLive.HD_SINGLE_CH - 1;

        try {
            int selectCH = getMultiCutModeCh(v, false);

            if (selectCH > 0)
                if (parent.bVLossNVR[selectCH - 1] || parent.bVCoverNVR[selectCH - 1] || parent.bNvrCutProgress[Address][selectCH - 1]) {

                Log.w("KKK", "bVLossNVR[" + (selectCH - 1) + "]=" + parent.bVLossNVR[selectCH - 1] + ", bVCoverNVR[" +
                        (selectCH - 1) + "]=" + parent.bVCoverNVR[selectCH - 1]);

                return true;
                }

            if (selectCH > parent.currentLiveOO.VideoChNum)
                return true;

            //////////////////////////////// set icon to check channel /////////////////////////////////
            if (!parent.currentLiveOO.IsCanLiveRecord[selectCH - 1]) {
                PelmetraLib.showToast(mContext, R.string.onlySupportH264);
                return true;
            }

            LiveRecordChSet(Address, v, selectCH - 1);
            //////////////////////////////// set icon to check channel /////////////////////////////////
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void LiveRecordChSet(int Address, View v, int VideoCh)
    {
        ImageView checkImg = getImageView(Address, getLiveRecordMask(v, false));

        if (checkImg == null)
            return;

        boolean ret = parent.toggleLiveRecordCh(VideoCh);
        // The icon shows the state returned by the toggle, not a state worked out here.
        checkImg.setImageResource(ret ? R.drawable.live_record_r : R.drawable.live_record);
    }

/*********************************Audio set of NVR*****************************/
    private boolean NvrAudioCheckOnTouch(View v, MotionEvent event)
    {
        int action = event.getAction();

        if (action != MotionEvent.ACTION_UP) //Update only Action_UP
            return true;

        int selectCH = getMultiCutModeCh(v, false);
        parent.setNvrAudioCh(selectCH);

        return true;
    }
/********************************Audio set of NVR*****************************/
}
