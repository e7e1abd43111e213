/*
 * Renders the game surface on the GL thread. Each callback first does the minimal GLES20 work: an
 * opaque black clear colour, a full-surface viewport, and clearing colour and depth. It then hands
 * the same event to the native engine through JniBridge, which does all the actual drawing.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.jni.JniBridge;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * ゲーム画面の描画です. 画面を消してから、描画はエンジン(native)に任せます. GLスレッドで呼ばれます.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * The context is neither kept nor used.
     */
    public GameRenderer(Context context) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        JniBridge.nativeOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        JniBridge.nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        JniBridge.nativeOnDrawFrame();
    }
}
