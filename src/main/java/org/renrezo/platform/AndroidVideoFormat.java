/*
 * Turns the MIME type, size and rate settings kept in VideoFormat into a MediaFormat for an
 * encoder that takes its frames from an input Surface rather than from buffers.
 */
package org.renrezo.platform;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.renrezo.VideoFormat;

/** A VideoFormat that MediaCodec takes, fed through an input surface. */
public class AndroidVideoFormat extends VideoFormat {
    public AndroidVideoFormat(String mime, int width, int height) {
        super(mime, width, height);
    }

    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(getMimeType(), getWidth(), getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // MediaFormat wants bits per second, so getBitRate is scaled by 1000: a value of 4000
        // becomes 4000000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, getBitRate() * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, getFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, getIFrameInterval());
        return format;
    }
}
