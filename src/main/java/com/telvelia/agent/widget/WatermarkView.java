/*
 * Tiles the company-name string across the whole view as translucent text tilted by −30 degrees,
 * in a grid spaced by the text's measured size plus fixed gaps. setColor can swap the paint colour
 * after construction.
 */
package com.telvelia.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telvelia.agent.R;

public class WatermarkView extends View {
    private Paint  mPaint;
    private String mText;
    private float  angleInDegrees = -30;
    
    public WatermarkView(Context context) {
        super(context);
        init(context);
    }
    
    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        mText = context.getString(R.string.company_name);
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.alpha_white_44ffffff));
        mPaint.setTextSize(32);
        mPaint.setAntiAlias(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float textWidth = mPaint.measureText(mText);
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // The steps are the text width plus 120 px and the text height plus 180 px. Both loops
        // start at 0 and include the right and bottom edges, so labels near the edges run past the
        // view and are cut off.
        float spacingX = textWidth + 120;
        float spacingY = textHeight + 180;
        
        for (float x = 0; x <= getWidth(); x += spacingX) {
            for (float y = 0; y <= getHeight(); y += spacingY) {
                canvas.save();
                // Each label turns around its own anchor, and save and restore keep one rotation
                // from adding onto the next.
                canvas.rotate(angleInDegrees, x, y);
                canvas.drawText(mText, x, y - textHeight / 2, mPaint);
                canvas.restore();
            }
        }
    }
    
    public void setColor(String colorCode) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read. The new
        // colour replaces the translucent resource colour and shows on the next draw.
        mPaint.setColor(Color.parseColor(colorCode));
    }
}
