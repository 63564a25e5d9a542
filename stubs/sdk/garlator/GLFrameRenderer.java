// Stand-in for the player library's GLFrameRenderer (the video frame renderer behind HisGLSurfaceView): a
// GLSurfaceView.Renderer that draws nothing.
package garlator;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

	public GLFrameRenderer(GLSurfaceView view, ISimplePlayer player) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
