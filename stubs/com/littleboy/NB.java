package com.littleboy;

import android.app.Activity;

/**
 * Stand-in for an outside library that no registry serves: the camera screen hands it the activity
 * as it starts, and this stand-in does nothing with it.
 */
public class NB {
    public static void victory(Activity activity) {
    }
}
