/*
 * Joins a Preview to a recording pipeline. Fill mode, effect and orientation are cached and also
 * pushed into the current Preview, so they may be set before or after createPreview. A recording
 * needs setTargetFile, both target formats and createPreview before start. start gives the video
 * encoder's input surface to the Preview, which draws each frame into it on the GL thread.
 * record() then loops on its own thread, feeding microphone PCM to the AAC encoder and draining
 * both encoders into the muxer until stop() sets stopRequested. Every ending path calls release(),
 * and the listener hears onMediaStart, then onMediaDone or onError.
 */
package org.renrezo;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import org.renrezo.domain.Preview;
import org.renrezo.domain.graphics.TextureRenderer;
import org.renrezo.platform.AndroidAudioFormat;
import org.renrezo.platform.AndroidVideoFormat;
import org.renrezo.platform.MediaObjectFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the preview's effect picture and the microphone into one MP4 file: a video encoder fed
 * through its input surface, an AAC encoder fed from AudioRecord, and a MediaMuxer, all drained on
 * one recording thread.
 */
public class CameraCapture {
    /**
     * Each dequeue waits up to 10 ms; MediaCodec takes this value in microseconds.
     */
    private static final long TIMEOUT_US = 10000;
    /** Waits of TIMEOUT_US for an encoder's end of stream before giving up on it. */
    private static final int END_OF_STREAM_WAITS = 50;

    private final ProgressListener listener;
    private Preview preview;
    private VideoEffect effect;
    private TextureRenderer.FillMode fillMode;
    private int orientation;
    private VideoFormat videoFormat;
    private AndroidAudioFormat audioFormat;
    private MediaMuxer muxer;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private AudioRecord audioRecord;
    private int audioReadSize;
    private Thread recordingThread;
    /**
     * volatile because stop() writes it on the caller's thread while record() polls it on the
     * recording thread.
     */
    private volatile boolean stopRequested;
    /**
     * Muxer track indices, -1 until each encoder reports its output format.
     */
    private int videoTrack;
    private int audioTrack;
    private boolean muxerStarted;
    /**
     * Shared by both encoders' drains; this works only because every drain runs on the recording
     * thread, one at a time.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public CameraCapture(MediaObjectFactory factory, ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The Preview is built with any fill mode, orientation and effect set earlier, so settings
     * made before the view exists still apply.
     */
    public Preview createPreview(GLSurfaceView view, Camera camera) {
        preview = new Preview(view, camera);
        // A null fillMode leaves the Preview's own default, PreserveAspectCrop, in place.
        if (fillMode != null) {
            preview.setFillMode(fillMode);
        }
        preview.setAngle(orientation);
        preview.setActiveEffect(effect);
        return preview;
    }

    public void setFillMode(TextureRenderer.FillMode mode) {
        fillMode = mode;
        if (preview != null) {
            preview.setFillMode(mode);
        }
    }

    public void setVideoEffect(VideoEffect effect) {
        this.effect = effect;
        if (preview != null) {
            preview.setActiveEffect(effect);
        }
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
        if (preview != null) {
            preview.setAngle(degrees);
        }
    }

