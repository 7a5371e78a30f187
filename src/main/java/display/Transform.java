package display;

/**
 * How a control is scaled in one of its states.
 */
public class Transform {
    /**
     * Both start at 1, which means unscaled.
     */
    public float scaleX = 1;
    public float scaleY = 1;
}
