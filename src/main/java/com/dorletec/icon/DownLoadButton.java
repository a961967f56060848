/*
 * While loading, draws a two-colour progress bar behind the button's own content, with colours
 * from its XML attributes or from fallbacks.
 */
package com.dorletec.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorletec.launcher.xiaohuo.R;

/**
 * A button that fills with its download's progress.
 */
public class DownLoadButton extends Button {
    private final Paint donePaint = new Paint();
    private final Paint restPaint = new Paint();
    private boolean loading;
    private int progress;

    public DownLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownLoadButton);
        // The second arguments are the fallback colours used when an attribute is absent.
        donePaint.setColor(a.getColor(R.styleable.DownLoadButton_loadding_color, 0xFF4CAF50));
        restPaint.setColor(a.getColor(R.styleable.DownLoadButton_loadding_second_color, 0xFFBDBDBD));
        a.recycle();
    }

    public void setLoadStart() {
        loading = true;
        progress = 0;
        invalidate();
    }

    public void setLoadProgress(int progress) {
        loading = true;
        this.progress = progress;
        invalidate();
    }

    /**
     * Hides the bar; progress keeps its last value until setLoadStart or setLoadProgress changes
     * it.
     */
    public void setLoadEnd() {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loading) {
            // Example: with a width of 200 and a progress of 40 the split is at 80, done colour to
            // its left, rest colour to its right.
            float split = getWidth() * progress / 100f;
            canvas.drawRect(0, 0, split, getHeight(), donePaint);
            canvas.drawRect(split, 0, getWidth(), getHeight(), restPaint);
        }
        // Called after the bars so the button's text is drawn on top.
        super.onDraw(canvas);
    }
}
