package mn.greenlink.zooog.control.animator;

/**
 * An interface for the ability to map between a start and end value based on a fraction between
 * 0 and 1 indicating the progress of an animation.
 */
public interface TypeEvaluator<T> {

    /**
     * This function returns the result of interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A value that is calculated to be the interpolated result, using the
     *         <code>fraction</code> parameter.
     */
    T evaluate(float fraction, T startValue, T endValue);
}
