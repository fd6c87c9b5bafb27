/*
 * Robolectric tests for EditorActivity cover scanning the clip folder, selection limits, deletion,
 * theme slots, titles, preview playback, export through a real ffmpeg binary, sharing, back
 * handling and ffmpeg progress parsing. makeClips encodes real mp4 files once per class with the
 * host's ffmpeg. put copies one into the camera folder and registers its duration and a frame with
 * the metadata shadow. AsyncTasks go to a PausedExecutorService, so drain and runExport alternate
 * background tasks with the main looper until both are quiet. setUp empties the folder and clears
 * the FFmpeg singleton each time so nothing carries between tests.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * The same absolute folder the camera screen records into.
     */
    private static final File DIR = new File("/sdcard/.vintagefiles");
    private static File clip, shortClip;
    /**
     * Recreated per test so queued tasks never cross tests.
     */
    private PausedExecutorService executor;

    /** 2 s and 1 s clips in the camera's format (H.264 1280x720 at 30 fps, AAC 44100 Hz mono), made by Debian's ffmpeg. */
    @BeforeClass
    public static void makeClips() throws Exception {
        clip = makeClip(2);
        shortClip = makeClip(1);
    }

    private static File makeClip(int seconds) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // A red 1280x720 30 fps video source and a silent 44100 Hz mono source, cut to the given
        // seconds by -t and -shortest. -y overwrites the empty temp file createTempFile made.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "color=c=red:s=1280x720:r=30:d=" + seconds,
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "" + seconds, "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath()).inheritIO().start();
        // A non-zero exit would leave the tests working on an empty file.
        assertEquals(0, p.waitFor());
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // FFmpegAndroid's Util.isDebug does flags &= FLAG_DEBUGGABLE on the app's ApplicationInfo;
        // a device's package manager keeps its own copy, so it still knows the app afterwards.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.applicationInfo = new ApplicationInfo(app.getApplicationInfo());
        // Reinstalls the package with the copied ApplicationInfo.
        shadowOf(app.getPackageManager()).installPackage(info);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // Clears the static instance so each test's activity starts without one left from an
        // earlier test.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        executor = new PausedExecutorService();
        // AsyncTasks now run only when a test calls executor.runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // listFiles returns null before the folder exists, which the loop's guard handles; mkdirs
        // then creates it.
        File[] old = DIR.listFiles();
        for (int i = 0; old != null && i < old.length; i++)
            old[i].delete();
        DIR.mkdirs();
    }

    /** Puts the clip in the camera's folder; the metadata shadow answers as a device would. */
    private String put(String name) throws Exception {
        // The default is the 2 s clip with a duration of "2000" ms.
        return put(name, clip, "2000");
    }

    private String put(String name, File source, String durationMs) throws Exception {
        File f = new File(DIR, name);
        Files.copy(source.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Duration is given in milliseconds as a string, the form the retriever returns.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, durationMs);
        // A 16x9 frame at time 1 gives the thumbnails and first-frame view a bitmap.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1,
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        return f.getPath();
    }

    /** The order the app lists the folder in: File.listFiles reversed. */
    private static List<String> listed() {
        // Inserting at index 0 reverses the listing: [a, b, c] becomes [c, b, a].
        List<String> paths = new ArrayList<>();
        for (File f : DIR.listFiles())
            paths.add(0, f.getPath());
        return paths;
    }

    private void drain() {
        // Background tasks can post to the main looper and main-thread work can queue more tasks,
        // so rounds repeat until both are empty, with 50 rounds at most.
        for (int i = 0; i < 50 && (executor.hasQueuedTasks() || !shadowOf(getMainLooper()).isIdle()); i++) {
            executor.runAll();
            shadowOf(getMainLooper()).idle();
        }
    }

    private EditorActivity start() {
        // drain lets the folder scan started during setup finish.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        drain();
        return activity;
    }

    private static View tile(EditorActivity a, int list, int index, int id) {
        // The list's first child is the row of tiles, and id picks a view inside tile index.
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(list)).getChildAt(0);
        return row.getChildAt(index).findViewById(id);
    }

    /** A tap, then the main looper runs, as between a user's taps. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void click(EditorActivity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * Opens the title editor through a slot, fills both lines and confirms with done.
     */
    private static void title(EditorActivity a, int slot, String line1, String line2) {
        click(a, slot);
        ((EditText) a.findViewById(R.id.first_et)).setText(line1);
        ((EditText) a.findViewById(R.id.second_et)).setText(line2);
        click(a, R.id.done_text_iv);
    }

    @Test
    public void scanListsClipsInReversedListingOrderBehindLoading() throws Exception {
        put("1000.mp4");
        // The non-mp4 file is left out of the list, so only two tiles appear.
        new File(DIR, "notes.txt").createNewFile();
        put("2000.mp4");
        EditorActivity a = start();
        List<String> clips = listed();
        // Without notes.txt, the reversed listing is the expected tile order.
        clips.remove(new File(DIR, "notes.txt").getPath());

        // The latest dialog is the scan's loading dialog, already dismissed once drain returned.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        for (int i = 0; i < 2; i++) {
            // Tile i plays clips.get(i), which shows the tiles follow the reversed listing.
            tap(tile(a, R.id.videos_listview, i, R.id.play_vid_img));
            assertEquals(clips.get(i),
                    shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString());
        }
        assertEquals(2, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.videos_listview)).getChildAt(0)).getChildCount());
    }

    @Test
    public void selectionStopsAtFive() throws Exception {
        for (int i = 1; i <= 6; i++)
            put(i + ".mp4");
        EditorActivity a = start();
        for (int i = 0; i < 6; i++)
            tap(tile(a, R.id.videos_listview, i, R.id.single_lay_parent));

        // The sixth selection is refused with a toast, so tile 4 is marked and tile 5 is not.
        assertEquals("You can't add more than 5 videos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tile(a, R.id.videos_listview, 4, R.id.selected_video_tv).getVisibility());
        assertEquals(View.GONE, tile(a, R.id.videos_listview, 5, R.id.selected_video_tv).getVisibility());
        // With clips selected the middle play button shows and share is fully opaque.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mid_video_play_iv).getVisibility());
        assertEquals(1.0f, a.findViewById(R.id.share_btn).getAlpha(), 0);
        Bitmap frame = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.first_frame_img)).getDrawable()).getBitmap();
        // The 16x9 frame is shown 200 pixels wide.
        assertEquals(200, frame.getWidth());
    }

    @Test
    public void playMarkPlaysClipAndPlayerClosesAtEnd() throws Exception {
        String path = put("1.mp4");
        EditorActivity a = start();
        tap(tile(a, R.id.videos_listview, 0, R.id.play_vid_img));

        VideoView video = a.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_lay).getVisibility());
        assertEquals(path, shadowOf(video).getVideoURIString());
        // Calling the completion listener stands in for playback reaching its end, which closes
        // the player.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(View.GONE, a.findViewById(R.id.player_lay).getVisibility());
    }

    @Test
    public void deleteWithYesRemovesFileAndKeepsALaterSelection() throws Exception {
        put("1.mp4");
        put("2.mp4");
        EditorActivity a = start();
        // The path of tile 0, taken before it is deleted.
        String path = listed().get(0);
        // Tile 1 is selected, then tile 0 is deleted, so the selected clip moves to index 0 and
        // keeps its mark.
        tap(tile(a, R.id.videos_listview, 1, R.id.single_lay_parent));
        tap(tile(a, R.id.videos_listview, 0, R.id.delete_vid_img));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));

        assertFalse(new File(path).exists());
        assertEquals(1, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.videos_listview)).getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, tile(a, R.id.videos_listview, 0, R.id.selected_video_tv).getVisibility());
    }

    @Test
    public void themeTapsFillSlotsDeleteMarkClearsItsSlotAndTileZeroClearsBoth() {
        EditorActivity a = start();
        // fx_btn opens the theme list.
        click(a, R.id.fx_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fxlistview).getVisibility());
        // The first theme tap fills slot 1 and the second fills slot 2, labelled "Theme 1" and
        // "Theme 2".
        tap(tile(a, R.id.fxlistview, 3, R.id.single_lay_parent));
        tap(tile(a, R.id.fxlistview, 15, R.id.single_lay_parent));

        assertEquals("Theme 1", ((TextView) tile(a, R.id.fxlistview, 3, R.id.selected_video_tv)).getText().toString());
        assertEquals("Theme 2", ((TextView) tile(a, R.id.fxlistview, 15, R.id.selected_video_tv)).getText().toString());
        // With both slots filled, first_video_tv is enabled and second_video_tv is not.
        assertTrue(a.findViewById(R.id.first_video_tv).isEnabled());
        assertFalse(a.findViewById(R.id.second_video_tv).isEnabled());

        // The delete mark on tile 15 clears only slot 2: the flags become true, false and slot 1's
        // cover stays.
        tap(tile(a, R.id.fxlistview, 15, R.id.delete_vid_img));
        assertTrue(a.findViewById(R.id.second_video_tv).isEnabled());
        assertEquals(Arrays.asList(true, false), Arrays.asList(
                ReflectionHelpers.getField(a, "hasFirstTheme"), ReflectionHelpers.getField(a, "hasSecondTheme")));
        assertEquals(View.GONE, tile(a, R.id.fxlistview, 15, R.id.selected_video_tv).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.first_video_cover_img)).getDrawable());

        // Tile 0 clears both slots, both covers and the remaining mark.
        tap(tile(a, R.id.fxlistview, 0, R.id.single_lay_parent));
        assertNull(((ImageView) a.findViewById(R.id.first_video_cover_img)).getDrawable());
        assertNull(((ImageView) a.findViewById(R.id.second_video_cover_img)).getDrawable());
        assertEquals(View.GONE, tile(a, R.id.fxlistview, 3, R.id.selected_video_tv).getVisibility());
    }

    @Test
    public void textEditorDoneKeepsLines() {
        EditorActivity a = start();
        // The second line has spaces on both sides; reopening shows it trimmed to "World".
        title(a, R.id.first_vid_lay, "Hello", " World ");

        // Done hides the editor's blur layer and switches the slot button to the edit icon.
        assertEquals(View.GONE, a.findViewById(R.id.blur_view).getVisibility());
        assertEquals(R.drawable.edit, shadowOf(((ImageView) a.findViewById(R.id.first_video_tv)).getDrawable()).getCreatedFromResId());
        click(a, R.id.first_vid_lay);
        assertEquals(View.VISIBLE, a.findViewById(R.id.blur_view).getVisibility());
        assertEquals("World", ((EditText) a.findViewById(R.id.second_et)).getText().toString());
    }

    @Test
    public void previewPlaysThemeThenClipsInOrder() throws Exception {
        put("1.mp4");
        put("2.mp4");
        EditorActivity a = start();
        // Theme tile 1 plays the raw resource theme2; its 3000 ms duration is registered under
        // that URI.
        String theme = "android.resource://" + a.getPackageName() + "/" + R.raw.theme2;
        ShadowMediaMetadataRetriever.addMetadata(theme, METADATA_KEY_DURATION, "3000");
        for (int i = 0; i < 2; i++)
            tap(tile(a, R.id.videos_listview, i, R.id.single_lay_parent));
        click(a, R.id.fx_btn);
        tap(tile(a, R.id.fxlistview, 1, R.id.single_lay_parent));
        title(a, R.id.first_vid_lay, "Hi", "There");
        click(a, R.id.mid_video_play_iv);
        // the zoom animations restart each other on every frame; only the title timers run here
        ShadowChoreographer.setPaused(true);

        VideoView video = a.findViewById(R.id.videoView);
        TextView opening = a.findViewById(R.id.start_theme_tv);
        List<String> played = new ArrayList<>();
        // Three plays: the theme, then the two clips. Each is prepared, then completed so playback
        // moves on.
        for (int i = 0; i < 3; i++) {
            played.add(shadowOf(video).getVideoURIString());
            shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
            if (i == 0) {
                assertEquals("Hi", opening.getText().toString());
                assertNotNull(opening.getAnimation());
                // The opening title is still shown 2.9 s after prepare and gone by 3.1 s, around
                // the theme's 3000 ms.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
                assertEquals(View.VISIBLE, opening.getVisibility());
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
                assertEquals(View.GONE, opening.getVisibility());
            }
            shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        }
        // The theme plays first, then the clips in listing order, and the player closes after the
        // last one.
        assertEquals(Arrays.asList(theme, listed().get(0), listed().get(1)), played);
        assertEquals(View.GONE, a.findViewById(R.id.player_lay).getVisibility());
    }

    @Test
    public void exportJoinsThemesAndClipsWithTitlesAndOpensSaveShare() throws Exception {
        put("1.mp4");
        put("2.mp4");
        EditorActivity a = start();
        // Swaps in the host ffmpeg after the activity loaded its own binary.
        useDebianFfmpeg(a);
        // Each selected theme is exported to a cache file whose 3000 ms duration is registered
        // here.
        for (int n = 1; n <= 2; n++)
            ShadowMediaMetadataRetriever.addMetadata(new File(a.getCacheDir(), "vintage_theme_" + n + ".mp4").getPath(),
                    METADATA_KEY_DURATION, "3000");
        for (int i = 0; i < 2; i++)
            tap(tile(a, R.id.videos_listview, i, R.id.single_lay_parent));
        click(a, R.id.fx_btn);
        tap(tile(a, R.id.fxlistview, 1, R.id.single_lay_parent));
        tap(tile(a, R.id.fxlistview, 2, R.id.single_lay_parent));
        // the characters that ffmpeg's filter syntax reads
        title(a, R.id.first_vid_lay, "It's 5:00,", "[go]; 100% \\ done");
        title(a, R.id.second_vid_lay, "The", "End");
        click(a, R.id.share_btn);

        // The progress bar moved above 0 while ffmpeg ran.
        assertTrue(runExport(a) > 0);
        // Two 3 s themes plus two 2 s clips make 10 s, give or take 0.2 s.
        assertEquals(10.0, exportedSeconds(a), 0.2);
    }

    @Test
    public void exportOfOneClipUnderTwoSecondsWithATitleLeavesTheTitleOut() throws Exception {
        // A 1 s clip with a registered duration of "1000" ms.
        put("1.mp4", shortClip, "1000");
        EditorActivity a = start();
        useDebianFfmpeg(a);
        tap(tile(a, R.id.videos_listview, 0, R.id.single_lay_parent));
        title(a, R.id.first_vid_lay, "Hello", "World");
        click(a, R.id.share_btn);

        runExport(a);
        // The export lasts the clip's 1 s.
        assertEquals(1.0, exportedSeconds(a), 0.2);
    }

    /** Debian's ffmpeg over the AAR's Android binary, now that loadBinary is done. */
    private static void useDebianFfmpeg(EditorActivity a) throws Exception {
        // The activity runs filesDir/ffmpeg, so the host binary is copied over it and made
        // executable.
        File bin = new File(a.getFilesDir(), "ffmpeg");
        Files.copy(new File("/usr/bin/ffmpeg").toPath(), bin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        bin.setExecutable(true);
        // A relative path, resolved against the working directory; exportedSeconds deletes it
        // again.
        new File("sdcard/Vintage Camera").mkdirs();
    }

    /** Runs the export until the next screen opens; gives the highest progress the bar showed. */
    private int runExport(EditorActivity a) {
        NumberProgressBar bar = a.findViewById(R.id.progressbar);
        View progress = a.findViewById(R.id.progress_lay);
        int moved = 0;
        // Up to 50 rounds until SaveShareActivity is started. peek leaves the intent for
        // exportedSeconds to take.
        for (int i = 0; i < 50 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            executor.runAll();
            while (!shadowOf(getMainLooper()).isIdle()) {
                // Running one main-looper task at a time lets the bar's progress be sampled
                // between updates while the progress layout shows.
                shadowOf(getMainLooper()).runOneTask();
                if (progress.getVisibility() == View.VISIBLE)
                    moved = Math.max(moved, bar.getProgress());
            }
        }
        return moved;
    }

    /** SaveShareActivity is opened with the exported file: its length, and the file is removed. */
    private static double exportedSeconds(EditorActivity a) throws Exception {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("final_path"));
        // The export lands in the relative Vintage Camera folder with a vintage_ prefix.
        assertTrue(out.getPath().startsWith("sdcard/Vintage Camera/vintage_"));
        // ffprobe prints only the container duration in seconds, with no key.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out.getPath()).start();
        // Output is read before waitFor so the pipe is drained.
        String duration = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        // Removes the file, then Vintage Camera, then sdcard; each folder delete only succeeds
        // once it is empty.
        out.delete();
        out.getParentFile().delete();
        out.getParentFile().getParentFile().delete();
        return Double.parseDouble(duration);
    }

    @Test
    public void shareWithOnePlainClipPassesItOn() throws Exception {
        String path = put("1.mp4");
        EditorActivity a = start();
        tap(tile(a, R.id.videos_listview, 0, R.id.single_lay_parent));
        click(a, R.id.share_btn);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), next.getComponent().getClassName());
        // With one clip and no themes or titles, no export runs and the clip's own path is passed
        // on.
        assertEquals(path, next.getStringExtra("final_path"));
    }

    @Test
    public void shareWithNoClipAsksForOne() {
        EditorActivity a = start();
        click(a, R.id.share_btn);
        assertEquals("Please choose a Video First",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void seekBarDragSeeksPlayer() {
        EditorActivity a = start();
        SeekBar bar = a.findViewById(R.id.video_play_seekbar);
        // A max is set so 1500 is in range; a user change of 1500 seeks the player to 1500.
        bar.setMax(5000);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        assertEquals(1500, ((VideoView) a.findViewById(R.id.videoView)).getCurrentPosition());
    }

    @Test
    public void settingsOpensAndBackClosesLayersInOrder() {
        EditorActivity a = start();
        click(a, R.id.setting_btn);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The player is shown directly, then the title editor is opened over it.
        a.findViewById(R.id.player_lay).setVisibility(View.VISIBLE);
        click(a, R.id.first_vid_lay);
        // Back closes the title editor first, then the player, and only the third back finishes.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.blur_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_lay).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.player_lay).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static float progress(EditorActivity a, String line, float total) {
        // Sets the total duration in seconds, then calls the private parseTimeProgress by
        // reflection.
        ReflectionHelpers.setField(a, "totalDuration", total);
        return ReflectionHelpers.callInstanceMethod(a, "parseTimeProgress", ClassParameter.from(String.class, line));
    }

    @Test
    public void timeLineGivesPercentOfTotal() {
        EditorActivity a = start();
        // time=00:00:02.64 is 2.64 s, and 2.64 / 9 × 100 = 29.33 percent.
        assertEquals(29.33f, progress(a, "frame=  79 fps=0.0 q=-1.0 size=  1kB time=00:00:02.64 bitrate=", 9), 0.01);
    }

    @Test
    public void lineWithoutTimeThrows() {
        EditorActivity a = start();
        // A line with no time= field makes parsing throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> progress(a, "Press [q] to stop, [?] for help", 130));
    }

    @Test
    public void drawTextSlicesPulseAndLastHasNoComma() {
        EditorActivity a = start();
        // The window starting at 0 is split into drawtext slices joined by commas. The first slice
        // is enabled from 0.0 to 0.1 s at size 68.0, and the sixth is at 78.0.
        String filter = a.buildDrawTextFilter("x0", "y0", "Hi", 0, 1.0f, 70, 80, 1);
        String[] slices = filter.split(",drawtext=");

        assertTrue(slices.length >= 10 && slices.length <= 11);
        assertTrue(slices[0].startsWith("drawtext=enable='between(t,0.0,0.1)':"));
        assertTrue(slices[0].contains("fontsize=68.0:fontcolor=#ffffff:text=Hi:y=y0:x=x0"));
        assertTrue(slices[5].contains("fontsize=78.0"));
        // No comma follows the last slice.
        assertFalse(filter.endsWith(","));
    }

    @Test
    public void drawTextEmptyWindowPassesThePictureOn() {
        EditorActivity a = start();
        // With a zero-length window the result is "null", ffmpeg's filter that passes video
        // through unchanged.
        assertEquals("null", a.buildDrawTextFilter("x0", "y0", "Hi", 0, 0, 70, 80, 1));
    }
}
