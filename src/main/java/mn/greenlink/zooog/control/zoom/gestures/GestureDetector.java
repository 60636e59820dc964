/*
 * Contract for a touch-event detector that reports drag, fling and scale gestures to an
 * OnGestureListener.
 */
package mn.greenlink.zooog.control.zoom.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean isScaling();
	boolean onTouchEvent(MotionEvent ev);
	void setOnGestureListener(OnGestureListener listener);
}
