package mn.greenlink.zooog.control.animator;

/**
 * This evaluator can be used to perform type interpolation between <code>Number</code> values.
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation: <code>result = x0 + t * (x1 - x0)</code>,
     * where <code>x0</code> is <code>startValue</code>, <code>x1</code> is <code>endValue</code>,
     * and <code>t</code> is <code>fraction</code>.
     *
     * @param fraction The fraction from the starting to the ending values
     * @param startValue The start value
     * @param endValue The end value
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        // Any Number subtype is accepted, but both ends are reduced to float, so large long or
        // double values lose precision. Example: fraction 0.25 from 10 to 30 gives 10 + 0.25 * 20
        // = 15.
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
