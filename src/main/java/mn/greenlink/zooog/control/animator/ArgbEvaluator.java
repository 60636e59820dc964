package mn.greenlink.zooog.control.animator;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * This function returns the result of linearly interpolating the start and
     * end values, with <code>fraction</code> representing the proportion
     * between the start and end values. The calculation is a simple parametric
     * calculation on each of the separate components in the ARGB colors. Each
     * component is converted to a separate value and those values are
     * interpolated separately.
     * 
     * @param fraction
     *            The fraction from the starting to the ending values
     * @param startValue
     *            The first value to evaluate, an integer. The low byte has the blue
     *            value, the next byte has the green value, the next byte after that
     *            has the red value, and the high byte has the alpha value
     * @param endValue
     *            The second value to evaluate, an integer.The low byte has the blue
     *            value, the next byte has the green value, the next byte after that
     *            has the red value, and the high byte has the alpha value
     * @return A interger representing an ARGB color that is linearly interpolated between the
     *            start and end values, given the <code>fraction</code> parameter.
     *            The low byte has the blue
     *            value, the next byte has the green value, the next byte after that
     *            has the red value, and the high byte has the alpha value
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be boxed Integers; any other type throws ClassCastException and null
        // throws NullPointerException.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        // Shifting then masking with 0xff isolates one 8-bit channel, e.g. 0x80FF4020 gives red
        // 0xFF, green 0x40, blue 0x20.
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel moves on its own and the step is truncated toward zero: red 0x00 to 0xFF at
        // fraction 0.5 gives 0 + (int) 127.5 = 127. Results are not clamped, so fraction is
        // expected to stay between 0 and 1.
        return ((startA + (int) (fraction * (endA - startA))) << 24) |
        ((startR + (int) (fraction * (endR - startR))) << 16) |
        ((startG + (int) (fraction * (endG - startG))) << 8) |
        (startB + (int) (fraction * (endB - startB)));
    }
}
