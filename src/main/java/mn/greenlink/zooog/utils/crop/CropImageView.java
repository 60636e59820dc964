/*
 * Drawing and touch share one bitmap-to-view mapping, which updateMapping recomputes on every draw
 * and touch so a resized view is followed. The bitmap, ratio and fixed-ratio setters rebuild the
 * box through resetCropRect and redraw. onTouchEvent chooses move or resize at finger down and
 * changes the box on each move. rotateImage and getCroppedImage need a bitmap already set, while
 * drawing and touch do nothing without one.
 */
package mn.greenlink.zooog.utils.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted and centred in the view, with a crop box over it. Dragging inside the box
 * moves it; dragging near a corner resizes it (keeping the aspect ratio when it is fixed). The box
 * is kept in bitmap pixels, so getCroppedImage() cuts exactly the region under it.
 */
public class CropImageView extends View {

    // Guidelines modes for setGuidelines.
    private static final int GUIDELINES_OFF = 0;
    private static final int GUIDELINES_ON_TOUCH = 1;
    /**
     * Any other value, including 0, draws no guidelines, because onDraw tests only for these two.
     */
    private static final int GUIDELINES_ON = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch size of a corner handle, 24 dp in view pixels; it also sets the smallest box side at
     * twice this size.
     */
    private final float handleRadius;

    private Bitmap bitmap;
    private final RectF cropRect = new RectF(); // in bitmap pixels
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio = false;
    private int guidelines = GUIDELINES_ON_TOUCH;

    // Bitmap to view mapping: view = bitmap * scale + offset.
    private float scale = 1;
    private float offsetX;
    private float offsetY;

    private boolean touching = false;
    private boolean resizing = false;
    private float anchorX, anchorY; // corner that stays put while resizing (bitmap pixels)
    /**
     * Previous touch point in bitmap pixels. It is updated after every event, so each move uses
     * the step since the last event.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFFFFFFFF);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0xAAFFFFFF);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Turns the bitmap clockwise by the given degrees; the crop box starts over. */
    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filtered, rotated copy becomes the bitmap. At 90 or 270 degrees width and height
        // swap, which is why the box is rebuilt.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The part of the bitmap under the crop box. */
    public Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        // Rounds to whole pixels, keeps at least 1 px and trims to the bitmap edge. Example: left
        // 699.6 and width 800.7 give 700 and 801 on a 2000 px wide bitmap.
        int width = Math.min(bitmap.getWidth() - left, Math.max(1, Math.round(cropRect.width())));
        int height = Math.min(bitmap.getHeight() - top, Math.max(1, Math.round(cropRect.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The largest centred box of the aspect ratio (or the whole bitmap when it is not fixed). */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // A bitmap wider than the ratio has its width trimmed, otherwise its height. Example:
            // a 2000 x 1000 bitmap at 1:1 gives a box from (500, 0) to (1500, 1000).
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2f;
        float top = (bitmap.getHeight() - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
    }

    private void updateMapping() {
        // The smaller of the two axis ratios fits the whole bitmap. Example: a 1080 x 1920 view
        // with a 2000 x 1000 bitmap gives scale 0.54, offsetX 0 and offsetY 690.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateMapping();
        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);

        float l = offsetX + cropRect.left * scale;
        float t = offsetY + cropRect.top * scale;
        float r = offsetX + cropRect.right * scale;
        float b = offsetY + cropRect.bottom * scale;
        // Dim the image outside the box.
        canvas.drawRect(image.left, image.top, image.right, t, dimPaint);
        // The top and bottom strips span the full image width, while the side strips stay between
        // t and b, so no area is dimmed twice.
        canvas.drawRect(image.left, b, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, t, l, b, dimPaint);
        canvas.drawRect(r, t, image.right, b, dimPaint);

        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && touching)) {
            float dx = (r - l) / 3;
            float dy = (b - t) / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + dx * i, t, l + dx * i, b, guidelinePaint);
                canvas.drawLine(l, t + dy * i, r, t + dy * i, guidelinePaint);
            }
        }
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMapping();
        // Touch point in bitmap pixels.
        float x = (event.getX() - offsetX) / scale;
        // This is the inverse of the draw mapping; points outside the image fall below 0 or beyond
        // the bitmap size.
        float y = (event.getY() - offsetY) / scale;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The handle radius converted to bitmap pixels. Example: 48 px at scale 0.54 is about
            // 89 bitmap pixels.
            float handle = handleRadius / scale;
            float cornerX = Math.abs(x - cropRect.left) < Math.abs(x - cropRect.right) ? cropRect.left : cropRect.right;
            float cornerY = Math.abs(y - cropRect.top) < Math.abs(y - cropRect.bottom) ? cropRect.top : cropRect.bottom;
            // The nearest edge on each axis forms the nearest corner. Resizing needs the touch
            // within the handle on both axes, which makes a square zone around the corner.
            resizing = Math.abs(x - cornerX) < handle && Math.abs(y - cornerY) < handle;
            if (!resizing && !cropRect.contains(x, y)) {
                // Returning false for a down outside both the box and the handle declines the
                // gesture, so the view receives none of its later events.
                return false;
            }
            anchorX = cornerX == cropRect.left ? cropRect.right : cropRect.left;
            // The corner diagonally opposite the grabbed one stays fixed during a resize. It is
            // set for moves too, but only resize reads it.
            anchorY = cornerY == cropRect.top ? cropRect.bottom : cropRect.top;
            touching = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (resizing) {
                resize(x, y);
            } else {
                // Move by the finger's step, kept inside the bitmap.
                float dx = Math.max(-cropRect.left, Math.min(x - lastX, bitmap.getWidth() - cropRect.right));
                float dy = Math.max(-cropRect.top, Math.min(y - lastY, bitmap.getHeight() - cropRect.bottom));
                // Clamping the step keeps the whole box inside the bitmap: dx lies between -left
                // and width - right.
                cropRect.offset(dx, dy);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touching = false;
            break;
        }
        // These are stored for every action, so the first move after a down measures from the down
        // point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Puts the dragged corner at (x, y), the opposite corner staying at the anchor. */
    private void resize(float x, float y) {
        float minSize = 2 * handleRadius / scale;
        float maxW = x < anchorX ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
        // Each side is at least twice the handle radius in bitmap pixels, but never more than the
        // room toward the finger's side of the anchor. When that room is smaller, the room wins.
        float w = Math.min(maxW, Math.max(minSize, Math.abs(x - anchorX)));
        float h = Math.min(maxH, Math.max(minSize, Math.abs(y - anchorY)));
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        // The box sits on the finger's side of the anchor, so dragging past the anchor flips it.
        // Example: anchor (1500, 1000) and finger (600, 200) at 1:1 give w 900 and h 800, w is
        // trimmed to 800, and the box becomes (700, 200, 1500, 1000).
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        cropRect.set(left, top, left + w, top + h);
    }
}
