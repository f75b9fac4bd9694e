// Stand-in for the face segment engine's cut-out result (the native engine is not in the tree):
// whether the cut succeeded.
package cutout;

public class CutoutResult {
    private final boolean success;

    public CutoutResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
