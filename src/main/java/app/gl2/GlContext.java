/*
 * Abstract GL context contract. create always returns the EGL14 implementation, and the
 * constructor clamps the requested version.
 */
package app.gl2;

public abstract class GlContext {
    protected int glVersion = 2;

    public GlContext(int version) {
        // clamp the requested GLES version to 2..3
        int max = Math.max(Math.min(3, version), 2);
        glVersion = max;
    }

    public static GlContext create(int version) {
        return new EglContextImpl(version);
    }

    public abstract boolean createSurface(int width, int height, Object object);

    public abstract void release();

    public abstract boolean initialize();

    public abstract boolean initializeShared(Object context);

    public abstract boolean prepare();

    public abstract boolean makeCurrent();

    public abstract boolean swapBuffers();

    public abstract void setPresentationTime(long presentationTimeNs);

    protected int getGlVersion() {
        return glVersion;
    }
}
