package org.renrezo.platform;

import org.renrezo.VideoFormat;

/** SKELETON (lead). */
public class AndroidVideoFormat extends VideoFormat {
    public AndroidVideoFormat(String mime, int width, int height) {
    }
}
