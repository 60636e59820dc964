package mn.greenlink.zooog.control.animator.utils;

/**
 * This runtime exception is thrown when something goes wrong when trying to get or set
 * a property.
 */
public class NoSuchPropertyException extends RuntimeException {
    /**
     * Unchecked, so property getters and setters need not declare it.
     */
    public NoSuchPropertyException(String s) {
        super(s);
    }
}
