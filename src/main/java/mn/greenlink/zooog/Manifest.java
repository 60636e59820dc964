package mn.greenlink.zooog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated constant holding the custom permission name declared for this app.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="mn.greenlink.zooog.permission.MAPS_RECEIVE";
    }
}
