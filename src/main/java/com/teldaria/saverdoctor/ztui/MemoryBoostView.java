/*
 * Custom view that draws a thick gradient ring arc from the top of its bounds, sweeping clockwise
 * by progress degrees, coloured from the high colour on the left to the low colour on the right.
 * Bounds and shader come from the exact width and height in its layout params, read when it is
 * attached to a window. setProgress, finish and animateProgress only change fields and post
 * messages to a ProgressHandler built around this view.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.teldaria.saverdoctor.R;

public class MemoryBoostView extends View {

    private Paint paint = null;
    private LinearGradient gradient = null;
    private RectF arcBounds = new RectF();
    /**
     * These fields are package-private, so they are visible to ProgressHandler in the same
     * package.
     */
    int ringSpeed = 2;
    /**
     * Sweep angle in degrees; 360 is a full ring.
     */
    int progress = 0;
    boolean finished = false;
    /**
     * Target sweep used by the animation, 200 degrees unless setEndProgress changes it.
     */
    int endProgress = 200;


    Handler handler = new ProgressHandler(this);
    private int colorLow;
    private int colorMid;
    private int colorHigh;

    public MemoryBoostView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        colorLow = context.getResources().getColor(R.color.ana_circle_color_low);
        colorMid = context.getResources().getColor(R.color.ana_circle_color_mid);
        colorHigh = context.getResources().getColor(R.color.ana_circle_color_high);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both use getLayoutParams, which is only reliable once attached. The params need explicit
        // pixel sizes, because MATCH_PARENT and WRAP_CONTENT are negative constants.
        updateBounds();
        updateGradient();
        invalidate();
    }

    private void updateGradient() {
        gradient = new LinearGradient(
                0, (getLayoutParams().height) / 2, // start point
                getLayoutParams().width, (getLayoutParams().height) / 2, // end point
                new int[]{colorHigh, colorMid, colorLow},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP // extends the edge colors outside the bounds
        );
        paint.setStyle(Paint.Style.STROKE); // outline only, no fill
        paint.setStrokeWidth(200); // in pxs
        paint.setAntiAlias(true);
        paint.setShader(gradient);
    }

    private void updateBounds() {

        arcBounds = new RectF(
                0 , 0 ,
                getLayoutParams().width, getLayoutParams().height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts at -90 degrees (12 o'clock). useCenter false draws an open arc instead of a
        // wedge.
        canvas.drawArc(arcBounds, -90, progress,false, paint);
    }

    public void finish() {
        finished = true;
        // Posts message code 1, the same literal setProgress posts.
        handler.sendEmptyMessage(1);
    }

    public void setProgress(int progress) {
        finished = false;
        this.progress = progress;
        handler.sendEmptyMessage(1);
    }

    public void setEndProgress(int progress) {
        endProgress = progress;
    }

    /** Grows the ring from empty to endProgress, ringSpeed degrees a step. */
    public void animateProgress() {
        // Pending step messages are dropped first, so a restart does not leave steps from an
        // earlier run queued.
        handler.removeMessages(ProgressHandler.MSG_STEP);
        finished = false;
        progress = 0;
        handler.sendEmptyMessage(ProgressHandler.MSG_STEP);
    }
}
