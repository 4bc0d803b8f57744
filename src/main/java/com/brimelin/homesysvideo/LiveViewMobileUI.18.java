package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class LiveViewMobileUI extends Activity implements TypeDefine {
    public Callback cb;

    public LiveOO o = new LiveOO();

    private boolean IsSetGestureZoomBitmapFlag;

    // Hardware Decode Feature
    public boolean HW_DECODE = false;
    public boolean HW_DECODE_ANIM = true;
    public int[] HwDecodeSlotEn;

    public Bitmap[] bmpHwDecodeSlotTmp;

    public boolean bPortrait = true;

    private int firstRotate;
    private int ScreenWidth;
    private int ScreenHeight;
    public boolean LIVE_RECORD_SUPPORT = true;
    boolean LiveRecEdit = false;
    boolean CareLiveRecord = false;
    boolean NvrDelChEdit;


    // NVR
    public boolean[] bVLossNVR;
    public boolean[] bVCoverNVR;
    public boolean bVCover;
    public boolean bVLoss;
    public Bitmap m_bmp;
    private Bitmap bmNvrBoxAdd;
    private Bitmap bmCover;
    public boolean LandScaleFitFlag;
    public boolean IsGestureZoomFlag;

    private boolean firstInitImageSize;
    private Matrix matrix;
    private ImageView ivMyLiveView;
    private ImageView ivGestureView;
    private ImageView ivGestureZoom;


    public boolean[] bNvrCutProgress;
    private DisplayMetrics dm;
    public boolean bSingleChProgress;
    public int[] LiveRec ;
    public int[] iNvrBoxMode;
    private Context mContext;

    /**
     * Draws one NVR slot into iv, where ch indexes the per-slot arrays and realch picks the
     * stream. Returns true when the slot shows a placeholder or a frame, false when iv is null, no
     * frame exists yet, or an exception is thrown.
     */
    private boolean DrawBitmapNvrCh(ImageView iv, int ch ,int realch , int LiveRecViewId) {
        if(iv == null) {
            return false;
        }
        try {
            // The cover placeholder takes precedence over every other state, including an empty
            // box slot.
            if (bVCoverNVR[ch]) {
                iv.setImageBitmap(bmCover);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            }
            // An empty box slot with a box mode above 0 gets no live frame; mode 1 shows the add
            // icon unless channel deletion is being edited.
            if (o.IsNvrBox && bVLossNVR[ch] && iNvrBoxMode[ch] > 0) {
                if (iNvrBoxMode[ch] == 1 && !NvrDelChEdit) {
                    iv.setImageBitmap(bmNvrBoxAdd);
                } else {
                    iv.setImageBitmap(null);
                }
                iv.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            }
            Bitmap bm = cb.getBitmapNVR(realch);
            if (bm != null) {
                // The first frame on a slot in mode 1 means its device was just added: the slot
                // leaves add mode and the next slot, if waiting in mode 2, becomes the new add
                // slot.
                if (o.IsNvrBox && iNvrBoxMode[ch] == 1) {
                    PelmetraLib.showToast(mContext, R.string.DevAddOk);
                    showWizardWebView(false);
                    iNvrBoxMode[ch] = 0;
                    if (ch < iNvrBoxMode.length - 1 && iNvrBoxMode[ch + 1] == 2) {
                        iNvrBoxMode[ch + 1] = 1;
                    }
                }
                iv.setImageBitmap(bm);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                if(bNvrCutProgress[ch]==true){
                    bNvrCutProgress[ch] = false;
                }

                if (LIVE_RECORD_SUPPORT) {
                    if (CareLiveRecord) {
                        if (LiveRecViewId > 0) {
                            ImageView iv_liverec = (ImageView) findViewById(LiveRecViewId);
                            iv_liverec.setVisibility(LiveRec[realch] > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                return true;
            } else {
                LOG(TypeDefine.LL.W, "wow BitmapNVR[" + realch + "] is null!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs an image-size setup that initImageSize deferred because no bitmap was there yet.
     */
    private void checkInitImageSize() {
        if (IsSetGestureZoomBitmapFlag) {
            IsSetGestureZoomBitmapFlag = false;
            initImageSize();
        }
    }

    /**
     * Fits the whole bitmap on screen, keeping its aspect ratio; e.g. a 1920x1080 frame on a
     * 1080x1920 screen scales by min(0.5625, 1.78) = 0.5625.
     */
    public void minZoom() {
        if (m_bmp == null) return;
        float minZoom = Math.min(
                (float) dm.widthPixels / m_bmp.getWidth(),
                (float) dm.heightPixels / m_bmp.getHeight());
        matrix.postScale(minZoom, minZoom);
    }

    private void initImageSize() {
        if (m_bmp == null) {
            IsSetGestureZoomBitmapFlag = true;
            return;
        }
        if (firstInitImageSize) {
            minZoom();
            center();
            ivGestureView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        if (!IsGestureZoomFlag) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);
        // Dragging only makes sense once the image is more than 10% wider than the screen.
        return rectf.width() > ScreenWidth * 1.1f;
    }

    public boolean CanZoomImage() {
        if (m_bmp == null) return false;

        if (bSingleChProgress) return false;
        if (o.IsDVR && !o.IsIndep) {
            if (cb.getCurrentCH() <= o.VideoChNum && !o.IsDVR_OSD
                    && (bVLoss || bVCover))
                return false;
        }
        if (o.IsNvrBox) {
            try {
                int currentCH = cb.getNewCurrentCH();
                // The current channel is 1-based, hence the -1 when indexing the slot arrays. Any
                // exception here is ignored and zooming stays allowed.
                if (currentCH <= o.VideoChNum && currentCH > 0 && bVLossNVR[currentCH - 1] && iNvrBoxMode[currentCH - 1] > 0)
                    return false;
            } catch (Exception e) {
            }
        }
        return true;
    }

    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);
        // Further zoom-in is reported as maxed once the image is over four times the screen width.
        return rectf.width() > ScreenWidth * 4;
    }

    public void checkZoom(boolean doZoomAnim) {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);

        float height = rectf.height();
        float width = rectf.width();

        // with zoom animation, a width already within range needs no correction
        if (doZoomAnim && width >= ScreenWidth && width <= ScreenWidth * 5) {
            return;
        }
        float scale;
        // Landscape fit stretches each axis on its own, so the aspect ratio is not kept.
        if (!doZoomAnim && !bPortrait && LandScaleFitFlag) {//landscape
            float scale2 = ScreenWidth / width;
            float scale3 = ScreenHeight / height;
            matrix.postScale(scale2, scale3);
        } else {
            float scale2 = ScreenWidth / width;
            float scale3 = ScreenHeight / height;
            // Uniform fit; e.g. a 2000x1000 image on a 1000x600 screen gets min(0.5, 0.6) = 0.5,
            // giving 1000x500.
            scale = Math.min(scale2, scale3);
            matrix.postScale(scale, scale);
        }
        center();
        ivGestureView.setImageMatrix(matrix);
        // Any fit correction also leaves gesture-zoom mode.
        if (IsGestureZoomFlag) showGestureZoomView(false);
    }

    public void showGestureZoomView(boolean show) {
        if (cb == null) return;
        cb.WaitForIFrame();

        if (show) {
            if (HW_DECODE) {
                HideAllSurfaceView();
            }

            // Without independent channels the first slot (1-based) is used.
            int currentCH = 1;
            if(o.IsIndep){
                currentCH =  cb.getNewCurrentCH(); // 1 base
            }
            // With hardware decode the surfaces are hidden, so the slot's stored bitmap stands in
            // for the live frame when one exists.
            if (HW_DECODE && HW_DECODE_ANIM && currentCH <= HwDecodeSlotEn.length && HwDecodeSlotEn[currentCH - 1] == 1 &&  bmpHwDecodeSlotTmp[currentCH-1] != null) {
                ivGestureView.setImageBitmap(bmpHwDecodeSlotTmp[currentCH-1]);
            } else {
                ivGestureView.setImageBitmap(m_bmp);
            }

        } else {
            if (HW_DECODE && cb != null) {
                cb.GestureZoomViewHidden();
                PutSurfaceView(false);
            }
        }
        IsGestureZoomFlag = show;
        ivGestureView.setVisibility(show?View.VISIBLE:View.GONE);
        ivMyLiveView.setVisibility(show?View.GONE:View.VISIBLE);
    }

    public void setGesturePanel(boolean open) {
        try {
            if (open) {
                initImageSize();
            } else {
                if (IsGestureZoomFlag) {
                    showGestureZoomView(false);
                }
            }
            ivGestureZoom.setVisibility(open ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LOG(TypeDefine.LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }

    public void center() {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);

        float height = rectf.height();
        float width = rectf.width();

        float deltaX = 0, deltaY = 0;

        // A side smaller than the screen is centered; a larger side is shifted only to close a gap
        // at an edge.
        if (height < ScreenHeight) {
            deltaY = (ScreenHeight - height) / 2 - rectf.top;
        } else if (rectf.top > 0) {
            deltaY = -rectf.top;
        } else if (rectf.bottom < ScreenHeight) {
            deltaY = ivGestureView.getHeight() - rectf.bottom;
        }

        if (width < ScreenWidth) {
            deltaX = (ScreenWidth - width) / 2 - rectf.left;
        } else if (rectf.left > 0) {
            deltaX = -rectf.left;
        } else if (rectf.right < ScreenWidth) {
            deltaX = ScreenWidth - rectf.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }


    /** 两点的距离 */
    public float spacing(MotionEvent event) {
        // Needs at least two pointers in the event, as in a pinch.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // -1 marks that no rotation has been seen yet.
        if (firstRotate == -1) {
            firstRotate = 1;
        }

        // Edit modes are closed before the layout changes orientation.
        if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
            if (LiveRecEdit) {
                LiveRecordBtnShow(false);
            }
        }
        if (NvrDelChEdit) {
            clickNvrDelCh();
        }
        // Refits the zoomed image to the new screen size, which also leaves gesture-zoom mode.
        if (IsGestureZoomFlag)
            checkZoom(false);

        screenOrientation();
    }


}
