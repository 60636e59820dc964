package mn.greenlink.zooog.control.zoom.gestures;

/**
 * The listener for listening for gestures from a {@link GestureDetector}
 */
public interface OnGestureListener {
	/**
	 * Callback for when the {@link GestureDetector} detects a drag event.
	 * 
	 * @param dx
	 *            Horizontal distance since last drag event.
	 * @param dy
	 *            Vertical distance since last drag event.
	 */
	void onDrag(float dx, float dy);
	
	/**
	 * Callback for when the {@link GestureDetector} detects a fling.
	 * 
	 * @param startX
	 *            Horizontal position of the detected fling start.
	 * @param startY
	 *            Vertical position of the detected fling start.
	 * @param velocityX
	 *            Velocity will be pixel/sec, so if it is going at 5 px/10ms, it
	 *            will be 500*5
	 * @param velocityY
	 *            Velocity will be pixel/sec, so if it is going at 5 px/10ms, it
	 *            will be 500*5
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);
	
	/**
	 * Callback for when the {@link GestureDetector} detects a scale event.
	 *
	 * @param scaleFactor
	 *            Scale factor to multiply the current scale by.
	 * @param focusX
	 *            X co-ordinate of the center of the scale on screen.
	 * @param focusY
	 *            Y co-ordinate of the center of the scale on screen.
	 */
	void onScale(float scaleFactor, float focusX, float focusY);
}
