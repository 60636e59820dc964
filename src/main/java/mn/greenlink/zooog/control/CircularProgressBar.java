/*
 * Draws a circular progress ring with an optional bitmap clipped to a circle inside it.
 * setProgress and setImage store their value and redraw. animateProgressTo drives setProgress from
 * a ValueAnimator over 1.5 seconds and reports the start, each frame and the end to a
 * ProgressAnimationListener. onDraw works out the geometry from the current size on every pass, so
 * the view follows its layout size.
 */
package mn.greenlink.zooog.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring (0 to 100) with a round image inside it.
 */
public class CircularProgressBar extends View {

    /**
     * Callbacks of animateProgressTo. onAnimationProgress receives the value that was just set.
     */
    public interface ProgressAnimationListener {
        void onAnimationStart();
        void onAnimationProgress(int progress);
        void onAnimationFinish();
    }

    private static final long ANIMATION_DURATION = 1500;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Bitmap image;
    private int progress;
    private ValueAnimator animator;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring is 4 dp wide, e.g. 8 px at density 2, and this width is shared by the track and
        // the progress arc.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFF33B5E5);
    }

    /**
     * Meant for 0 to 100. The arc sweeps 3.6 degrees per unit, so 25 draws a quarter ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }

    /**
     * Runs the ring from start to end; a new call replaces a running animation, whose listener is
     * then not called any more.
     */
    public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {
        // Listeners are removed before cancel, because cancel would otherwise fire onAnimationEnd
        // and report a finish for the replaced run.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        // Shows the start value at once, before the first animation frame.
        setProgress(start);
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
                // listener must not be null, since it is called on every frame and at the start
                // and end.
                listener.onAnimationProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationFinish();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring radius keeps half the stroke inside the view. A 100 x 80 view with an 8 px
        // stroke gives 40 - 4 = 36, and the image circle is then 36 - 4 = 32.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;

        if (image != null) {
            // The image fills the circle inside the ring, centre-cropped.
            float inner = radius - stroke / 2f;
            // Takes the larger scale so the image covers the circle on both axes. A 200 x 100
            // bitmap with inner radius 32 gets max(0.32, 0.64) = 0.64 and becomes 128 x 64, with
            // its sides cropped.
            float scale = Math.max(2 * inner / image.getWidth(), 2 * inner / image.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Moves the centre of the scaled image onto the view's centre.
            matrix.postTranslate(cx - image.getWidth() * scale / 2f, cy - image.getHeight() * scale / 2f);
            // CLAMP only affects pixels beyond the bitmap's edges, and the covering scale keeps
            // those outside the drawn circle.
            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            imagePaint.setShader(shader);
            canvas.drawCircle(cx, cy, inner, imagePaint);
        }

        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        // -90 degrees is twelve o'clock, and the arc sweeps clockwise from there: progress 25
        // gives a 90 degree arc.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
    }
}
