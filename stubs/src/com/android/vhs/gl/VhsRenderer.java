package com.android.vhs.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.android.vhs.camera.PreviewHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the VHS effect renderer, which can't be had: it makes the camera's texture on the
 * GL thread, hands it to the screen and draws no effect.
 */
public class VhsRenderer implements GLSurfaceView.Renderer {

    private final PreviewHandler previewHandler;
    private SurfaceTexture texture;

    public VhsRenderer(PreviewHandler previewHandler) {
        this.previewHandler = previewHandler;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = new SurfaceTexture(textures[0]);
        previewHandler.sendTexture(texture);
        previewHandler.sendRefresh();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        texture.updateTexImage();
    }
}
