/*
 * Each test builds a fresh CameraCapturerActivity on camera 0, with the absolute output folder
 * already in place. Starting and stopping a capture finish on other threads, so tests poll
 * mRecording or the latest dialog, idling the main looper between polls, for at most 300 × 10 ms.
 * tearDown clears the emulated microphone source and the static glitch trigger so neither carries
 * into another test. Helpers read the filter chain's private fields and check which buttons
 * capture dims.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renrezo.domain.Preview;
import org.renrezo.platform.graphics.ShaderEffect;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * The camera screen's recording and glitch button, through CameraCapturerActivity as the
 * app starts it. Robolectric's MediaCodec passes its input through, its MediaMuxer writes the
 * samples it is given, and AudioRecord reads from the source a test sets; no GL surface comes, so
 * the video encoder gets no frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordingTest {
    /** What the emulated microphone hears: one byte value, at about the pace of a real one. */
    private static final byte SOUND = 0x2A;

    private CameraCapturerActivity activity;

    @Before
    public void setUp() {
        // With the x86 ABI the unsupported-device dialog never shows, so latestMessage only finds
        // capture dialogs.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // A default CameraInfo at id 0 is the only camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        // buildOutputPath names this absolute folder, as on a device
        new File("/sdcard/.vintagefiles").mkdirs();
        // No CAMERA_TYPE extra is given, so the activity chooses its own camera.
        activity = Robolectric.buildActivity(CameraCapturerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        // glitchTrigger is static; clearing it keeps a held glitch from reaching other tests.
        ShaderEffect.glitchTrigger = 0;
    }

    @Test
    public void recordThenStopWritesTheMicrophoneToTheTargetFile() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean isBlocking) {
                // Parking 5 ms per read paces the source like a real microphone instead of letting
                // the recorder spin.
                LockSupport.parkNanos(5000000);
                // Fills no more than the buffer holds or the caller asked for, and returns that
                // count as bytes read.
                int n = Math.min(buffer.remaining(), size);
                for (int i = 0; i < n; i++) {
                    buffer.put(SOUND);
                }
                return n;
            }
        });
        View record = activity.findViewById(R.id.streaming);
        record.performClick();
        // Capture starts asynchronously, so the flag is polled rather than checked right after the
        // click.
        waitForRecording(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chronometer).getVisibility());
        // During capture the camera switch, play and audio buttons are disabled and dimmed, while
        // record stays enabled so it can stop.
        assertDimmed(true);
        assertTrue(record.isEnabled());

        // 200 ms of sound at 5 ms per read gives about 40 reads of audio before stopping.
        Thread.sleep(200);
        record.performClick();
        waitForRecording(false);

        assertEquals(View.GONE, activity.findViewById(R.id.chronometer).getVisibility());
        assertDimmed(false);
        assertTrue(record.isEnabled());
        File file = new File((String) ReflectionHelpers.getField(activity, "outputPath"));
        // The codec passes input through and no video frames come, so the file holds only the
        // microphone bytes. The test expects more than 1000 of them, each equal to SOUND.
        byte[] written = Files.readAllBytes(file.toPath());
        // Deleted before the assertions run, so a failing check still leaves no file behind.
        file.delete();
        assertTrue(written.length > 1000);
        for (byte b : written) {
            assertEquals(SOUND, b);
        }
    }

    @Test
    public void microphoneFailureSaysCapturingFailed() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean isBlocking) {
                // Every read fails with ERROR_INVALID_OPERATION, whose value -3 appears in the
                // expected message.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        activity.findViewById(R.id.streaming).performClick();
        String message = null;
        // Polls up to 300 times, 10 ms apart, idling the main looper so the failure dialog can be
        // shown.
        for (int i = 0; i < 300 && message == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                message = ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                        .findViewById(android.R.id.message)).getText().toString();
            }
        }
        // The dialog joins "Capturing failed" and the read error with its code, and recording is
        // left off.
        assertEquals("Capturing failed\nMicrophone read failed: -3", message);
        assertFalse(activity.mRecording);
        assertDimmed(false);
        // Capture may already have created the output file.
        new File((String) ReflectionHelpers.getField(activity, "outputPath")).delete();
    }

    @Test
    public void captureThatFailsToStartClosesLoadingAndFreesRecord() throws Exception {
        // a video encoder that refuses its format, as a device's may
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Throwing from configure makes the encoder setup fail, and this text ends
                        // up in the dialog.
                        throw new IllegalStateException("format refused");
                    }
                }));
        View record = activity.findViewById(R.id.streaming);
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Capturing failed\nformat refused", latestMessage());
        // The loading dialog is dismissed on failure and record stays usable.
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(activity, "pdialog")).isShowing());
        assertTrue(record.isEnabled());
        // Cleared so the second half runs with the default codecs.
        ShadowMediaCodec.clearCodecs();

        // a folder that can't be written: its error shows and no capture starts
        File dir = new File("/sdcard/.vintagefiles");
        // Contents go first, because a folder can only be deleted once it is empty.
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the output file fails, and the dialog shows the java.io message, which is the
        // path followed by " (No such file or directory)".
        assertEquals(ReflectionHelpers.getField(activity, "outputPath") + " (No such file or directory)", latestMessage());
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(activity, "pdialog")).isShowing());
        assertTrue(record.isEnabled());
        assertFalse(activity.mRecording);
    }

    private static String latestMessage() {
        // The message view of the most recent alert dialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void glitchButtonRollsThePictureWhileHeld() throws Exception {
        // mRenderer is the Preview, whose GL callbacks are called here on the test thread with
        // null GL arguments.
        Preview preview = ReflectionHelpers.getField(activity, "mRenderer");
        // what the GL thread does once the view's surface comes, and on each camera frame
        preview.onSurfaceCreated(null, null);
        View glitch = activity.findViewById(R.id.flux);
        // Touch down on the glitch button starts the hold.
        glitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(50);
        preview.onDrawFrame(null);
        // The selected filter's active flag reads 1 on the frame drawn while the button is held.
        assertEquals(1, activeOfSelectedEffect());

        glitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        preview.onDrawFrame(null);
        // After release it reads 0, but only once the next frame is drawn.
        assertEquals(0, activeOfSelectedEffect());
    }

    private int activeOfSelectedEffect() {
        // Reads the chain's private filters list and index to reach the selected filter.
        Object chain = ReflectionHelpers.getField(activity, "mFilterChain");
        List<?> filters = ReflectionHelpers.getField(chain, "filters");
        int index = ReflectionHelpers.getField(chain, "index");
        return ReflectionHelpers.getField(filters.get(index), "active");
    }

    private void waitForRecording(boolean recording) throws Exception {
        // Up to 300 polls 10 ms apart, idling the main looper each time; the assertion below
        // reports a timeout.
        for (int i = 0; i < 300 && activity.mRecording != recording; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(recording, activity.mRecording);
    }

    private void assertDimmed(boolean dimmed) {
        // These three buttons dim together: disabled with alpha 0.6 while capturing, enabled with
        // alpha 1.0 otherwise, compared exactly.
        for (int id : new int[]{R.id.change_camera, R.id.play_icon, R.id.audio_icon}) {
            View button = activity.findViewById(id);
            assertEquals(!dimmed, button.isEnabled());
            assertEquals(dimmed ? 0.6f : 1.0f, button.getAlpha(), 0f);
        }
    }
}