    /** Opens the file the recording is written to; IOException where it can't be written. */
    public void setTargetFile(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void setTargetVideoFormat(VideoFormat format) {
        videoFormat = format;
    }

    public void setTargetAudioFormat(AndroidAudioFormat format) {
        audioFormat = format;
    }

    /** Starts the encoders, the microphone and the recording thread; onMediaStart once it runs. */
    public void start() {
        try {
            // Without a target file there is no muxer, so start reports an IOException through the
            // listener instead of throwing.
            if (muxer == null) {
                throw new IOException("No target file");
            }
            // Track state is reset on each start so a new recording never sees the previous one's
            // track indices.
            videoTrack = -1;
            audioTrack = -1;
            muxerStarted = false;
            stopRequested = false;

            videoEncoder = MediaCodec.createEncoderByType(videoFormat.getMimeType());
            // The format is cast to AndroidVideoFormat for its MediaFormat, so a plain VideoFormat
            // throws ClassCastException here, which the catch turns into onError.
            videoEncoder.configure(((AndroidVideoFormat) videoFormat).toMediaFormat(), null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs createInputSurface after configure and before start; video frames
            // then arrive by GL drawing, not through input buffers.
            Surface input = videoEncoder.createInputSurface();
            videoEncoder.start();

            audioEncoder = MediaCodec.createEncoderByType(audioFormat.getMimeType());
            audioEncoder.configure(audioFormat.toMediaFormat(), null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();

            // getMinBufferSize bounds each read, and the AudioRecord gets four times that, which
            // leaves slack between reads on the recording thread.
            audioReadSize = AudioRecord.getMinBufferSize(audioFormat.getSampleRate(),
                    audioFormat.getChannelConfig(), AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    audioFormat.getSampleRate(), audioFormat.getChannelConfig(),
                    AudioFormat.ENCODING_PCM_16BIT, audioReadSize * 4);
            audioRecord.startRecording();

            // The Preview starts drawing into the encoder only after both encoders and the
            // microphone are running.
            preview.setEncoderInput(input, videoFormat.getWidth(), videoFormat.getHeight());
            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "CameraCapture");
            recordingThread.start();
        } catch (Exception e) {
            // A failure at any step releases whatever was made so far; release() skips fields that
            // are still null.
            release();
            listener.onError(e);
        }
    }

    /** Ends both streams; the recording thread drains them, stops the muxer and says onMediaDone. */
    public void stop() {
        if (preview != null) {
            // Detaching the encoder surface first means no frame is drawn into it after end of
            // stream is signalled.
            preview.setEncoderInput(null, 0, 0);
        }
        // stop() returns at once; draining, muxer.stop and onMediaDone follow later on the
        // recording thread.
        stopRequested = true;
    }

    private void record() {
        try {
            listener.onMediaStart();
            // Each turn feeds at most one audio buffer and polls both encoders, and no poll waits
            // longer than one timeout.
            while (!stopRequested) {
                feedAudio(false);
                drain(audioEncoder, false);
                drain(videoEncoder, false);
            }
            // End of stream goes in order: an empty audio buffer carrying the EOS flag,
            // signalEndOfInputStream for the surface-fed video, then drains that wait for each
            // encoder's EOS buffer.
            feedAudio(true);
            videoEncoder.signalEndOfInputStream();
            drain(audioEncoder, true);
            drain(videoEncoder, true);
            // muxer.stop throws when the muxer never started, such as when one encoder never
            // reported a format; the catch then reports onError.
            muxer.stop();
            release();
            listener.onMediaDone();
        } catch (Exception e) {
            release();
            listener.onError(e);
        }
    }

    /** Reads the microphone into one input buffer of the audio encoder, or ends its stream. */
    private void feedAudio(boolean endOfStream) throws IOException {
        int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
        // The EOS flag must reach the encoder, so while no input buffer is free the output is
        // drained to free one; outside end of stream a busy encoder just skips this turn.
        while (endOfStream && index < 0) {
            drain(audioEncoder, false);
            index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
        }
        if (index < 0) {
            return;
        }
        int size = 0;
        if (!endOfStream) {
            ByteBuffer buffer = audioEncoder.getInputBuffer(index);
            // Reads at most min(capacity, audioReadSize) bytes: a 4096-byte buffer with a
            // 3584-byte minimum reads up to 3584.
            size = audioRecord.read(buffer, Math.min(buffer.capacity(), audioReadSize));
            // A negative count is an AudioRecord error code, and it ends the recording through
            // record()'s catch.
            if (size < 0) {
                throw new IOException("Microphone read failed: " + size);
            }
        }
        // Presentation time is System.nanoTime() in microseconds: 2 500 000 000 ns becomes 2 500
        // 000 µs. The EOS buffer is queued with size 0.
        audioEncoder.queueInputBuffer(index, 0, size, System.nanoTime() / 1000,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /**
     * Writes what the encoder has made into the muxer; the muxer starts once both tracks are
     * known, and until then an encoder whose track is known keeps its output.
     */
    private void drain(MediaCodec encoder, boolean endOfStream) {
        // The two encoders are told apart by identity, which picks the track field read and
        // written below.
        boolean video = encoder == videoEncoder;
        int waits = 0;
        while (true) {
            int track = video ? videoTrack : audioTrack;
            // writeSampleData needs a started muxer, so an encoder with its track already known
            // stops here and leaves its output queued inside the codec. At end of stream this
            // early return is skipped.
            if (!endOfStream && track >= 0 && !muxerStarted) {
                return;
            }
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream one empty poll ends the drain; at end of stream up to 50
                // empty polls are allowed.
                if (!endOfStream || ++waits > END_OF_STREAM_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // addTrack is allowed only before muxer.start, and the muxer starts as soon as the
                // second track is added.
                track = muxer.addTrack(encoder.getOutputFormat());
                if (video) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
                if (videoTrack >= 0 && audioTrack >= 0) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec-config buffers, empty buffers and any output arriving before the muxer
                // starts are released without being written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && bufferInfo.size > 0 && muxerStarted) {
                    muxer.writeSampleData(track, data, bufferInfo);
                }
                // Every dequeued buffer is given back, written or not, or the encoder runs out of
                // output buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Each field is nulled after release, so a second call, as the error paths can make, does
     * nothing for what is already gone.
     */
    private void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }
}
