// Stand-in for the app's GL TextureView (package glview is not in the tree; a renderer): it makes
// no EGL context and no GL thread, so the renderer that a subclass sets is never called, and
// render requests and queued GL events are dropped. The view lays out, shows and takes taps as a
// TextureView; a subclass makes its renderer in initRenderer(), called from the constructor.
package glview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

public abstract class BaseGlView extends TextureView implements TextureView.SurfaceTextureListener, GlRenderer {

    public static final int RENDERMODE_WHEN_DIRTY = 0;

    private RendererCallback renderer;
    private int renderMode = RENDERMODE_WHEN_DIRTY;

    public BaseGlView(Context context) {
        super(context);
        initRenderer();
    }

    protected abstract void initRenderer();

    public void setRenderer(RendererCallback renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void queueEvent(Runnable event) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Frees what the subclass holds for rendering. */
    public void onRelease() {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        onRelease();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
