/*
 * Draws a horizontal time ruler whose centre line marks the time held in mCalendar, and lets the
 * user drag or fling it to change that time. Each onDraw derives the visible time window from
 * mCalendar, the width and the milliseconds-per-pixel ratio. It then fills the recorded segments
 * found in recordData under "yyyy/MM/dd" keys, shades any out-of-boundary area, draws ticks in the
 * style chosen by mTimeUnit, and draws the red centre line. Touch moves and scroller steps shift
 * mCalendar and report each change through onValueChange. A delayed handler message then clamps
 * and aligns the time and reports onValueChangeEnd once. Days missing from recordData are
 * requested from the listener through getDataByDate, at most once per day key until the data is
 * cleared.
 */
package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import com.brimelin.homesysvideo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "DefaultLocale", "Recycle", "SimpleDateFormat" })
public class PlaybackScalePanel extends View {
    // Receives the per-move updates, the single end-of-change call and the per-day data requests;
    // every call site checks it for null first.
    private OnValueChangeListener mListener;
    private static final String TAG = PlaybackScalePanel.class.getSimpleName();

    private static final boolean DEFAULT_BOUNDARY = false;
    // Boundary clamping is off by default, so minDate and maxDate stay null until
    // setBoundary(true) or setValueOfBoundary computes them.
    private boolean hasBoundary = DEFAULT_BOUNDARY;
    // Set by calulateDrawPosition during each draw when the centre time lies inside a recorded
    // segment; showDateTimeHandler reads it to pick the label colour.
    private boolean hasDataCurrentTime = false;
    // True from ACTION_DOWN until the change-over handler runs; while true, onDraw and adjustUnit
    // push the time label even when the label is set to fade out.
    private boolean isChangeFromInSide = false;

    private static final int UNITS_TEXT_SIZE = 12;

    // Zero show time means the label never gets a fade-out message and is refreshed on every draw.
    private static final int DEFAULT_SHOW_TIME = 0;

    private TextPaint textPaint;// 刻度文字画笔
    private Paint bgColorPaint;// 标尺全背景画笔
    private Paint dataColorPaint;// 标尺有数据区背景画笔

    private Paint disableColorPaint;// 标尺不可设定区背景画笔(在日期起始部份)
    private TextPaint dateAndTimePaint; // 日期时间显示标籤
    private Paint middlePaint;  //中间线画笔

    private Calendar mLeftCalendar;// 最左端时间所对应的Calendar
    private Calendar mRightCalendar;// 最右端时间所对应的Calendar


    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private int mMinVelocity;

    private float mHeight;
    private float mWidth;
    private float mDensity;
    // Derived in initOffSet as mTimeUnit / mDensity; with 36000 ms per dp at density 2 this gives
    // 18000 ms per pixel.
    private float mTimeSlotUnit; // 毫秒数与实际距离的比例(时间占用毫秒数/px)
    // Positive values move the time forward. changeMoveAndValue converts this value to
    // milliseconds and then resets it to zero.
    private float mMove;//手指移动距离
    private float mLastX;//前一次Touch的X坐标


    // Both bounds are only read when hasBoundary is true: for clamping, for drag resistance and
    // for the shaded areas.
    private Date minDate;//最小日期
    private Date maxDate;//最大日期
    private float lineTop;//刻度顶部高度（距离View自身）
    private float lineBottom;//刻度底部高度（距离View自身）

    private Calendar mCalendar;//中间线对应时间

    // Scratch value reused by every label draw to centre the text on its tick.
    private float textWidth = 0;


    public interface OnValueChangeListener {
        public void onValueChange(Calendar c);

        public void onValueChangeEnd(Calendar c);
        public void updateDateTimeRange();
        public void getDataByDate(int year, int month, int date);
    }

    private float middleLineWidth = 1;
    private String middleLineColor = "#FF0000";
    // Shared formatter whose output is the key for recordData and hadLoadData; date2DateStr uses
    // the same pattern, so keys and date labels agree.
    public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    // The tick switch in drawTimescale only recognises 36000, 7200, 86400, 518400 and 120;
    // adjustUnit only aligns for 7200 and 120.
    private int mTimeUnit = 36000;//时间单位(每dp对应的毫秒数)

    // Message codes for showDateTimeHandler; changeValueOverHandler also reuses SHOW as its only
    // message code.
    private static final int SHOW = 2;
    private static final int FADE_OUT = 1;

    // Milliseconds after which the time label is hidden; 0 keeps it visible and makes every redraw
    // update it.
    private int tvDateTimeShowTime = DEFAULT_SHOW_TIME;
    private int tvDateTimeTextSize = 16;
    private TextView tvDateTime; // 日期时间显示标籤
    private Handler showDateTimeHandler; // 显示日期时间的Handler
    // Runs the end-of-change step after a delay, so that many quick moves or fling frames produce
    // a single onValueChangeEnd.
    private Handler changeValueOverHandler; // 滑动结束回调的Handler

    private int colorToastTickHasData = getResources().getColor(R.color.pb_timeline_has_data);
    private int colorToastTickNoData = getResources().getColor(R.color.pb_timeline_no_data);

    // Recorded segments grouped by day key; a key present with any list counts as loaded, even
    // when the list is empty.
    private HashMap<String, List<PlaybackTVideoFile> > recordData = new HashMap<String, List<PlaybackTVideoFile> >();
    // Day keys already requested from the listener, so each redraw does not ask again for a day
    // whose data has not yet arrived.
    private HashMap<String, Boolean> hadLoadData = new HashMap<String, Boolean>();

    // Sets up the scroller, dp-scaled paints and the three calendars, then derives the pixel
    // ratio. The Handlers created here bind to the looper of the constructing thread.
    public PlaybackScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        Log.d(TAG, "mDensity = " + mDensity);
        // Stroke widths and text sizes are multiplied by density so they stay the same physical
        // size on every screen.
        middleLineWidth = (float) (mDensity * 1.05);
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        dataColorPaint = new Paint();
        dataColorPaint.setStrokeWidth(1 * mDensity);
        dataColorPaint.setColor(getResources().getColor(R.color.pb_timeline_has_data));

        bgColorPaint = new Paint();
        bgColorPaint.setStrokeWidth(1 * mDensity);
        bgColorPaint.setColor(getResources().getColor(R.color.pb_timeline_no_data));

        disableColorPaint = new Paint();
        disableColorPaint.setStrokeWidth(1 * mDensity);
        disableColorPaint.setColor(getResources().getColor(R.color.pb_timeline_over_range));

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(UNITS_TEXT_SIZE * mDensity);

        dateAndTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        dateAndTimePaint.setTextSize(16 * mDensity);
        dateAndTimePaint.setColor(Color.parseColor("#0080FF"));

        middlePaint = new Paint();
        middlePaint.setStrokeWidth(middleLineWidth);
        middlePaint.setColor(Color.parseColor(middleLineColor));

        mCalendar = Calendar.getInstance();
        mLeftCalendar = Calendar.getInstance();
        mRightCalendar = Calendar.getInstance();

        // Must run after mDensity is set, because the ms-per-pixel ratio divides by it.
        initOffSet(mTimeUnit);
        // hasBoundary is always false at this point, so this branch only matters if
        // DEFAULT_BOUNDARY is changed.
        if (this.hasBoundary) {
            setValueOfBoundary();
        }

        // End-of-change step: clamp into the bounds, align to the unit, leave touch mode and
        // notify once. Clamping must come first so that alignment and the notification see the
        // final time.
        changeValueOverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (hasBoundary) {
                    checkBoundaryValue();
                }

                adjustUnit();

                isChangeFromInSide = false;
                notifyChangeOver();
            }
        };
    }

    // Switches the ruler scale: stores the ms-per-dp unit, recomputes ms per pixel, drops any
    // pending drag distance and realigns the centre time. Callers must invalidate to redraw.
    public void initOffSet(int timeType) {
        mTimeUnit = timeType;
        mTimeSlotUnit = mTimeUnit / mDensity;
        mMove = 0;
        adjustUnit();
    }

    //========================================一些外部方法==================================================
    /**
     * 设定时间改变回调接口
     *
     */
    public void setValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }
    /**
     * 设定中间线对应的时间
     * 
     * @param tm 毫秒数
     */
    public void setCalendarTime(long tm) {
        // Jumps the centre line to an absolute time and resets the drag offset. Bounds are
        // recomputed around the new day, so the allowed range follows the time that was set.
        mCalendar.setTimeInMillis(tm);

        initOffSet(mTimeUnit);

        if (this.hasBoundary) {
            setValueOfBoundary();
        }

        invalidate();
    }
    /**
     * 设定刻度时间的可设定边界
     *
     * @param boundary
     */
    public void setBoundary(boolean boundary) {
        // Turning the boundary off leaves the old minDate and maxDate in place; they are ignored
        // because every use checks hasBoundary.
        this.hasBoundary = boundary;
        if (this.hasBoundary) {
            setValueOfBoundary();
        }
    }

    /**
     * 返回时间
     *
     * @return
     */
    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * 根据日期判断数据集是否有数据
     * @param date
     * @return
     */
    public boolean isSetRecordDataByDate(Date date){
        // Only checks whether the day key exists in recordData; it does not look at the segments
        // or whether the list is empty.
        String dateStr = sDateFormat.format(date);
        if(recordData != null && recordData.get(dateStr) != null){
            return true;
        }else{
            return false;
        }
    }


    /**
     * 判断当前时刻是否有视频数据
     * @return 当前时刻是否有视频数据
     */
    public boolean isCurrentTimeHasData(){
        // Searches only the segments stored under the centre time's own day key. Both segment ends
        // count as inside, the same rule calulateDrawPosition uses.
        List<PlaybackTVideoFile> listData = new ArrayList<PlaybackTVideoFile>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mCalendar.getTime());
        String dateStr = sDateFormat.format(calendar.getTime());
        if(recordData != null && recordData.get(dateStr) != null){
            listData.addAll(recordData.get(dateStr));
        }
        for (int i = 0; i < listData.size(); i++) {
            PlaybackTVideoFile myReplayRec = listData.get(i);
            Calendar startTime = myReplayRec.startTime;
            Calendar endTime = myReplayRec.endTime;

            long start = startTime.getTimeInMillis();
            long end = endTime.getTimeInMillis();
            long nowTime = mCalendar.getTimeInMillis();

            if(nowTime >= start && nowTime <= end){
                return true;
            }
        }

        return false;
    }

    /**
     * 设定时间数据
     * @param date
     * @param mTimeRec
     */
    public void setTimeData(Date date , List<PlaybackTVideoFile> mTimeRec) {
        // Replaces the segments stored for that day and triggers a redraw; the list is stored by
        // reference, not copied.
        String dateStr = sDateFormat.format(date);
        // recordData can become null through setAllRacordData(null), so both maps are recreated
        // together here.
        if(recordData == null){
            recordData = new HashMap<String, List<PlaybackTVideoFile>>();
            hadLoadData = new HashMap<String, Boolean>();
        }

        recordData.put(dateStr, mTimeRec);
        invalidate();
    }

    /**
     * 获取时间数据
     * @return
     */
    public HashMap<String, List<PlaybackTVideoFile>> getAllRacordData(){
        // Returns the live map, so changes made by the caller show up on the next draw.
        return recordData;
    }

    /**
     * 直接设置所有的数据
     * @param allRacordData
     */
    public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> allRacordData){
        // Swaps in a whole map but leaves hadLoadData untouched, so days already requested are not
        // requested again.
        this.recordData = allRacordData;
        invalidate();
    }

    /**
     * 清空数据
     */
    public void clearRacordData(){
        // hadLoadData is only cleared when recordData has entries. After a real clear, the next
        // draw requests every visible day again.
        if(recordData != null && recordData.size() > 0){
            recordData.clear();
            hadLoadData.clear();
        }

        invalidate();
    }

    /**
     * 设置时间显示的TextView
     * @param textView textView
     * @param showTextSize 字体大小
     * @param time 显示的毫秒数
     */
    public void setDateTimeTextView(TextView textView, int showTextSize, int time) {
        // Must be called before any label can appear, because showDateTime uses the handler
        // created here and drawTimeText checks tvDateTime first.
        this.tvDateTime = textView;
        this.tvDateTimeTextSize = showTextSize;
        this.tvDateTimeShowTime = time;

        // The handler is created once; later calls only change the target view, text size and show
        // time that it reads.
        if (this.showDateTimeHandler == null) {
            showDateTimeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (tvDateTime == null) {
                        return;
                    }

                    switch (msg.what) {
                        case SHOW:
                            String str = (String) msg.obj;
                            tvDateTime.setText(str);
                            tvDateTime.setTextSize(tvDateTimeTextSize);
                            // The colour shows whether the centre time is inside a recording,
                            // based on the flag from the most recent draw.
                            if(hasDataCurrentTime){
                                tvDateTime.setTextColor(colorToastTickHasData);
                                tvDateTime.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                            }else{
                                tvDateTime.setTextColor(colorToastTickNoData);
                                tvDateTime.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                            }
                            if (!tvDateTime.isShown()) {
                                tvDateTime.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Sent by showDateTime after the configured delay; each new label cancels
                        // the pending fade, so steady updates keep the label visible.
                        case FADE_OUT:
                            tvDateTime.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }

                }
            };
        }
    }

    //===========================================业务==================================================
    /**
     * 刷新时间单位
     * @param type
     */
    public void updateTimeUnit(int type){
        // Skips the work when the unit is unchanged, because initOffSet would otherwise also reset
        // the drag offset and realign the time.
        if(type != mTimeUnit){
            initOffSet(type);
            invalidate();
        }
    }

    /**
     * 设定刻度时间边界默认值
     */
    public void setValueOfBoundary() {
        // Default range covers the whole current day. For a centre time of 14:25 the range is
        // 00:00:00 of that day to 23:59:59 of the same day.
        setBoundaryOfDay(0, 1);
    }

    /**
     * 设定刻度时间的可设定边界
     * 
     * @param hourBefore
     * @param hourAfter
     */
    public void setBoundaryOfHour(int hourBefore, int hourAfter) {
        // Negative arguments leave the previous bounds unchanged. Example: centre 14:25 with (1,
        // 2) gives a minimum of 13:00:00 and a maximum of 15:59:59.
        if (hourBefore < 0 || hourAfter < 0) {
            return;
        }

        Calendar boundaryCalendar = Calendar.getInstance();
        boundaryCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
                mCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
        boundaryCalendar.add(Calendar.HOUR_OF_DAY, -hourBefore);
        minDate = boundaryCalendar.getTime();

        boundaryCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
                mCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
        boundaryCalendar.add(Calendar.HOUR_OF_DAY, hourAfter);
        // Subtracting one second makes the upper bound inclusive and keeps it inside the last
        // hour, not on the start of the next one.
        boundaryCalendar.add(Calendar.SECOND, -1);

        maxDate = boundaryCalendar.getTime();
    }

    /**
     * 设定刻度时间的可设定边界
     * 
     * @param dateBefore
     * @param dateAfter
     */
    public void setBoundaryOfDay(int dateBefore, int dateAfter) {
        // Works like setBoundaryOfHour with whole days from midnight: (0, 1) runs from today's
        // 00:00:00 to today's 23:59:59, and (1, 1) starts at yesterday's midnight.
        if (dateBefore < 0 || dateAfter < 0) {
            return;
        }

        Calendar boundaryCalendar = Calendar.getInstance();
        boundaryCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
                0, 0, 0);
        boundaryCalendar.add(Calendar.DATE, -dateBefore);
        minDate = boundaryCalendar.getTime();

        boundaryCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
                0, 0, 0);
        boundaryCalendar.add(Calendar.DATE, dateAfter);
        boundaryCalendar.add(Calendar.SECOND, -1);

        maxDate = boundaryCalendar.getTime();
    }

    /**
     * 检查设定的刻度是否超过边界值
     */
    private void checkBoundaryValue() {
        // Snaps the centre time onto the nearer violated bound and redraws only if it was outside;
        // times inside the range return without a redraw.
        if (mCalendar.getTimeInMillis() > maxDate.getTime()) {
            mCalendar.setTime(maxDate);
        } else if (mCalendar.getTimeInMillis() < minDate.getTime()) {
            mCalendar.setTime(minDate);
        } else {
            return;
        }

        postInvalidate();
    }

    /**
     * 设定刻度线范围
     */
    private void setDrawTimeRange() {
        // Half the view width converted to milliseconds on each side. At 1080 px and 18000 ms per
        // pixel this is 540 × 18000 = 9,720,000 ms, about 2.7 hours each way.
        long calc = mCalendar.getTimeInMillis();
        long leftTime = calc - (long) (mWidth / 2 * mTimeSlotUnit);
        mLeftCalendar.setTimeInMillis(leftTime);
        long rightTime = calc + (long) (mWidth / 2 * mTimeSlotUnit);
        mRightCalendar.setTimeInMillis(rightTime);
    }

    /**
     * 按时间单位对齐当前时间，有偏差时进行刷新
     */
    private void adjustUnit() {
        // Unit 120 truncates the centre time to a whole second, for example 10:00:05.730 becomes
        // 10:00:05.000. Unit 7200 only measures the offset within the minute and does not change
        // the time.
        long calc = mCalendar.getTimeInMillis();
        int max = 0;
        switch (mTimeUnit) {
            case 7200:
                max = (int) (calc % (60 * 1000));
                break;
            case 120:
                max = (int) (calc % (1000));
                mCalendar.add(Calendar.MILLISECOND, -max);
                break;
        }

        // A non-zero remainder triggers a redraw, and the label is refreshed when the change came
        // from touch or the label is persistent.
        if (max != 0) {
            postInvalidate();
            if (isChangeFromInSide || tvDateTimeShowTime == 0) {
                drawTimeText();
            }
        }
    }

    //==========================================绘制事件========================================================
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Size is cached here and used by every position calculation, so drawing depends on a
        // layout pass having already run.
        mWidth = getWidth();
        mHeight = getHeight();
        lineBottom = mHeight - getPaddingBottom();
        // The ruler band starts 5 dp below the top; the centre line and its cap use the space
        // above it.
        lineTop = 0 + 5 * mDensity;

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The visible window must be recomputed before drawing, because the segment clipping and
        // the days to load are based on it.
        setDrawTimeRange();

        drawScaleLine(canvas);
        drawMiddleLine(canvas);
        // Placed after drawScaleLine so that hasDataCurrentTime matches this frame when the label
        // colour is chosen.
        if (isChangeFromInSide || tvDateTimeShowTime == 0) {
            drawTimeText();
        }
    }

    /**
     * 绘制标尺线
     *
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        // Layering order is background, recorded segments, boundary shade, then ticks, so ticks
        // stay visible on top of the fills.
        canvas.save();

        drawBackground(canvas);
        List<PlaybackTVideoFile> listData = new ArrayList<PlaybackTVideoFile>();
        // Day offsets of the window edges from the centre day; a window from 2.7 h before to 2.7 h
        // after gives -1 and 1, so three day keys are checked.
        int startDays = daysOfTwo(mLeftCalendar,mCalendar);
        int endDays = daysOfTwo(mRightCalendar,mCalendar);
        // Each day key either adds its segments to the combined list or, if unseen, is requested
        // once from the listener.
        for(int dayIndex = startDays; dayIndex <= endDays; dayIndex ++){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mCalendar.getTime());
            calendar.add(Calendar.DATE, dayIndex);
            String dateStr = sDateFormat.format(calendar.getTime());
            if(recordData != null && recordData.get(dateStr) != null){
                listData.addAll(recordData.get(dateStr));
            }else if(mListener != null && hadLoadData != null && hadLoadData.get(dateStr) == null){
                hadLoadData.put(dateStr, true);
                // Calendar months are zero-based, so one is added to give the listener a 1 to 12
                // month.
                mListener.getDataByDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE));
            }

        }
        // Reset here so that a frame with no segments shows the no-data colour.
        hasDataCurrentTime = false;
        if (!listData.isEmpty()) {
            calulateDrawPosition(canvas,listData);
        }
        if(hasBoundary){
            drawBoundary(canvas);
        }
        drawTimescale(canvas);
        canvas.restore();
    };

    /**
     * 计算绘制位置 绘制背景
     *
     */
    private void calulateDrawPosition(Canvas canvas, List<PlaybackTVideoFile> listData){
        // Clips each segment to the visible window before converting it to pixels. Segments lying
        // completely outside the window match no branch and are skipped.
        hasDataCurrentTime = false;
        long nowTime = mCalendar.getTimeInMillis();
        long leftCanvasTime = mLeftCalendar.getTimeInMillis();
        long rightCanvasTime = mRightCalendar.getTimeInMillis();

        for (int i = 0; i < listData.size(); i++) {
            PlaybackTVideoFile myReplayRec = listData.get(i);
            Calendar startTime = myReplayRec.startTime;
            Calendar endTime = myReplayRec.endTime;

            long start = startTime.getTimeInMillis();
            long end = endTime.getTimeInMillis();

            //判断当前时间是否有视频数据(录像)
            if(!hasDataCurrentTime && nowTime >= start && nowTime<= end){
                hasDataCurrentTime = true;
            }

            // The segment starts inside the window; its end is kept if it ends before the right
            // edge, otherwise it is cut at the right edge.
            if(start >= leftCanvasTime && start <= rightCanvasTime){
                if(end < rightCanvasTime){
                    drawBgColor(canvas, startTime, endTime, i, listData);
                }else{
                    drawBgColor(canvas, startTime, mRightCalendar, i, listData);
                }
            }else if(end >= leftCanvasTime && end <= rightCanvasTime){
                drawBgColor(canvas, mLeftCalendar, endTime, i, listData);
            }else if(start < leftCanvasTime && end > rightCanvasTime){
                drawBgColor(canvas, mLeftCalendar, mRightCalendar, i, listData);
            }
        }
    }

    /**
     * 绘制起始位置
     *
     * @param beginCalendar
     * @param endCalendar
     * @param index
     */
    private void drawBgColor(Canvas canvas, Calendar beginCalendar, Calendar endCalendar, int index, List<PlaybackTVideoFile> listData) {
        // Index and list are not used; only the two clipped times decide the rectangle.
        float startX = this.getPositionByTime(beginCalendar);
        float endX = this.getPositionByTime(endCalendar);
        drawBgColorRect(startX, lineTop, endX, lineBottom, canvas);
    }

    /**
     * 绘制视频数据(录像)
     *
     * @param left
     * @param top
     */
    private void drawBgColorRect(float left, float top, float right, float bottom, Canvas canvas) {
        canvas.drawRect(left, top, right, bottom, dataColorPaint);
    }

    /**
     * 由目标时间相对于中点时间的偏移，计算出所在界面横向坐标
     *
     * @param t
     * @return
     */
    public float getPositionByTime(Calendar t) {
        // x = width/2 − (centre − t) / msPerPixel. At 18000 ms per pixel and width 1080, a time
        // one hour earlier gives 540 − 3,600,000/18000 = 340.
        long span = mCalendar.getTimeInMillis() - t.getTimeInMillis();
        return mWidth / 2 - span / mTimeSlotUnit;
    }

    /**
     * 由界面横向坐标相对于中间线的偏移，计算出x点对应的时间
     */
    public Calendar getTimeByPosition(int x) {
        // Inverse of getPositionByTime: x = 740 on a 1080 px view at 18000 ms per pixel gives span
        // −3,600,000, so the result is one hour after the centre.
        long target = mCalendar.getTimeInMillis();
        long span = (long) ((mWidth / 2 - x) * mTimeSlotUnit);
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(target - span);

        return ret;
    }

    /**
     * 通知显示时间
     */
    private void showDateTime(String text, int time) {
        // Every call queues a new SHOW message, so the label follows the latest text in queue
        // order.
        Message msg = showDateTimeHandler.obtainMessage(SHOW);
        msg.obj = text;
        showDateTimeHandler.sendMessage(msg);

        // Removing the pending fade before queuing a new one restarts the countdown from the
        // latest update.
        if (time != 0) {
            Message fadeOutMsg = showDateTimeHandler.obtainMessage(FADE_OUT);
            showDateTimeHandler.removeMessages(FADE_OUT);
            showDateTimeHandler.sendMessageDelayed(fadeOutMsg, time);
        }
    }
    /**
     * 刻度线和上方的时间的具体显示设定
     */
    private void drawTimeText() {
        if (tvDateTime != null) {
            // Label text is "yyyy/MM/dd HH:mm:ss" for the centre time.
            String timeStr = date2timeStr(mCalendar.getTime());
            showDateTime(this.date2DateStr(mCalendar.getTime()) + " " + timeStr, tvDateTimeShowTime);
        }

        if (mListener != null) {
            // The listener is told to refresh its range on every label update, even when no label
            // view is attached.
            mListener.updateDateTimeRange();
        }
    }
    /**
     * 总背景绘制
     * 
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        // Full-width no-data fill; recorded segments are painted over it afterwards.
        canvas.drawRect(0, lineTop, mWidth, lineBottom, bgColorPaint);
    }

    /**
     * 刻度线绘制作用函数
     * 
     * @param canvas
     */
    private void drawTimescale(Canvas canvas) {
        // Any other unit value draws no ticks at all, although the background and segments are
        // still drawn.
        switch(mTimeUnit){
            case 36000:
                this.drawTimescaleCalendar(canvas);
                break;
            case 7200:
                this.drawTimescaleMinute(canvas);
                break;
            case 86400:
                this.drawTimescaleHour(canvas);
                break;
            case 518400:
                this.drawTimescaleDay(canvas);
                break;
            case 120:
                this.drawTimescaleSecond(canvas);
                break;
        }
    }

    /**
     * Calendar的经过的时间为单位
     * @param canvas
     */
    private void drawTimescaleCalendar(Canvas canvas) {
        // Major ticks span the middle third of the band; minor ticks run from the same top down
        // two fifths of that span.
        float lengthTickTop = (float) (lineTop + (lineBottom - lineTop) * 0.333);
        float lengthTickBottom = (float) (lineTop + (lineBottom - lineTop) * 0.667);

        float lengthAux1Top = lengthTickTop + (lengthTickBottom - lengthTickTop) / 5 * 0;
        float lengthAux1Bottom = lengthTickTop + (lengthTickBottom - lengthTickTop) / 5 * 2;

        Paint p = new Paint();
        p.setStrokeWidth(1 * mDensity);
        p.setColor(Color.parseColor("#ffffff"));
        // Floors the centre time to the whole minute so ticks land on minute marks. target1 is
        // that offset, always zero or negative and within one minute.
        Calendar ca = Calendar.getInstance();
        ca.setTime(mCalendar.getTime());
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);

        long target1 = ca.getTimeInMillis() - mCalendar.getTimeInMillis();

        int index = 0;
        boolean markRight = true;
        boolean markLeft = true;
        // Walks outward one minute per step on both sides at once. Each side stops for good the
        // first time its tick leaves the padded area, and the loop ends when both have stopped.
        while (true) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(mCalendar.getTime());
            cl.add(Calendar.MILLISECOND, (int) target1);
            cl.add(Calendar.MINUTE, index);

            float xPoint = getPositionByTime(cl);

            // Only full hours get a labelled major tick and minutes divisible by 10 get a short
            // tick. All other minutes are stepped over but nothing is drawn.
            if (markRight && xPoint + getPaddingRight() < mWidth) {
                int hourOfDay = cl.get(Calendar.HOUR_OF_DAY);
                int minute = cl.get(Calendar.MINUTE);

                if (minute > 0) {
                    if (minute % 10 == 0) {
                        canvas.drawLine(xPoint, lengthAux1Top, xPoint, lengthAux1Bottom, p);
                    }
                } else {
                    canvas.drawLine(xPoint, lengthTickTop, xPoint, lengthTickBottom, p);

                    String text = String.format("%02d", hourOfDay);
                    textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                    canvas.drawText(text, xPoint - textWidth / 2, lengthTickTop - 2 * mDensity, textPaint);
                }
            } else {
                markRight = false;
            }

            Calendar cl2 = Calendar.getInstance();
            cl2.setTime(mCalendar.getTime());
            cl2.add(Calendar.MILLISECOND, (int) target1);
            cl2.add(Calendar.MINUTE, -index);
            float xPoint2 = getPositionByTime(cl2);
            if (markLeft && xPoint2 > getPaddingLeft()) {
                // Index 0 is the same tick the right side already drew, so the left side skips it
                // to avoid drawing it twice.
                if (index > 0) {
                    int hourOfDay = cl2.get(Calendar.HOUR_OF_DAY);
                    int minute = cl2.get(Calendar.MINUTE);

                    if (minute > 0) {
                        if (minute % 10 == 0) {
                            canvas.drawLine(xPoint2, lengthAux1Top, xPoint2, lengthAux1Bottom, p);
                        }
                    } else {
                        canvas.drawLine(xPoint2, lengthTickTop, xPoint2, lengthTickBottom, p);

                        String text = String.format("%02d", hourOfDay);
                        textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                        canvas.drawText(text, xPoint2 - textWidth / 2, lengthTickTop - 2 * mDensity, textPaint);
                    }
                }
            } else {
                markLeft = false;
            }

            if (!markRight && !markLeft) {
                return;
            }

            index++;
        }
    }

    /**
     * 秒为单位
     * @param canvas
     */
    private void drawTimescaleSecond(Canvas canvas) {
        // Ticks step one second at a time from the centre time floored to its second; this drawing
        // pairs with unit 120, which adjustUnit also aligns to whole seconds.
        float lengthTickTop = (float) (lineTop + (lineBottom - lineTop) * 0.35);
        float lengthTickBottom = (float) (lineTop + (lineBottom - lineTop) * 0.75);

        float lengthAux1Top = lengthTickTop + (lineBottom - lengthTickTop) / 5 * 1;
        float lengthAux1Bottom = lengthTickTop + (lineBottom - lengthTickTop) / 5 * 2;

        Paint p = new Paint();
        p.setStrokeWidth(1 * mDensity);
        p.setColor(Color.parseColor("#ffffff"));
        Calendar ca = Calendar.getInstance();
        ca.setTime(mCalendar.getTime());
        ca.set(Calendar.MILLISECOND, 0);

        long target1 = ca.getTimeInMillis() - mCalendar.getTimeInMillis();

        int index = 0;
        boolean markRight = true;
        boolean markLeft = true;
        while (true) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(mCalendar.getTime());
            cl.add(Calendar.MILLISECOND, (int) target1);
            cl.add(Calendar.SECOND, index);

            float xPoint = getPositionByTime(cl);
            if (markRight && xPoint + getPaddingRight() < mWidth) {
                int hour = cl.get(Calendar.HOUR_OF_DAY);
                int minute = cl.get(Calendar.MINUTE);
                int second = cl.get(Calendar.SECOND);

                // Three tick heights: whole minutes get a tall tick with an "HH:mm" label, every
                // 15th second a medium tick with an "NNs" label, and every other second a short
                // tick.
                if (second > 0) {
                    if (second % 15 == 0) {
                        canvas.drawLine(xPoint, lengthAux1Top, xPoint, lengthTickBottom, p);

                        // Labels are only drawn when there is room before the edge: 8 dp for
                        // second labels and 12 dp for the wider "HH:mm" labels.
                        if (xPoint + getPaddingRight() + 8 * mDensity < mWidth) {
                            String text = String.format("%02ds", second);
                            textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                            canvas.drawText(text, xPoint - textWidth / 2, lengthAux1Top - 4 * mDensity, textPaint);
                        }
                    } else {
                        canvas.drawLine(xPoint, lengthAux1Top, xPoint, lengthAux1Bottom, p);
                    }
                } else {
                    canvas.drawLine(xPoint, lengthTickTop, xPoint, lengthTickBottom, p);
                    if (xPoint + getPaddingRight() + 12 * mDensity < mWidth) {
                        String text = String.format("%02d:%02d", hour, minute);
                        textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                        canvas.drawText(text, xPoint - textWidth / 2, lengthTickTop - 4 * mDensity, textPaint);
                    }
                }
            } else {
                markRight = false;
            }

            Calendar cl2 = Calendar.getInstance();
            cl2.setTime(mCalendar.getTime());
            cl2.add(Calendar.MILLISECOND, (int) target1);
            cl2.add(Calendar.SECOND, -index);

            float xPoint2 = getPositionByTime(cl2);
            if (markLeft && xPoint2 > getPaddingLeft()) {
                if (index > 0) {
                    int hour = cl2.get(Calendar.HOUR_OF_DAY);
                    int minute = cl2.get(Calendar.MINUTE);
                    int second = cl2.get(Calendar.SECOND);

                    if (second > 0) {
                        if (second % 15 == 0) {
                            canvas.drawLine(xPoint2, lengthAux1Top, xPoint2, lengthTickBottom, p);

                            // Mirror of the right-side room check, measured against the left
                            // padding.
                            if (xPoint2 - 8 * mDensity > getPaddingLeft()) {
                                String text = String.format("%02ds", second);
                                textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                                canvas.drawText(text, xPoint2 - textWidth / 2, lengthAux1Top - 4 * mDensity, textPaint);
                            }
                        } else {
                            canvas.drawLine(xPoint2, lengthAux1Top, xPoint2, lengthAux1Bottom, p);
                        }
                    } else {
                        canvas.drawLine(xPoint2, lengthTickTop, xPoint2, lengthTickBottom, p);
                        if (xPoint2 - 12 * mDensity > getPaddingLeft()) {
                            String text = String.format("%02d:%02d", hour, minute);
                            textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                            canvas.drawText(text, xPoint2 - textWidth / 2, lengthTickTop - 4 * mDensity, textPaint);
                        }
                    }

                }
            } else {
                markLeft = false;
            }

            if (!markRight && !markLeft) {
                return;
            }

            index++;
        }
    }
    /**
     * 分钟为单位
     * @param canvas
     */
    private void drawTimescaleMinute(Canvas canvas) {
        // Same one-minute stepping as drawTimescaleCalendar, but every minute gets a short tick.
        // Minutes 15, 30 and 45 carry "NNm" labels, and full hours carry "HH:mm".
        float lengthTickTop = (float) (lineTop + (lineBottom - lineTop) * 0.333);
        float lengthTickBottom = (float) (lineTop + (lineBottom - lineTop) * 0.667);

        float lengthAux1Top = lengthTickTop + (lengthTickBottom - lengthTickTop) / 4 * 1;
        float lengthAux1Bottom = lengthTickTop + (lengthTickBottom - lengthTickTop) / 4 * 3;

        Paint p = new Paint();
        p.setStrokeWidth(1 * mDensity);
        p.setColor(Color.parseColor("#ffffff"));
        Calendar ca = Calendar.getInstance();
        ca.setTime(mCalendar.getTime());
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);

        long target1 = ca.getTimeInMillis() - mCalendar.getTimeInMillis();

        int index = 0;
        boolean markRight = true;
        boolean markLeft = true;
        while (true) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(mCalendar.getTime());
            cl.add(Calendar.MILLISECOND, (int) target1);
            cl.add(Calendar.MINUTE, index);

            float xPoint = getPositionByTime(cl);

            if (markRight && xPoint + getPaddingRight() < mWidth) {
                int hourOfDay = cl.get(Calendar.HOUR_OF_DAY);
                int minute = cl.get(Calendar.MINUTE);

                if (minute > 0) {
                    canvas.drawLine(xPoint, lengthAux1Top, xPoint, lengthAux1Bottom, p);
                    if (minute == 15 || minute == 30 || minute == 45) {
                        String text = String.format("%02dm", minute);
                        textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                        canvas.drawText(text, xPoint - textWidth / 2, lengthAux1Top - 4 * mDensity, textPaint);
                    }

                } else {
                    canvas.drawLine(xPoint, lengthTickTop, xPoint, lengthTickBottom, p);

                    String text = String.format("%02d:%02d", hourOfDay, minute);
                    textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                    canvas.drawText(text, xPoint - textWidth / 2, lengthTickTop - 4 * mDensity, textPaint);
                }
            } else {
                markRight = false;
            }

            Calendar cl2 = Calendar.getInstance();
            cl2.setTime(mCalendar.getTime());
            cl2.add(Calendar.MILLISECOND, (int) target1);
            cl2.add(Calendar.MINUTE, -index);
            float xPoint2 = getPositionByTime(cl2);

            if (markLeft && xPoint2 > getPaddingLeft()) {
                if (index > 0) {
                    int hourOfDay = cl2.get(Calendar.HOUR_OF_DAY);
                    int minute = cl2.get(Calendar.MINUTE);

                    if (minute > 0) {
                        canvas.drawLine(xPoint2, lengthAux1Top, xPoint2, lengthAux1Bottom, p);
                        if (minute == 15 || minute == 30 || minute == 45) {
                            String text = String.format("%02dm", minute);
                            textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                            canvas.drawText(text, xPoint2 - textWidth / 2, lengthAux1Top - 4 * mDensity, textPaint);
                        }
                    } else {
                        canvas.drawLine(xPoint2, lengthTickTop, xPoint2, lengthTickBottom, p);
                        String text = String.format("%02d:%02d", hourOfDay, minute);
                        textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                        canvas.drawText(text, xPoint2 - textWidth / 2, lengthTickTop - 4 * mDensity, textPaint);
                    }

                }
            } else {
                markLeft = false;
            }

            if (!markRight && !markLeft) {
                return;
            }

            index++;
        }
    }


    /**
     * 小时为单位
     * @param canvas
     */
    private void drawTimescaleHour(Canvas canvas) {
        // Steps one hour at a time from the centre time floored to its hour. Midnight gets a
        // thicker line down to the bottom of the band, and odd hours get a two-digit label.
        float lengthTickTop = (float) (lineTop + (lineBottom - lineTop) * 0.333);
        float lengthTickBottom = (float) (lineTop + (lineBottom - lineTop) * 0.6);

        Paint p1 = new Paint();
        p1.setStrokeWidth(1 * mDensity);
        p1.setColor(Color.parseColor("#ffffff"));
        Paint p2 = new Paint();
        p2.setStrokeWidth(2 * mDensity);
        p2.setColor(Color.parseColor("#ffffff"));

        Calendar ca = Calendar.getInstance();
        ca.setTime(mCalendar.getTime());
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);

        long target1 = ca.getTimeInMillis() - mCalendar.getTimeInMillis();

        int index = 0;
        boolean markRight = true;
        boolean markLeft = true;
        while (true) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(mCalendar.getTime());
            cl.add(Calendar.MILLISECOND, (int) target1);
            cl.add(Calendar.HOUR_OF_DAY, index);

            float xPoint = getPositionByTime(cl);

            if (markRight && xPoint + getPaddingRight() < mWidth) {
                int hourOfDay = cl.get(Calendar.HOUR_OF_DAY);

                if (hourOfDay == 0) {
                    canvas.drawLine(xPoint, lengthTickTop, xPoint, lineBottom, p2);
                } else {
                    canvas.drawLine(xPoint, lengthTickTop, xPoint, lengthTickBottom, p1);

                    if (hourOfDay % 2 == 1) {
                        String text = String.format("%02d", hourOfDay);
                        textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                        canvas.drawText(text, xPoint - textWidth / 2, lengthTickTop - 4 * mDensity, textPaint);
                    }
                }
            } else {
                markRight = false;
            }

            Calendar cl2 = Calendar.getInstance();
            cl2.setTime(mCalendar.getTime());
            cl2.add(Calendar.MILLISECOND, (int) target1);
            cl2.add(Calendar.HOUR_OF_DAY, -index);
            float xPoint2 = getPositionByTime(cl2);

            if (markLeft && xPoint2 > getPaddingLeft()) {
                if (index > 0) {
                    int hourOfDay = cl2.get(Calendar.HOUR_OF_DAY);

                    if (hourOfDay == 0) {
                        canvas.drawLine(xPoint2, lengthTickTop, xPoint2, lineBottom, p2);
                    } else {
                        canvas.drawLine(xPoint2, lengthTickTop, xPoint2, lengthTickBottom, p1);
                        if (hourOfDay % 2 == 1) {
                            String text = String.format("%02d", hourOfDay);
                            textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                            canvas.drawText(text, xPoint2 - textWidth / 2, lengthTickTop - 4 * mDensity, textPaint);
                        }
                    }

                }
            } else {
                markLeft = false;
            }

            if (!markRight && !markLeft) {
                return;
            }
            index++;
        }
    }

    /**
     * 天为单位
     * @param canvas
     */
    private void drawTimescaleDay(Canvas canvas) {
        // Tick top sits one third of the way down the band, since lineTop − (lineTop −
        // lineBottom)/3 equals lineTop + (lineBottom − lineTop)/3.
        float lengthTickTop = lineTop - (lineTop - lineBottom) / 3 * 1;
        float lengthTickBottom = lineBottom;

        Paint p1 = new Paint();
        p1.setStrokeWidth(1 * mDensity);
        p1.setColor(Color.parseColor("#ffffff"));
        Paint p2 = new Paint();
        p2.setStrokeWidth((float) (1.5 * mDensity));
        p2.setColor(Color.parseColor("#ffffff"));

        Calendar ca = Calendar.getInstance();
        ca.setTime(mCalendar.getTime());
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);

        // target1 goes back to the start of the current day. It is at most one day of
        // milliseconds, so the int cast used below cannot overflow.
        long target1 = ca.getTimeInMillis() - mCalendar.getTimeInMillis();

        int index = 0;
        boolean markRight = true;
        boolean markLeft = true;
        while (true) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(mCalendar.getTime());
            cl.add(Calendar.MILLISECOND, (int) target1);
            // Steps one hour at a time even though only hours equal to 0 are drawn, so each day
            // boundary is found by testing hourOfDay.
            cl.add(Calendar.HOUR_OF_DAY, index);

            float xPoint = getPositionByTime(cl);
            if (markRight && xPoint + getPaddingRight() < mWidth) {
                int hourOfDay = cl.get(Calendar.HOUR_OF_DAY);
                if (hourOfDay == 0) {
                    canvas.drawLine(xPoint, lengthTickTop, xPoint, lengthTickBottom, p2);

                    // The date label is centred between this midnight and the next one, so it sits
                    // over the middle of the day it names.
                    String text = date2DateStr(cl.getTime());
                    cl.add(Calendar.DATE, +1);
                    float xPoint2 = getPositionByTime(cl);
                    textWidth = (float) Layout.getDesiredWidth(text, textPaint);
                    canvas.drawText(text, (xPoint2 + xPoint - textWidth) / 2, lengthTickTop - 4 * mDensity, textPaint);
                }
            } else {
                markRight = false;
            }

            Calendar cl2 = Calendar.getInstance();
            cl2.setTime(mCalendar.getTime());
            cl2.add(Calendar.MILLISECOND, (int) target1);
            cl2.add(Calendar.HOUR_OF_DAY, -index);
            float xPoint2 = getPositionByTime(cl2);
            if (markLeft && xPoint2 > getPaddingLeft()) {
                int hourOfDay = cl2.get(Calendar.HOUR_OF_DAY);
                // The midnight line at index 0 is drawn by the right side, but its label for the
                // previous day below is still drawn from here.
                if (index > 0) {
                    if (hourOfDay == 0) {
                        canvas.drawLine(xPoint2, lengthTickTop, xPoint2, lengthTickBottom, p2);
                    }
                }
                // The previous day's label is centred between the prior midnight and this one,
                // even if the prior midnight is off screen.
                if (hourOfDay == 0) {
                    cl2.add(Calendar.DATE, -1);
                    String text = date2DateStr(cl2.getTime());
                    float xPoint3 = getPositionByTime(cl2);
                    textWidth = (float) Layout.getDesiredWidth(text, textPaint);

                    canvas.drawText(text, (xPoint3 + xPoint2 - textWidth) / 2, lengthTickTop - 4 * mDensity, textPaint);
                }
            } else {
                markLeft = false;
            }

            if (!markRight && !markLeft) {
                return;
            }
            index++;
        }
    }

    /**
     * 绘制不可设定区背景
     * 
     * @param canvas
     */
    private void drawBoundary(Canvas canvas) {
        // Only shaded when the window actually reaches past a bound. The shade fills the view from
        // the left edge up to the minimum time.
        if (mLeftCalendar.getTimeInMillis() < minDate.getTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(minDate);
            float endX = this.getPositionByTime(calendar);

            canvas.drawRect(0, lineTop, endX, lineBottom, disableColorPaint);
        }

        if (mRightCalendar.getTimeInMillis() > maxDate.getTime()) {
            Calendar calendar = Calendar.getInstance();
            // One second is added because maxDate is the last allowed second, so the shade starts
            // where the allowed range ends.
            calendar.setTimeInMillis(maxDate.getTime() + 1000);

            float startX = this.getPositionByTime(calendar);

            canvas.drawRect(startX, lineTop, mWidth, lineBottom, disableColorPaint);
        }
    }
    /**
     * 绘制中间界线和标机符号
     *
     * @param canvas
     */
    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        // Drawn after the scale so the centre marker stays on top of ticks and segments.
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, lineBottom, middlePaint);

        float x1 = mDensity * 2;
        float y1 = mDensity * 4;

        // A small cap 4 dp wide and 4 dp tall, centred on the line at the top of the view.
        canvas.drawRect(mWidth / 2 - x1, 0, mWidth / 2 + x1, y1, middlePaint);
        canvas.restore();

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches and lets them fall through to the parent.
        if (!isEnabled()) {
            return false;
        }

        final int action = event.getAction();
        final int x = (int) event.getX();

        // The tracker is obtained once and reused for all gestures; it collects every event for
        // fling velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling so it cannot keep moving the time under the
                // finger.
                mScroller.forceFinished(true);
                mLastX = x;
                this.isChangeFromInSide = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left makes this positive, which moves the time forward, because content
                // to the right slides under the centre line.
                float moveDistance = mLastX - x;
                mMove += moveDistance;
                this.changeMoveAndValue();

                this.isChangeFromInSide = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Velocity is computed before countMoveEnd resets mLastX to 0. The fling starts at
                // x = 0, so the scroller positions match that reset origin.
                countVelocityTracker(event);
                countMoveEnd();
                // Returns false here, while DOWN and MOVE return true after updating mLastX for
                // the next delta.
                return false;
        }
        mLastX = x;
        return true;
    }

    private void changeMoveAndValue() {
        if (Math.abs(mMove) > 0) {
            // Pixels become milliseconds: a 10 px drag at 18000 ms per pixel moves the time by
            // 180,000 ms, that is 3 minutes.
            int mills = Math.round(mMove * mTimeSlotUnit);
            if (hasBoundary) {
                // At or beyond a bound the step is cut to 40 %, so the 180,000 ms example moves
                // only 72,000 ms. This gives resistance until the end step clamps the time.
                if (mCalendar.getTimeInMillis() >= maxDate.getTime() || mCalendar.getTimeInMillis() <= minDate.getTime()) {
                    mills = (int) (mills / 2.5);
                }
            }

            // The whole pending distance is applied at once and cleared, so later moves add only
            // their new deltas.
            mMove = 0;
            mCalendar.add(Calendar.MILLISECOND, mills);

            postInvalidate();
            notifyValueChange();
        }
    }

    private void countVelocityTracker(MotionEvent event) {
        // No fling is started at or past a bound, so the time cannot coast further out of range.
        if (hasBoundary && (mCalendar.getTimeInMillis() >= maxDate.getTime() || mCalendar.getTimeInMillis() <= minDate.getTime())) {
            return;
        }

        // Velocity is measured per 1200 ms and capped at 1000 dp per unit before being compared
        // with the system minimum fling speed.
        mVelocityTracker.computeCurrentVelocity(1200, 1000 * mDensity);
        float xVelocity = mVelocityTracker.getXVelocity();


        if (Math.abs(xVelocity) > mMinVelocity) {
            // A horizontal fling from 0 with no position limits; computeScroll turns its positions
            // into time changes.
            mScroller.fling(0, 0, (int) xVelocity, 0,Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void countMoveEnd() {
        // Resets the reference x so that a fling starting at 0 produces correct deltas in
        // computeScroll.
        mLastX = 0;

        notifyValueChange();

        postInvalidate();

        // Schedules the end notification 100 ms later; new moves or fling frames reschedule it and
        // push it back.
        changeValueOver(100);
    }

    /**
     * 触屏处于活动状态但有变动进行的回调函数,会不断通知
     */
    private void notifyValueChange() {
        if (mListener != null) {
            mListener.onValueChange(mCalendar);
        }
    }

    /**
     * 触屏停止动作时的回调函数,只通知一次
     */
    private void notifyChangeOver() {
        if (mListener != null) {
            mListener.onValueChangeEnd(mCalendar);
        }
    }

    public void changeValueOver(int time) {
        if (time != 0) {
            // Only the latest request survives, so onValueChangeEnd fires once, after the last
            // change.
            changeValueOverHandler.removeMessages(SHOW);
            changeValueOverHandler.sendEmptyMessageDelayed(SHOW, time);
        }
    }
    @Override
    public void computeScroll() {
        super.computeScroll();

        // Runs while a fling is active. Each step turns the scroller's x movement into a time
        // shift, just as a drag does.
        if (mScroller.computeScrollOffset()) {
            // On the final frame the gesture is finished through countMoveEnd, so the end
            // notification is scheduled after the fling settles.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                // A fling with positive velocity increases currX, so this delta is negative and
                // the time moves backward, the same direction as a rightward drag.
                mMove += (mLastX - xPosition);

                this.changeMoveAndValue();

                mLastX = xPosition;

                // Every fling frame pushes the end step 200 ms further, overriding the 100 ms
                // delay set on finger lift.
                changeValueOver(200);
            }
        }
    }

    /**
     * 日期转换为日期格式字符串
     * 
     * @param value
     * @return
     */
    public String date2DateStr(Date value) {
        // A new formatter is built on each call, unlike the shared sDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(value);
    }

    public String date2timeStr(Date value) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(value);
    }

    /**
     * 计算两个日期相差的天数
     * @param a
     * @param b
     * @return
     */
    private int daysOfTwo(Calendar a, Calendar b){
        // Millisecond difference a − b expressed as fractional days.
        double agg = (a.getTimeInMillis() - b.getTimeInMillis()) * 1.0/ (1000 * 60 * 60 * 24);
        // Rounds away from zero: −0.1125 days becomes −1 and 0.1125 becomes 1, while 0 stays 0.
        // Each partly visible day is therefore included in the scan.
        return agg < 0 ? -(int)Math.abs(Math.floor(agg)) : (int)Math.abs(Math.ceil(agg));
    }
}
