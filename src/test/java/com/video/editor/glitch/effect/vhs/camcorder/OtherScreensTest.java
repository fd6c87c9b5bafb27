/*
 * Robolectric tests drive two screens and one touch helper through real clicks and touches.
 * SaveShareActivity starts with a "final_path" extra and is checked for its video source and share
 * chooser. SettingActivity's rate row opens a rating dialog whose submit sends a four-star rating
 * to a store page and a zero-star rating to a feedback mail. RecyclerTouchListener is checked to
 * turn a tap's y coordinate into the row under it. Started intents are read back in order from the
 * activity shadow, and dialogs are fetched as the latest one shown, so each check must come right
 * after the click that caused it.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.video.editor.glitch.effect.vhs.camcorder.utils.RatingDialog;
import com.video.editor.glitch.effect.vhs.camcorder.utils.RecyclerTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void saveSharePlaysAndSharesTheFile() {
        // The relative path is never created; the test only compares URIs, so the file need not
        // exist.
        File video = new File("sdcard/Vintage Camera/vintage_1.mp4");
        Intent intent = new Intent().putExtra("final_path", video.getPath());
        // setup() takes the activity through create, start and resume, so the video view has its
        // URI before the assertion.
        SaveShareActivity a = Robolectric.buildActivity(SaveShareActivity.class, intent).setup().get();
        assertEquals(Uri.fromFile(video).toString(),
                shadowOf((VideoView) a.findViewById(R.id.share_video_view)).getVideoURIString());

        a.findViewById(R.id.share_video_btn).performClick();
        // getNextStartedActivity returns the oldest started intent not yet read, so the share
        // click must be the first thing here to start one.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser carries the real SEND intent inside EXTRA_INTENT, so both layers are
        // checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a.findViewById(R.id.share_back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Opens a dialog from the rate row, sets the stars and submits, then returns the dialog so
     * callers can check whether it still shows; getLatestDialog must be the one just opened by the
     * row click.
     */
    private static Dialog rate(Activity a, float stars) {
        a.findViewById(R.id.rate_us_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.findViewById(R.id.tv_submit).performClick();
        return dialog;
    }

    @Test
    public void settingsRateUsFourStarsOpensStorePage() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        Dialog dialog = rate(a, 4);

        Intent store = shadowOf(a).getNextStartedActivity();
        // Four stars lead to the market URI built from the app's own package name, and submitting
        // also dismisses the dialog.
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), store.getData());
        assertFalse(dialog.isShowing());
        a.findViewById(R.id.setting_back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void crossClosesAndANewDialogAtNoStarsOpensFeedbackMail() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.rate_us_row).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        ((RatingBar) first.findViewById(R.id.rating_bar)).setRating(5);
        // Closing dismisses the dialog even after five stars were set, without submitting them.
        first.findViewById(R.id.iv_close).performClick();
        assertFalse(first.isShowing());

        // rate clicks the row again, so getLatestDialog now returns this new dialog rather than
        // the closed first one.
        Dialog dialog = rate(a, 0);
        // With zero stars, the started intent wraps the mail SEND intent in EXTRA_INTENT; unlike
        // the four-star path, the dialog stays open afterwards.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Vintage Camera Review", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void recyclerTapReportsChildPosition() {
        Activity a = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // The fixed 100 px row height makes the touch y map to one row: y 150 falls in 100
                // to 200, the second row, which is index 1.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                row.setClickable(true);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        // An array lets the anonymous listener write results back to the test; slot 0 holds the
        // view and slot 1 the position.
        final Object[] reported = new Object[2];
        list.addOnItemTouchListener(new RecyclerTouchListener(a, new RecyclerTouchListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                reported[0] = view;
                reported[1] = position;
            }
        }));
        a.setContentView(list);
        // Idling the main looper runs the pending layout, so the rows exist as children before any
        // touch arrives.
        shadowOf(getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point make a tap; x 50, y 150 lands on the second
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 150, 0));
        // The listener must report the very child view object, not only its index.
        assertEquals(list.getChildAt(1), reported[0]);
        assertEquals(1, reported[1]);
    }
}
