package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * ImageView that flips around its vertical axis to a new image: the old face turns away, the new
 * one turns in. The new image is set at once; the old one is only drawn during the first half.
 */
public class Rorate3dImageView extends ImageView implements Animation.AnimationListener {
    private static final long HALF_DURATION = 150;
    private Drawable outgoing;
    private Animation firstHalf;

    public Rorate3dImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateToImage(int resId) {
        outgoing = getDrawable();
        setImageResource(resId);
        firstHalf = new Rotate3d(0, 90);
        firstHalf.setAnimationListener(this);
        startAnimation(firstHalf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable current = getDrawable();
        if (outgoing == null || current == null || getAnimation() != firstHalf) {
            super.onDraw(canvas);
            return;
        }
        // First half: the old face, placed as the new image is.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        outgoing.setBounds(current.getBounds());
        outgoing.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation != firstHalf) return;
        firstHalf = null;
        outgoing = null;
        startAnimation(new Rotate3d(-90, 0));
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /** Rotates the view around its vertical centre line, from one Y angle to another. */
    private static class Rotate3d extends Animation {
        private final float fromDegrees, toDegrees;
        private final Camera camera = new Camera();
        private float centerX, centerY;

        Rotate3d(float fromDegrees, float toDegrees) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            setDuration(HALF_DURATION);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
