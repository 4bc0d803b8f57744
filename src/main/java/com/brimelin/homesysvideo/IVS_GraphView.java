/*
 * Draws a bar chart of paired in and out counts on a black background: a centred title, five
 * horizontal grid lines with tick marks and value labels, then for each entry a green in bar
 * beside a magenta out bar, numbered from 1 under the X axis. Every pixel size passes through
 * scaleSize. The vertical range comes from getMaxCount, which rounds the largest count up to a
 * round step so the top label reads cleanly. The counts and the drawing width and height are fixed
 * at construction and read again on each onDraw.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class IVS_GraphView extends View {
	private int ScreenWidth = 1920;
	private int ScreenHeight = 1080;
	private String mChartTitle = "";
	private IVS.Counts[] mCounts;
	Paint p1 = new Paint();
	Paint p2 = new Paint();
	Paint p3 = new Paint();
	Paint pBarIn = new Paint();
	Paint pBarOut = new Paint();
	
	/**
	 * w and h set the chart area used by onDraw, in place of the view's measured size.
	 */
	public IVS_GraphView(Context context, String ChartTitle, IVS.Counts[] count, int w, int h) {
		super(context);
		setBackgroundColor(Color.BLACK);
		mChartTitle = ChartTitle;
		mCounts = count;
		ScreenWidth = w;
		ScreenHeight = h;
		preparePaint();
	}
 
	@Override
	public void onDraw(Canvas canvas) { 
		int mtrx_left = scaleSize(36);
		int mtrx_right = scaleSize(10);
		int mtrx_top = scaleSize(36);
		int mtrx_down = scaleSize(40);
		int mtrx_h = ScreenHeight - mtrx_top - mtrx_down;
		int mtrx_w = ScreenWidth - mtrx_left - mtrx_right;
		// Five equal bands from the top. Example with scale 1 and 1080 high: mtrx_h = 1080-36-40 =
		// 1004, interval 200, so the grid lines sit at 36, 236, 436, 636 and 836, and the X axis
		// sits at 1040.
		int max_interval = mtrx_h/5;
		int scale = scaleSize(2);
	
		// Heights of the horizontal grid lines
		int y1 = 0;
		int y2 = 0;
		y1 = mtrx_top;
		y2 = mtrx_top+max_interval;
		int y3 = mtrx_top+max_interval*2;
		int y4 = mtrx_top+max_interval*3;
		int y5 = mtrx_top+max_interval*4;
		
		Paint pTitle = newPaint(Color.YELLOW, 18, Align.CENTER);
		// Caption title
		canvas.drawText(mChartTitle,  ScreenWidth/2, scaleSize(24), pTitle);

		canvas.drawLine(mtrx_left, y1, mtrx_left+mtrx_w, y1, p3);
		canvas.drawLine(mtrx_left, y2, mtrx_left+mtrx_w, y2, p3);
		canvas.drawLine(mtrx_left, y3, mtrx_left+mtrx_w, y3, p3);
		canvas.drawLine(mtrx_left, y4, mtrx_left+mtrx_w, y4, p3);
		canvas.drawLine(mtrx_left, y5, mtrx_left+mtrx_w, y5, p3);
		// draw Y AXIS Point line
		canvas.drawLine(mtrx_left-scale, y1, mtrx_left+scale, y1, p2);
		canvas.drawLine(mtrx_left-scale, y2, mtrx_left+scale, y2, p2);
		canvas.drawLine(mtrx_left-scale, y3, mtrx_left+scale, y3, p2);
		canvas.drawLine(mtrx_left-scale, y4, mtrx_left+scale, y4, p2);
		canvas.drawLine(mtrx_left-scale, y5, mtrx_left+scale, y5, p2);
		
		int max_cont = getMaxCount();
		// Integer fifths label the grid lines top-down. Example: max_cont 120 gives max_value 24
		// and labels 120, 96, 72, 48, 24.
		int max_value = max_cont/5;
		
		Paint ppRect = newPaint(Color.WHITE, 12, Align.RIGHT);
		canvas.drawText(""+max_cont, mtrx_left-10, y1+scaleSize(4),  ppRect);
		canvas.drawText(""+(max_value*4), mtrx_left-10, y2+scaleSize(4),  ppRect);
		canvas.drawText(""+(max_value*3), mtrx_left-10, y3+scaleSize(4),  ppRect);
		canvas.drawText(""+(max_value*2), mtrx_left-10, y4+scaleSize(4),  ppRect);
		canvas.drawText(""+(max_value*1), mtrx_left-10, y5+scaleSize(4),  ppRect);
		
		Paint ppCones = newPaint(Color.WHITE, 12, Align.CENTER);
		int count = mCounts.length;
		int bar_width = scaleSize(2);
		int bar_high = mtrx_h;
		// Example with scale 1 and 1920 wide: mtrx_w = 1874, and 24 entries give a pitch of 78, so
		// each bar is (78-4)/2 = 37 wide. A slot is a 2 px gap, two 37 px bars and another 2 px
		// gap.
		int bar_width_pitch = mtrx_w / count;
		int bar_width_value = (bar_width_pitch-bar_width*2) / 2;
		// Pixels per count. max_cont is at least 5, so this never divides by zero, and because it
		// is at least the largest count no bar rises above the top grid line.
		float cont_max_scale = mtrx_h/ (float)max_cont;
		int docnt = 0;
		int x, y;
		for (int i=0; i<count; ++i) {
			docnt = i + 1;
			x = mtrx_left + bar_width + (bar_width_value*2 + bar_width*2)*i;
			// draw the in count
			if (mCounts[i].in_count > 0) {
				canvas.drawRect(x, (mtrx_top+bar_high) - mCounts[i].in_count*cont_max_scale,
						x + bar_width_value, mtrx_top+bar_high, pBarIn);
			}
			// draw the out count
			if (mCounts[i].out_count > 0) {
				canvas.drawRect(x + bar_width_value, (mtrx_top+bar_high) - mCounts[i].out_count*cont_max_scale, 
						x + bar_width_value*2, mtrx_top+bar_high, pBarOut);
			}
			// The number is centred on the boundary between the in and out bars.
			canvas.drawText(""+docnt, x+bar_width_value, mtrx_top+bar_high+scaleSize(12),  ppCones);
		}
		
		// Draw Y and X axes
		canvas.drawLine(mtrx_left, y1, mtrx_left, mtrx_top+mtrx_h, p1);
		canvas.drawLine(mtrx_left, mtrx_top+mtrx_h, mtrx_left+mtrx_w, mtrx_top+mtrx_h, p1);
	}
	
	/**
	 * Multiplies by PelmetraLib.scale and rounds to the nearest int. If that throws, the unscaled
	 * value is used.
	 */
	private int scaleSize(int value) {
	    int v = 0;
	    try {	    	
	    	v = (int)((float)value * PelmetraLib.scale + 0.5f);
	    } catch (Exception e) {
	    	v = value;
	    }
	    return v;
	}
	
	/**
	 * Example: largest 57 gives 60, 150 gives 160, 1234 gives 1300 and 5000 gives 6000. An exact
	 * step such as 100 still moves up to 110. An empty array gives 5.
	 */
	private int getMaxCount() {
		int max_cnt = 0;
		for (int i=0; i<mCounts.length; ++i) {
			if (mCounts[i].in_count > max_cnt) {
				max_cnt = mCounts[i].in_count;
			}
			if (mCounts[i].out_count > max_cnt) {
				max_cnt = mCounts[i].out_count;
			}
		}
		if (max_cnt <= 5) max_cnt = 5;
		else if (max_cnt <= 100) max_cnt = ((max_cnt/10 + 1)*10);
		else if (max_cnt <= 200) max_cnt = ((max_cnt/20 + 1)*20);
		else if (max_cnt <= 2000) max_cnt = ((max_cnt/100 + 1)*100);
		else max_cnt = ((max_cnt/1000 + 1)*1000);
		return max_cnt;
	}
	
	/**
	 * Builds a new anti-aliased text paint on each call, with its size passed through scaleSize.
	 */
	private Paint newPaint(final int color, final int size, final Paint.Align horizontalAlignment) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(scaleSize(size));
		paint.setTextAlign(horizontalAlignment);
		paint.setAntiAlias(true);
		return paint;
	}
	
	/**
	 * Stroke widths here are raw pixels and are not scaled. The bar paints keep the default fill
	 * style.
	 */
	private void preparePaint(){
		// p1 : Draw X and Y axes. lite
		// p2 : Draw Y axis point lines. lite
		// p3 : Draw horizontal grid lines. Dark
		p1.setColor(Color.WHITE);
	    p1.setStrokeWidth(3);
	    p2.setColor(Color.WHITE);
	    p2.setStrokeWidth(2);
	    p3.setColor(Color.DKGRAY);
	    p3.setStrokeWidth(1);
	    pBarIn.setColor(Color.GREEN);
	    pBarOut.setColor(Color.MAGENTA);
	}
}
