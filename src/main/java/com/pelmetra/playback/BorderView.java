/*
 * Draws a green stroked rectangle over the view's bounds, inset by half the stroke width at top
 * and bottom so the horizontal edges stay inside; setSrokewidth changes the width, which takes
 * effect on the next draw.
 */
package com.pelmetra.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BorderView extends View {
	private int srokeWidth = 4;
	   
    public BorderView(Context context)
    {
    	super(context);
    }
    public BorderView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	Paint paint = new Paint();//创建画笔
	    paint.setAntiAlias(true);//抗锯齿
	    paint.setStrokeWidth(srokeWidth);//画笔边框宽度	    
	    paint.setStyle(Paint.Style.STROKE);//设置空心
	    paint.setColor(0xff8fdd51);//设置边框颜色
	    // Nothing is drawn while the view is no wider than half the stroke, e.g. width 2 or less
	    // with the default 4.
	    if (getWidth() > srokeWidth /2)
	    	canvas.drawRect(0, srokeWidth /2, getWidth(), getHeight() - srokeWidth /2 , paint);//画边框
	    super.onDraw(canvas);
    }
    public void setSrokewidth(int w)
    {
    	this.srokeWidth = w;
    }
}
