/*
 * Renders the camera preview through a VideoEffect on a GLSurfaceView and, while recording, a
 * second time into a MediaCodec input surface. The constructor sets up GLES 2 with a recordable
 * config and on-demand rendering. onSurfaceCreated, on the GL thread, makes the external texture,
 * attaches it to the camera and starts the preview, and each onFrameAvailable then requests one
 * onDrawFrame. Effect settings can come from any thread, while starting an effect is queued to the
 * GL thread. The encoder surface is handed over by CameraCapture under encoderLock and built
 * lazily on the GL thread.
 */
package org.renrezo.domain;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import org.renrezo.VideoEffect;
import org.renrezo.domain.graphics.TextureRenderer;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera's picture on a GLSurfaceView: the camera fills an external texture, and each frame
 * is drawn through the active effect into the view and, while recording, into the encoder.
 */
public class Preview implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /** RGB888, GLES 2, and usable for a MediaCodec input surface. */
    private static final int[] CONFIG_ATTRIBUTES = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
    };

    private final GLSurfaceView view;
    private final Camera camera;
    /**
     * volatile because setActiveEffect may run on another thread while onDrawFrame reads the field
     * on the GL thread.
     */
    private volatile VideoEffect effect;
    private TextureRenderer.FillMode fillMode = TextureRenderer.FillMode.PreserveAspectCrop;
    private int angle;
    private Resolution inputResolution;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    /**
     * Refilled from the SurfaceTexture every frame and passed to the effect to map the camera's
     * texture coordinates.
     */
    private final float[] transformMatrix = new float[16];
    private int viewWidth;
    private int viewHeight;

    /**
     * Guards the encoder fields, which CameraCapture changes from its own thread while onDrawFrame
     * uses them on the GL thread.
     */
    private final Object encoderLock = new Object();
    private Surface encoderInput;
    private int encoderWidth;
    private int encoderHeight;
    private EGLDisplay eglDisplay;
    private EGLSurface encoderSurface;

    public Preview(GLSurfaceView view, Camera camera) {
        this.view = view;
        this.camera = camera;
        // The input resolution is taken once from the camera's preview size; nothing here updates
        // it afterward.
        Camera.Size size = camera.getParameters().getPreviewSize();
        inputResolution = new Resolution(size.width, size.height);
        view.setEGLContextClientVersion(2);
        // Takes the first config matching CONFIG_ATTRIBUTES, so the view's context fits the
        // encoder surface that onDrawFrame later builds with the same attributes.
        view.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
            @Override
            public javax.microedition.khronos.egl.EGLConfig chooseConfig(EGL10 egl,
                    javax.microedition.khronos.egl.EGLDisplay display) {
                javax.microedition.khronos.egl.EGLConfig[] configs =
                        new javax.microedition.khronos.egl.EGLConfig[1];
                egl.eglChooseConfig(display, CONFIG_ATTRIBUTES, configs, 1, new int[1]);
                return configs[0];
            }
        });
        view.setRenderer(this);
        // Frames are drawn only when onFrameAvailable asks, one per camera frame.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void start() {
        view.onResume();
    }

    public void stop() {
        // The camera is stopped before the GL thread pauses and the texture is freed; when the GL
        // surface is created again, onSurfaceCreated builds a new texture and restarts the
        // preview.
        camera.stopPreview();
        view.onPause();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }

    public void setFillMode(TextureRenderer.FillMode mode) {
        fillMode = mode;
        // Re-applying the current effect pushes the new mode into it.
        setActiveEffect(effect);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        setActiveEffect(effect);
    }

    /** Draws through the effect from the next frame; it is started on the GL thread. */
    public void setActiveEffect(final VideoEffect effect) {
        this.effect = effect;
        if (effect == null) {
            return;
        }
        // Settings are given to the effect before it is started, on whichever thread calls this.
        effect.setInputResolution(inputResolution);
        effect.setFillMode(fillMode);
        effect.setAngle(angle);
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Uses the effect passed in, not the field. It starts only once a texture exists
                // and the program id is still 0, so a started effect is never built twice; an
                // effect set before the surface exists is started by onSurfaceCreated instead.
                if (surfaceTexture != null && effect.getProgramId() == 0) {
                    effect.start();
                }
            }
        });
    }

    /** Draws every frame into the encoder's input surface too, until called with null. */
    public void setEncoderInput(Surface input, int width, int height) {
        synchronized (encoderLock) {
            // The old EGL surface is destroyed under the lock, so onDrawFrame never draws into a
            // surface whose Surface was replaced; the next one is built on the GL thread.
            if (encoderSurface != null) {
                EGL14.eglDestroySurface(eglDisplay, encoderSurface);
                encoderSurface = null;
            }
            encoderInput = input;
            encoderWidth = width;
            encoderHeight = height;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Camera frames land in an external OES texture, which allows only linear or nearest
        // filtering and clamp-to-edge wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        try {
            // The Renderer callback can't throw IOException, so a failure to attach the texture is
            // rethrown unchecked.
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
        // An effect set before the surface existed is started here, because its queued start was
        // skipped while surfaceTexture was null.
        if (effect != null) {
            effect.start();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The view size is kept so the viewport can be restored after each encoder draw.
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame into textureId; this must run on the GL thread that owns
        // the texture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        long timestamp = surfaceTexture.getTimestamp();
        drawEffect(effect, timestamp);
        synchronized (encoderLock) {
            if (encoderInput == null) {
                return;
            }
            // The view's context and surfaces are saved so the view can be made current again
            // after the encoder frame.
            EGLContext context = EGL14.eglGetCurrentContext();
            EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            // Built on the first frame after setEncoderInput, from the view's display and a config
            // with the same attributes.
            if (encoderSurface == null) {
                eglDisplay = EGL14.eglGetCurrentDisplay();
                EGLConfig[] configs = new EGLConfig[1];
                EGL14.eglChooseConfig(eglDisplay, CONFIG_ATTRIBUTES, 0, configs, 0, 1, new int[1], 0);
                encoderSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoderInput,
                        new int[]{EGL14.EGL_NONE}, 0);
            }
            EGL14.eglMakeCurrent(eglDisplay, encoderSurface, encoderSurface, context);
            // Both draws share one context, so the viewport switches to the encoder's size, such
            // as 1280x720, and back to the view's size at the end.
            GLES20.glViewport(0, 0, encoderWidth, encoderHeight);
            drawEffect(effect, timestamp);
            // The camera frame's timestamp, in nanoseconds, becomes the encoded frame's
            // presentation time.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, encoderSurface, timestamp);
            EGL14.eglSwapBuffers(eglDisplay, encoderSurface);
            EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, context);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }
    }

    private void drawEffect(VideoEffect effect, long timestamp) {
        // Clears to opaque black first, so with a null effect, or one that leaves part of the
        // frame undrawn, that part is black instead of the last frame.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (effect != null) {
            effect.applyEffect(textureId, timestamp, transformMatrix);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only schedules onDrawFrame on the GL thread, which is where the texture may be updated.
        view.requestRender();
    }
}
