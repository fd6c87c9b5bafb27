/*
 * Robolectric tests drive CameraCapturerActivity through its lifecycle against emulated cameras.
 * They check the camera's preview size, the two filter lists and their highlight, flash, mute,
 * camera switching, the tab buttons, the editor button and the choice of preview fps range. setUp
 * forces the CPU ABI and registers the cameras before every test. start then builds the activity
 * with a CAMERA_TYPE extra, and the helpers reach into its view tree and private fields by
 * reflection. Tests that tap by screen position set a landscape size qualifier so the layout has
 * real coordinates for tapWhereShown.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renrezo.platform.graphics.ShaderEffect;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraCapturerActivityTest {
    /**
     * Kept so a test can drive later lifecycle steps (pause, stop, restart, destroy) on the
     * activity that start built; each start call replaces it.
     */
    private ActivityController<CameraCapturerActivity> controller;
    private CameraCapturerActivity activity;

    @Before
    public void setUp() {
        // The ABI decides whether the activity accepts the device: with "none" it shows a "Device
        // Not Supported" dialog. Resetting the value here keeps an earlier test's override from
        // leaking in.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // Two cameras whose facing equals their id, so id 0 is back-facing and id 1 front-facing
        // under Android's CameraInfo constants.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // colorFilter is static and would otherwise carry one test's chosen colour into the next.
        ShaderEffect.colorFilter = 0;
    }

    /**
     * setup() runs create, start and resume. The extra chooses the camera the way the tests use
     * it: 0 for the rear camera, 1 for the front one.
     */
    private CameraCapturerActivity start(int cameraType) {
        controller = Robolectric.buildActivity(CameraCapturerActivity.class,
                new Intent().putExtra("CAMERA_TYPE", cameraType)).setup();
        activity = controller.get();
        return activity;
    }

    private View tile(int listId, int position) {
        // The list's first child is the row of tiles, and position indexes a tile inside that row.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(listId)).getChildAt(0)).getChildAt(position);
    }

    private int selectedEffect() {
        // mFilterChain is private, so its getSelectedIndex is called by reflection.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(activity, "mFilterChain"), "getSelectedIndex");
    }

    private int imageOf(int viewId) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so tests can
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startOpensCameraFillsBothListsAndHighlightsNone() {
        start(0);
        assertNotNull(activity.mCamera);
        // the emulated camera has no 1280x720: the nearest size it has
        Camera.Size size = activity.mCamera.getParameters().getPreviewSize();
        assertEquals(Arrays.asList(640, 480), Arrays.asList(size.width, size.height));
        // The tile's parent is the row, so its child count is the number of tiles: 46 effects and
        // 29 colours. The last tiles, at indices 45 and 28, are checked by name below.
        assertEquals(46, ((ViewGroup) tile(R.id.fxContainer, 0).getParent()).getChildCount());
        assertEquals(29, ((ViewGroup) tile(R.id.effectsContainer, 0).getParent()).getChildCount());
        assertNotNull(((ImageView) tile(R.id.fxContainer, 45).findViewById(R.id.color_filter_iv)).getDrawable());
        assertEquals("FishEye", ((TextView) tile(R.id.fxContainer, 45).findViewById(R.id.filter_name)).getText());
        assertEquals("Cock", ((TextView) tile(R.id.effectsContainer, 28).findViewById(R.id.filter_name)).getText());
        // At start only tile 0 carries the selected mark.
        assertEquals(View.VISIBLE, tile(R.id.fxContainer, 0).findViewById(R.id.color_filter_selected).getVisibility());
        assertEquals(View.GONE, tile(R.id.fxContainer, 1).findViewById(R.id.color_filter_selected).getVisibility());
        // With the x86 ABI from setUp the unsupported-device dialog never appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ffmpegUnsupportedShowsDialogThatClosesTheScreen() {
        // Set after setUp and before start, so the activity sees an ABI it rejects.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "none");
        start(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device Not Supported", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click posts its work, so the main looper must run before the activity
        // reports finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w820dp-h400dp-land")
    public void effectTileTapSelectsThatChainEntry() {
        start(0);
        // a finger on the tile's name
        tapWhereShown(tile(R.id.fxContainer, 3).findViewById(R.id.filter_name));
        // A tap that lands on the name text still selects the tile's chain entry, index 3.
        assertEquals(3, selectedEffect());
        assertEquals(View.VISIBLE, tile(R.id.fxContainer, 3).findViewById(R.id.color_filter_selected).getVisibility());
        assertEquals(View.GONE, tile(R.id.fxContainer, 0).findViewById(R.id.color_filter_selected).getVisibility());
    }

    @Test
    public void colourTileTapSetsThatFilterAndANewScreenStartsAtNone() {
        start(0);
        // Tapping colour tile 12 writes 12 straight into the static ShaderEffect.colorFilter.
        tile(R.id.effectsContainer, 12).findViewById(R.id.filter_tile).performClick();
        assertEquals(12, ShaderEffect.colorFilter);
        assertEquals(View.VISIBLE, tile(R.id.effectsContainer, 12).findViewById(R.id.color_filter_selected).getVisibility());
        // Choosing a colour leaves the effect chain at entry 0.
        assertEquals(0, selectedEffect());
        // Fully destroying the first screen lets the second start build a new activity.
        controller.pause().stop().destroy();
        start(0);
        // The static field still held 12, so the new activity itself sets it back to 0.
        assertEquals(0, ShaderEffect.colorFilter);
        assertEquals(View.VISIBLE, tile(R.id.effectsContainer, 0).findViewById(R.id.color_filter_selected).getVisibility());
    }

    @Test
    public void flashTogglesTorchOnRearCamera() {
        // Declaring the flash feature lets the click reach the torch path instead of the no-flash
        // toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start(0);
        activity.findViewById(R.id.flash_icon).performClick();
        assertEquals(R.drawable.flash_on, imageOf(R.id.flash_icon));
        // When the icon shows on, the camera is in torch mode, which keeps the light on during
        // preview.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.mCamera.getParameters().getFlashMode());
        activity.findViewById(R.id.flash_icon).performClick();
        assertEquals(R.drawable.flash_off, imageOf(R.id.flash_icon));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.mCamera.getParameters().getFlashMode());
    }

    @Test
    public void flashWithoutHardwareSaysSoAndFrontCameraDimsIt() {
        // Without the feature a rear-camera tap only shows a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        start(0);
        activity.findViewById(R.id.flash_icon).performClick();
        assertEquals("No flash available on your device", ShadowToast.getTextOfLatestToast());
        // Camera 1 faces front, so the flash icon is disabled and dimmed to alpha 0.6.
        start(1);
        assertFalse(activity.findViewById(R.id.flash_icon).isEnabled());
        assertEquals(0.6f, activity.findViewById(R.id.flash_icon).getAlpha(), 0.001f);
    }

    @Test
    public void audioButtonTogglesMuteAndMutedRecordingIsStripped() {
        start(0);
        activity.findViewById(R.id.audio_icon).performClick();
        assertEquals(R.drawable.mute, imageOf(R.id.audio_icon));
        // No recording ran, so outputPath is set by hand for onMediaDone to read.
        ReflectionHelpers.setField(activity, "outputPath", "/sdcard/.vintagefiles/1");
        activity.mRecordingListener.onMediaDone();
        // Posted work from onMediaDone runs here before cmd is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] cmd = ReflectionHelpers.getField(activity, "cmd");
        // Index 2 of the command holds the recorded file. Index 4 is a filter that sets input 0's
        // audio volume to 0.0 under the label a2, because mute was on.
        assertEquals("/sdcard/.vintagefiles/1", cmd[2]);
        assertEquals("[0:a]volume=0.0[a2]", cmd[4]);
        activity.findViewById(R.id.audio_icon).performClick();
        // A second tap turns mute off again.
        assertEquals(R.drawable.unmute, imageOf(R.id.audio_icon));
    }

    @Test
    public void changeCameraReopensOtherCameraWithSameEffect() {
        start(0);
        // Effect 7 is chosen before the switch so the test can see whether it survives.
        tile(R.id.fxContainer, 7).findViewById(R.id.filter_tile).performClick();
        Camera back = activity.mCamera;
        // changeCamera is called directly, with the button as its view argument.
        activity.changeCamera(activity.findViewById(R.id.change_camera));
        assertNotNull(activity.mCamera);
        // Reference inequality shows a new Camera object was opened rather than the rear one kept.
        assertTrue(back != activity.mCamera);
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "mCameraId"));
        // The chain keeps entry 7 across the switch.
        assertEquals(7, selectedEffect());
    }

    /** A finger's touch at the centre of the view's place on the laid-out screen. */
    private void tapWhereShown(View view) {
        // A second of looper time lets layout finish, so the view's position and size are real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates. For example, a view at (100, 40) sized 80x30 gives (140,
        // 55).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        // Dispatching through the decor view lets normal hit-testing pick whatever view is under
        // the point, so overlap or hidden views count as they would for a finger.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Click handlers run after ACTION_UP is handled, so the looper is idled again before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "w820dp-h400dp-land")
    public void tabsShowTheirListsWhereAFingerTaps() {
        start(0);
        // The filter tab shows the colour list (effectsContainer), hides the effect list and
        // brings back fx_icon.
        tapWhereShown(activity.findViewById(R.id.filter_icon));
        assertEquals(R.drawable.filter_sel, imageOf(R.id.filter_icon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fx_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fxContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effectsContainer).getVisibility());
        // Tapping fx_icon hides that icon and shows the effect list; its selected image is on
        // fx_icon_1.
        tapWhereShown(activity.findViewById(R.id.fx_icon));
        assertEquals(R.drawable.fx_sel, imageOf(R.id.fx_icon_1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fxContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fx_icon).getVisibility());
    }

    @Test
    public void playButtonOpensEditor() {
        start(0);
        activity.findViewById(R.id.play_icon).performClick();
        // Only the class of the next started activity is checked, not its extras.
        assertEquals(EditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopReleasesCameraAndResumeReopensItWithChosenEffect() {
        start(0);
        tile(R.id.fxContainer, 21).findViewById(R.id.filter_tile).performClick();
        // pause and stop release the camera, leaving mCamera null.
        controller.pause().stop();
        assertNull(activity.mCamera);
        // restart then resume opens a camera again, and the chain still selects entry 21.
        controller.restart().resume();
        assertNotNull(activity.mCamera);
        assertEquals(21, selectedEffect());
    }

    @Test
    public void bestFpsRangeHasHighestMaximumThenHighestMinimum() {
        // Ranges are written in fps times 1000. Three are listed: (15000,30000), (30000,30000) and
        // (10000,24000).
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.unflatten("preview-fps-range-values=(15000,30000),(30000,30000),(10000,24000);"
                + "preview-fps-range=15000,30000");
        // Two ranges share the highest maximum, 30000, so the higher minimum decides:
        // (30000,30000) beats (15000,30000), and (10000,24000) loses on its maximum.
        PreviewFpsRange best = new PreviewFpsRange(parameters).findBestFpsRange();
        assertEquals(30000, best.getMinFps());
        assertEquals(30000, best.getMaxFps());
    }
}
