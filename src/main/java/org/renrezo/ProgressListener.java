/*
 * CameraCapture calls onMediaStart, onMediaDone and onError on its recording thread, but a failure
 * inside start() reaches onError on the caller's thread.
 */
package org.renrezo;

/** Told what a recording does, from the thread that does it. */
public interface ProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaPause();

    void onMediaStop();

    void onMediaDone();

    void onError(Exception e);
}
