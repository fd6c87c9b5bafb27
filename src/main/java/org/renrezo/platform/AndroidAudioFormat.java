/*
 * Describes the encoded audio track by MIME type, sample rate and channel count. getChannelConfig
 * turns the count into the AudioFormat input mask used for recording, and toMediaFormat builds the
 * encoder configuration from the same values with a fixed AAC profile and bit rate.
 */
package org.renrezo.platform;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/** What the audio encoder makes from the microphone's 16-bit PCM. */
public class AndroidAudioFormat {
    /**
     * Encoder bit rate in bits per second, the same for every sample rate and channel count.
     */
    private static final int BIT_RATE = 128000;

    private final String mimeType;
    private final int sampleRate;
    private final int channelCount;

    public AndroidAudioFormat(String mime, int sampleRate, int channelCount) {
        this.mimeType = mime;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Only a count of exactly 1 gives mono; 2, or any other count, gives stereo.
     */
    public int getChannelConfig() {
        return channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }

    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        return format;
    }
}
