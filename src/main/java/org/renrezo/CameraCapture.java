package org.renrezo;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import org.renrezo.domain.Preview;
import org.renrezo.domain.graphics.TextureRenderer;
import org.renrezo.platform.AndroidAudioFormat;
import org.renrezo.platform.MediaObjectFactory;

import java.io.IOException;

/** SKELETON (lead). */
public class CameraCapture {
    public CameraCapture(MediaObjectFactory factory, ProgressListener listener) {
    }

    public Preview createPreview(GLSurfaceView view, Camera camera) {
        return new Preview();
    }

    public void setFillMode(TextureRenderer.FillMode mode) {
    }

    public void setVideoEffect(VideoEffect effect) {
    }

    public void setOrientation(int degrees) {
    }

    public void setTargetFile(String path) throws IOException {
    }

    public void setTargetVideoFormat(VideoFormat format) {
    }

    public void setTargetAudioFormat(AndroidAudioFormat format) {
    }

    public void start() {
    }

    public void stop() {
    }
}
