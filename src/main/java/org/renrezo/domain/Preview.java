package org.renrezo.domain;

import org.renrezo.VideoEffect;
import org.renrezo.domain.graphics.TextureRenderer;

/** SKELETON (lead). */
public class Preview {
    public void start() {
    }

    public void stop() {
    }

    public void setFillMode(TextureRenderer.FillMode mode) {
    }

    public void setActiveEffect(VideoEffect effect) {
    }
}
