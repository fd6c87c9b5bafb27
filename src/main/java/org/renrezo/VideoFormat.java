/*
 * Target encoder settings: type and size are fixed at construction, while bit rate, frame rate and
 * key-frame interval stay 0 until set. CameraCapture reads the type and size directly and gets the
 * full MediaFormat from AndroidVideoFormat.
 */
package org.renrezo;

/** What the video encoder makes: type, size, bit rate (kbit/s), frame rate, key frame spacing. */
public class VideoFormat {
    private final String mimeType;
    private final int width;
    private final int height;
    private int bitRate;
    private int frameRate;
    private int iFrameInterval;

    public VideoFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * Stored as given, with no unit conversion.
     */
    public void setBitRate(int kbps) {
        bitRate = kbps;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    /**
     * Stored as given, in seconds between key frames.
     */
    public void setIFrameInterval(int seconds) {
        iFrameInterval = seconds;
    }
}
