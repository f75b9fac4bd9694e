package gesture;

/**
 * Two touch points (the same point twice for one finger), compared with an earlier pair to get
 * the move of their centre, the change of their distance and the turn of the line between them.
 */
public class TouchTracker {
    private float x1, y1, x2, y2;

    public void set(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void copyFrom(TouchTracker other) {
        set(other.x1, other.y1, other.x2, other.y2);
    }

    public float getCenterX() {
        return (x1 + x2) / 2f;
    }

    public float getCenterY() {
        return (y1 + y2) / 2f;
    }

    public float getDeltaX(TouchTracker start) {
        return getCenterX() - start.getCenterX();
    }

    public float getDeltaY(TouchTracker start) {
        return getCenterY() - start.getCenterY();
    }

    private float distance() {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The distance now over the start distance; 1 when the start points coincide.
     */
    public float getScale(TouchTracker start) {
        float d = start.distance();
        return d == 0f ? 1f : distance() / d;
    }

    /**
     * The turn in degrees from the start line to this one.
     */
    public float getRotation(TouchTracker start) {
        double now = Math.atan2(y2 - y1, x2 - x1);
        double before = Math.atan2(start.y2 - start.y1, start.x2 - start.x1);
        return (float) Math.toDegrees(now - before);
    }
}
