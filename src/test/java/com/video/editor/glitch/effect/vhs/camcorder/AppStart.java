/*
 * Sets up Robolectric's device values and cameras before anything starts, since the activity reads
 * them while launching, then resolves the launcher activity through the package manager, runs it
 * to a visible state and walks its window's view tree depth first, one printed line per view.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, on an
 * emulated x86 device with a back and a front camera, and prints each visible view of its screen.
 * Left out of the test run; `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Replaces the static Build.CPU_ABI before any app code runs, so the whole launch sees
        // x86.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        for (int id = 0; id < 2; id++) {
            // Ids 0 and 1 get facing 0 and 1, which are CameraInfo.CAMERA_FACING_BACK and
            // CAMERA_FACING_FRONT.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Limited to this app's package, so only its own launcher activity matches.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws when nothing matches and takes the first entry when several do.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views exist and are shown before printing.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println("Screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
     * whole; each level adds two spaces, giving lines such as "  TextView #label "Go"".
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // getResourceEntryName throws Resources.NotFoundException for an id with no resource
        // entry, such as one assigned at run time.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
