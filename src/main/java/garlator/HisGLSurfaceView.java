/*
 * Displays frames through OpenGL ES 2.0, handing all drawing to a GLFrameRenderer, and accepts the
 * player callbacks without acting on them.
 */
package garlator;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class HisGLSurfaceView extends GLSurfaceView implements ISimplePlayer{

    public GLFrameRenderer render;

    public HisGLSurfaceView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // GLSurfaceView throws if this is called after setRenderer, so it must come first.
        setEGLContextClientVersion(2);
        render = new GLFrameRenderer(this,this);
        setRenderer(render);
        // Redraws only when requestRender is called, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onReceiveState(int state) {
    }
}
