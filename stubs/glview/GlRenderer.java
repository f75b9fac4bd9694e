// Stand-in for the app's GL view renderer interface (package glview is not in the tree): what a
// renderer may ask of its GL view, and the callbacks the view's GL thread makes.
package glview;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface GlRenderer {

    void requestRender();

    void queueEvent(Runnable event);

    interface RendererCallback {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
