package app.res;

/**
 * Holds a view resource id.
 */
public final class ResIds {
    public static final int viewResId;

    static {
        // Assigned in a static block, so it is not a compile-time constant and is not inlined into
        // callers.
        viewResId = 2131362644;
    }
}
