package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine {
    public PlaybackHd mContext;
    public PlaybackHd_CgiBase mCgiBase;
    private PlaybackCgiPBLibController PBLibController;
    private LiveOO device;

    public static String StartTime;

    private RelativeLayout rlPlaybackHeader, rlPlaybackTimeStatusPortrait, rlPlaybackStatus, rlControllerSwitchContainer;
    private LinearLayout llPlaybackTimeStatusLandscape, llPbControllerContainer;
    private FrameLayout playbackContainerMultiChannel;

    private boolean portrait_mode;
    private boolean firstInitImageSize = false;
    private boolean OnLoadingLibFlag = false;
    private boolean VideoLoadingFlag = false;
    private boolean StartAnimationFlag = false;
    private int playbackContainerHeight, playbackContainerWidth;
    private int NVR_CUT_BASE = 4;
    private int NVR_CUT_PANEL = 41;
    private int VideoChannel;
    private int selectChID;
    private float scale;

    private static boolean LandScaleFitFlag = true;
    private static int MultiChannel_Col = 2;
    private static int MultiChannel_Row = 2;
    private boolean ForceReLayout = false;
    private boolean MustRemoveAllViews = false;
    private boolean keepPbStatus = false;
    private String PlayTime = "";

    private boolean isDeleteMode;
    private boolean isSelectAudioMode;
    private boolean isSingleChannel;
    private Bitmap m_bmp;
    private Matrix matrix;
    int screenWidth, screenHeight;
    private DisplayMetrics dm;

    private ImageView ivPlaybackView, ivPlaybackViewEmpty, ivVideoLoadingAnim, ivSwitchScale;

    private FrameLayout playbackContainerPortrait, playbackContainerLandscape;
    private FrameLayout playbackContainerSingleChannel, frSingleChannelAdd, frSingleChannelDelete;

    private FrameLayout playbackMultiChannel;
    private FrameLayout flMultiChEmptyContainer, flMultiChEmptyBoxes;

    private HashMap<Integer, chInfo> allChInfo;

    @SuppressLint("HandlerLeak")
    Handler poHandler;

    /**
     * id is also the key in allChInfo. setChInfo sets both weights to 1.
     */
    class chInfo {
        int id, xWeight, yWeight;
    }

    /**
     * A tiny convenience wrapper around {@code ViewGroup.removeView(View)} and
     * {@code ViewGroup.addView(View)} methods. <p> Typically, one would remove a view
     * from one view hierarchy to attach it to another. This class provides a
     * convenience for doing so.
     */
    public static class ViewGroupUtils {
        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        /**
         * Does nothing for a view that has no parent.
         */
        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) {
                parent.removeView(view);
            }
        }

        public static void replaceView(View current, View newView) {
            ViewGroup parent = getParent(current);
            if (parent == null) {
                return;
            }
            // The index is taken before removal so newView lands at the old position. newView is
            // detached first because addView needs a view that has no parent.
            final int index = parent.indexOfChild(current);
            removeView(current);
            removeView(newView);
            parent.addView(newView, index);
        }
    }

    /**
     * Order matters: edit mode is left, the mode flag is switched, the views are shown, and
     * loading restarts from PlayTime. The zoom-out runs only when leaving single-channel view.
     */
    private void backToMultiChannel() {
        if (mCgiBase.isEditVideo) {
            SetEditVideoEn();
        }

        boolean isPrevSingleCh = isSingleChannel;
        isSingleChannel = false;
        Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        ReStartLoadData(PlayTime, true);

        if (isPrevSingleCh == false) {
            return;
        }
        ImageView imgChPlayView = null;
        Log.d("BBB", "JJJ VideoChannel = " + VideoChannel);
        if (VideoChannel > 0) {
            imgChPlayView = findSubPlayView(VideoChannel);
        } else {
            imgChPlayView = (ImageView) playbackMultiChannel.findViewById(selectChID).findViewById(R.id.imgChPlayView);
        }

        try {
            // Copies the current single-channel frame into the grid cell so the zoom-out ends on
            // the same image. A missing cell or a non-bitmap drawable skips the copy silently.
            Bitmap bmap = ((BitmapDrawable) ivPlaybackView.getDrawable()).getBitmap();
            imgChPlayView.setImageBitmap(bmap);
        } catch (Exception e) {
        }

        try {
            final View originalView = (View) imgChPlayView.getParent();
            // Raised so the animated cell draws above its siblings.
            originalView.bringToFront();
            ZoomInOutAnimation zoomOutAnim = new ZoomInOutAnimation(playbackContainerSingleChannel, originalView);
            zoomOutAnim.setDuration(300);
            zoomOutAnim.setCallback(new AnimationCallback() {

                @Override
                public void onAnimationStart(Animation anim) {
                    StartAnimationFlag = true;
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    StartAnimationFlag = false;
                    // The full-size view is emptied only after the animation finishes, so it stays
                    // visible while zooming out.
                    ivPlaybackView.setImageBitmap(null);
                }
            });
            zoomOutAnim.animateFromDestination();
        } catch (Exception e) {
        }
    }

    /**
     * The first call fits and centers the image. Later calls only re-check the zoom. A null bitmap
     * does nothing.
     */
    private void initImageSize() {
        if (m_bmp == null) return;

        if (firstInitImageSize) {
            minZoom();
            center();
            ivPlaybackView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    /**
     * Dragging is allowed once the mapped width exceeds 110% of the view width. A 1000 px view
     * needs more than 1100 px.
     */
    public boolean CanDragImage() {
        if (m_bmp == null) return false;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        if (rect.width() > screenWidth * 1.1f)
            return true;
        else
            return false;
    }

    /**
     * The zoom limit is reached when the mapped width is over 4 times the view width.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        if (rect.width() > screenWidth * 4)
            return true;
        else
            return false;
    }

    public void checkZoom(boolean IsForceZoom) {
        if (m_bmp == null) return;

        // maintain scale ratio
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        int height = Math.round(rect.height());
        int width = Math.round(rect.width());
        // Unforced calls always refit. Forced calls refit only when the mapped width is below the
        // view width or above 5 times it. Uniform fit: a 1280x720 bitmap in a 1080x1920 view
        // scales by min(0.84375, 2.67) = 0.84375. Landscape fit stretches the current mapping to
        // fill both axes. For example, a 1000x500 mapped rect in a 2000x1200 view gets scaleX 2
        // and scaleY 2.4.
        if ((!IsForceZoom) || (width < screenWidth) || (width > screenWidth * 5)) {
            float scaleX, scaleY;
            if (portrait_mode || !LandScaleFitFlag) {
                matrix = new Matrix();
                float scale = Math.min((float) screenWidth / m_bmp.getWidth(), (float) screenHeight / m_bmp.getHeight());
                matrix.postScale(scale, scale);
            } else {
                scaleX = ((float) screenWidth / width);
                scaleY = ((float) screenHeight / height);
                matrix.postScale(scaleX, scaleY);
            }
            center();
            ivPlaybackView.setImageMatrix(matrix);
        }
    }

    /**
     * Centers an axis that is smaller than the view. Otherwise it shifts the image so no gap shows
     * at the near or far edge. For example, a 400 px tall image with top 50 in a 1000 px view gets
     * deltaY = 300 - 50 = 250.
     */
    public void center() {
        if (m_bmp == null) return;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        if (height < screenHeight) {
            deltaY = (screenHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < screenHeight) {
            deltaY = ivPlaybackView.getHeight() - rect.bottom;
        }

        if (width < screenWidth) {
            deltaX = (screenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < screenWidth) {
            deltaX = screenWidth - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Distance between the first two pointers of the event.
     *
     * @param event
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void SetPassAll(boolean set_flag) {
        // Does nothing until the controller exists.
        if(PBLibController == null) return;
        
        PBLibController.SetPassAll(set_flag);
    }

    /**
     * Moves the single-channel, multi-channel and empty-box containers and the loading animation
     * into the container for the current orientation. Each view is detached first because a view
     * can have only one parent.
     */
    private void getScreenOrientation() {
        Configuration mConfiguration = mContext.getResources().getConfiguration();  //获取设置的配置信息
        int ori = mConfiguration.orientation;
        if (mCgiBase.isEditVideo) {
            SetEditVideoEn();
        }

        portrait_mode = (ori == Configuration.ORIENTATION_PORTRAIT);
        if (portrait_mode) {
            LOG(TypeDefine.LL.V, "Changed to PORTRAIT");
            ivPlaybackViewEmpty.getLayoutParams().height = (int) (280 * scale);
            rlPlaybackHeader.setVisibility(View.VISIBLE);
            playbackContainerLandscape.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerPortrait.addView(playbackContainerSingleChannel);
            }
            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerPortrait.addView(playbackContainerMultiChannel);
            }
            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerPortrait.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                // Reattaching puts the single-channel container on top, so the add and delete
                // buttons are raised again.
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
            llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
            ivSwitchScale.setVisibility(View.GONE);

            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerPortrait.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            ShowLandPan(true);
            rlControllerSwitchContainer.setVisibility(View.GONE);
        } else {
            LOG(TypeDefine.LL.V, "Changed to LANDSCAPE");

            portrait_mode = false;
            ivPlaybackViewEmpty.getLayoutParams().height = dm.heightPixels;
            rlPlaybackHeader.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.GONE);
            playbackContainerLandscape.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }
            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerLandscape.addView(playbackContainerMultiChannel);
            }
            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerLandscape.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
            llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
            ivSwitchScale.setVisibility(View.VISIBLE);

            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerLandscape.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            if (isDeleteMode || isSelectAudioMode) {
                HideLandPan(false);
                rlControllerSwitchContainer.setVisibility(View.GONE);
            } else {
                if (OnLoadingLibFlag) {
                    llPbControllerContainer.setAlpha(0.85f);
                    rlPlaybackStatus.setAlpha(0.85f);
                } else {
                    HideLandPan(true);
                }
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }

        // For RTSP playback a rotation forces a full grid rebuild. The flags are set before
        // showMultiChannels so the next layout pass takes the rebuild path.
        if (device.IsSupportRtspPlayback) {
            ForceReLayout = true;
            MustRemoveAllViews = true;

            if (!isSingleChannel) {
                // The 6-channel split uses 2 columns by 3 rows in portrait and 3 by 2 in
                // landscape. Other bases keep the current column and row counts.
                if (NVR_CUT_BASE == 6) {  // 6x
                    MultiChannel_Col = portrait_mode ? 2 : 3;
                    MultiChannel_Row = portrait_mode ? 3 : 2;
                }

                setChInfo();
                showMultiChannels();
            }
        }

        if (VideoLoadingFlag) {
            showVideoLoading(false);
        } else {
            hideVideoLoading();
        }

        LOG(TypeDefine.LL.V, "getScreenOrientation() StartTime = " + StartTime);
        // After relayout, the time bar is scrolled back to StartTime.
        mCgiBase.setScrollToTime(PelmetraLib.getCalendar(StartTime));
    }

    /**
     * Message 2 is sent at once. A nonzero delay replaces any pending message 1 with one carrying
     * false. With a zero delay only message 2 is sent.
     */
    public void showPan(int showDelay) {
        poHandler.sendEmptyMessage(2);

        Message msg = poHandler.obtainMessage(1);
        if (showDelay != 0) {
            poHandler.removeMessages(1);
            msg.obj = false;
            poHandler.sendMessageDelayed(msg, showDelay);
        }
    }

    /**
     * A zero delay sends message 3 immediately and leaves pending ones. A nonzero delay sets
     * keepPbStatus and drops pending checks, so only the latest delayed check runs.
     */
    public void checkPlaySpeed(int checkDelay) {
        Message msg = poHandler.obtainMessage(3);
        if (checkDelay == 0) {
            poHandler.sendMessage(msg);
        } else {
            keepPbStatus = true;
            poHandler.removeMessages(3);
            poHandler.sendMessageDelayed(msg, checkDelay);
        }
    }

    /**
     * Fills allChInfo with the half-open id range [min, max) for the current base and panel. For
     * example, base 4 with panel 43 gives ids 8 to 11. Any other pair falls back to 0 to
     * NVR_CUT_BASE-1, so base 4 with panel 41 gives 0 to 3. The map is cleared first so ids from
     * an earlier panel do not remain.
     */
    private void setChInfo() {
        allChInfo.clear();
        int max = NVR_CUT_BASE;
        int min = 0;
        if ((NVR_CUT_BASE == 4) && (NVR_CUT_PANEL == 42)) {
            min = 4;
            max = 8;
        } else if ((NVR_CUT_BASE == 4) && (NVR_CUT_PANEL == 43)) {
            min = 8;
            max = 12;
        } else if ((NVR_CUT_BASE == 4) && (NVR_CUT_PANEL == 44)) {
            min = 12;
            max = 16;
        } else if ((NVR_CUT_BASE == 6) && (NVR_CUT_PANEL == 62)) {
            min = 6;
            max = 12;
        } else if ((NVR_CUT_BASE == 6) && (NVR_CUT_PANEL == 63)) {
            min = 12;
            max = 18;
        } else if ((NVR_CUT_BASE == 9) && (NVR_CUT_PANEL == 92)) {
            min = 9;
            max = 18;
        }

        for (int i = min; i < max; i++) {
            chInfo item = new chInfo();
            item.id = i;
            item.xWeight = 1;
            item.yWeight = 1;
            allChInfo.put(i, item);
        }
    }

    private void setMultiChListener() {
        ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // The view size drives all fit math, so every layout change refits the image.
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();
                checkZoom(false);
            }
        });

        playbackContainerPortrait = (FrameLayout) findViewById(R.id.flPlaybackViewPortrait);
        playbackContainerLandscape = (FrameLayout) findViewById(R.id.flPlaybackViewLandscape);
        playbackContainerSingleChannel = (FrameLayout) findViewById(R.id.flPlaybackViewSingleChContainer);
        playbackContainerMultiChannel = (FrameLayout) findViewById(R.id.flPlaybackViewMultiChContainer);
        flMultiChEmptyContainer = (FrameLayout) findViewById(R.id.flMultiChEmptyContainer);

        playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("BBB", "xxx playbackContainerMultiChannel.onLayoutChange... ColxRow = " + MultiChannel_Col + "x" + MultiChannel_Row);
                boolean portrait_mode;
                int h = playbackContainerMultiChannel.getHeight();
                int w = playbackContainerMultiChannel.getWidth();
                int padding[] = {
                        playbackContainerMultiChannel.getPaddingLeft(),
                        playbackContainerMultiChannel.getPaddingTop(),
                        playbackContainerMultiChannel.getPaddingRight(),
                        playbackContainerMultiChannel.getPaddingBottom()
                };
                Log.i("BBB", "xxx ForceReLayout = " + ForceReLayout + ", MustRemoveAllViews = " + MustRemoveAllViews);
                // Layout passes at an unchanged size are ignored unless ForceReLayout is set.
                // getScreenOrientation sets it so that a rotation rebuilds the grid even when the
                // container keeps the same width and height.
                if (!ForceReLayout &&
                        (h == playbackContainerHeight) &&
                        (w == playbackContainerWidth)) {
                    return;
                }

                playbackContainerHeight = h;
                playbackContainerWidth = w;
                // The grid is built on the first layout, while playbackMultiChannel is still null,
                // or when forced. Every other size change resizes the existing grid in place.
                if (ForceReLayout || (playbackMultiChannel == null)) {
                    if (ForceReLayout) {
                        // The flag is cleared before the rebuild, and the stored size is already
                        // updated. A later pass at the same size then returns early instead of
                        // adding another grid.
                        ForceReLayout = false;
                        if (MustRemoveAllViews) {
                            // Old children are dropped only when MustRemoveAllViews is set.
                            // Otherwise the new grid is added next to whatever the container
                            // already holds.
                            playbackContainerMultiChannel.removeAllViews();
                            MustRemoveAllViews = false;
                        }
                    }
                    // Cells use a 4:3 aspect. The last argument is true when the container is
                    // taller than it is wide.
                    playbackMultiChannel = getSplitChannelLayout(R.layout.device_pb_ch_item, w, h, (float) (4.0 / 3.0), padding, MultiChannel_Col, MultiChannel_Row, allChInfo, (h > w));
                    playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    flMultiChEmptyBoxes = getSplitChannelLayout(R.layout.device_pb_ch_item_empty, w, h, (float) (4.0 / 3.0), padding, MultiChannel_Col, MultiChannel_Row, allChInfo, (h > w));
                    flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    setListenOnMultiChannels();
                    showPlaybackByMode();
                } else {
                    // This local shadows the field. It is true for a container taller than wide,
                    // or whenever landscape fit is off.
                    portrait_mode = (h > w) || (!LandScaleFitFlag);
                    resetSplitChannelLayout(playbackMultiChannel, w, h, (float) (4.0 / 3.0), padding, MultiChannel_Col, MultiChannel_Row, allChInfo, portrait_mode);
                }
            }
        });
    }

}
