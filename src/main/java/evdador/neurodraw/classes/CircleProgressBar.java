/*
 * Draws progress as an open circular arc inside a square view, with the sweep set by progress over
 * maxProgress; the values come first from layout attributes and later from setProgress or the
 * animated setter. The stroke color and Paint are static, so all instances draw with the Paint
 * built by the most recently constructed bar, and setColor recolors it for every one of them.
 * onMeasure fills the arc rectangle that onDraw later draws into.
 */
package evdador.neurodraw.classes;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.attrs.AttrIds;

public class CircleProgressBar extends View {
    private static int strokeColor;
    private static Paint strokePaint;
    private float strokeWidth = 100;
    private float progress = 0;
    private int   startOffset = 0;
    private int   maxProgress = 100;
    private int   startAngle = 90;
    private RectF arcBounds;

    private void initView(Context context, AttributeSet attrs) {
        strokeColor = context.getResources().getColor(2131034243);
        arcBounds = new RectF();
        TypedArray a=context.getTheme().obtainStyledAttributes(attrs, AttrIds.attrsCircleProgressBar,0,0);
        try {
            // These indices are positions in AttrIds.attrsCircleProgressBar: 0 is maxProgress,
            // 1 is startOffset and 2 is progress. An absent attribute keeps the field default.
            progress = a.getFloat(2,progress);
            startOffset = a.getInt(1,startOffset);
            maxProgress = a.getInt(0,maxProgress);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            a.recycle();
        }

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void redraw() {
        invalidate();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public static void setColor(int newColor){
        strokeColor = newColor;
        strokePaint.setColor(newColor);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With progress 25 and maxProgress 100 the sweep is 90 degrees, drawn clockwise from
        // startAngle 90, which on a Canvas points straight down.
        float progressAngle = 360 * progress / maxProgress;
        canvas.drawArc(arcBounds, startAngle, progressAngle, false, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);

        setMeasuredDimension(min, min);
        // Insetting by half the stroke width keeps the stroke inside the square: a 500 px side
        // with width 100 gives bounds from 50 to 450.
        arcBounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2,
                min - strokeWidth / 2, min - strokeWidth / 2);
    }

    public void setProgress(float newProgress) {
        this.progress = newProgress;
        this.invalidate();
    }

    public void setProgressWithAnimation(float newProgress){
        // ObjectAnimator finds getProgress and setProgress from the property name, runs from the
        // current value to the target over one second, and each frame redraws through setProgress.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", newProgress);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void setStrokeWidth(float newWidth) {
        strokeWidth = newWidth;
        strokePaint.setStrokeWidth(newWidth);
    }

}
