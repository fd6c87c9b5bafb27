package org.renrezo.platform;

/** SKELETON (lead). */
public class AndroidAudioFormat {
    public AndroidAudioFormat(String mime, int sampleRate, int channelCount) {
    }
}
