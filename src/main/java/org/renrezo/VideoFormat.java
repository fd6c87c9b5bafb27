package org.renrezo;

/** SKELETON (lead). */
public class VideoFormat {
    public void setBitRate(int kbps) {
    }

    public void setFrameRate(int fps) {
    }

    public void setIFrameInterval(int seconds) {
    }
}
