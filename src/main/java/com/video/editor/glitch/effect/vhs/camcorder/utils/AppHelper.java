/*
 * Static helpers shared by the app's screens: a dismiss-only alert, asset font loading, the
 * ordered display names for filters and effects, a two-second tap guard for views, and checks for
 * whether a context can still host UI and whether any network is connected. The public static
 * fields are process-wide state that lives until the process ends and starts at zero or false in
 * each new process. None of the methods depend on each other, so they can be called in any order.
 */
package com.video.editor.glitch.effect.vhs.camcorder.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

public class AppHelper {

    public static int appOpenCount = 0;
    public static int reviewCount = 0;
    public static int promptCount = 0;
    /**
     * Wall-clock time in epoch milliseconds; RatingDialog sets it when a rating of 4 or more sends
     * the user to the store.
     */
    public static long lastRatePromptMillis = 0L;
    public static boolean hasRated = false;


    /**
     * The dialog is not cancelable, so Back and outside taps do nothing and only the single button
     * closes it. show() is called before returning, so the caller gets a dialog that is already on
     * screen and can dismiss it early.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String btnString) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Builds a new Typeface from the app's assets on every call with no caching, so callers that
     * reuse a font should keep the result.
     */
    public static Typeface loadTypeface(Context context, String typefaceName) {
        return Typeface.createFromAsset(context.getAssets(), typefaceName);
    }

    /**
     * Returns a new list on each call, so a caller may change its copy freely. List order defines
     * the position of each filter name, with "None" at index 0 and 29 entries in all.
     */
    public static ArrayList<String> getFilterNames() {
        ArrayList<String> stringList = new ArrayList<>();

        stringList.add("None");
        stringList.add("Crisp");
        stringList.add("Dulled");
        stringList.add("Toy");
        stringList.add("Flash");
        stringList.add("Graphik");

        stringList.add("Fluro");
        stringList.add("Notre");
        stringList.add("Walden");
        stringList.add("Moonbe..");
        stringList.add("Oven");

        stringList.add("Dallas");
        stringList.add("Blues");
        stringList.add("Helsinki");
        stringList.add("Ochre");
        stringList.add("Virginia");

        stringList.add("Sunset");
        stringList.add("Theatre");

        stringList.add("Sand");
        stringList.add("Backit");
        stringList.add("Darken");
        stringList.add("Night");
        stringList.add("Shade");
        stringList.add("Cloudy");
        stringList.add("Dawn");
        stringList.add("Ink");
        stringList.add("Twilight");
        stringList.add("Salmon");
        stringList.add("Cock");

        return stringList;

    }


    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * normally the UI thread. Each call posts its own re-enable, so two calls 1.5 s apart
     * re-enable the view 0.5 s after the second call, when the first delay ends.
     */
    public static void disableViewTemporarily(final View view) {
        view.setEnabled(false); // Disable the view
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true); // Enable it after 2 seconds
            }
        }, 2000);
    }

    /**
     * Null gives false; an Activity gives true only while it is neither finishing nor destroyed;
     * any other context, such as the application context, gives true. Check this before showing a
     * dialog from an async callback.
     */
    public static boolean isContextAlive(Context context) {
        boolean alive = false;
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    alive = true;
                }
            } else {
                alive = true;
            }
        }

        return alive;
    }


    /**
     * Returns a new list on each call; "None" is at index 0 and the 46 names run through index 45,
     * so "Bad TV" is at index 6.
     */
    public static ArrayList<String> getEffectNames() {
        ArrayList<String> stringList = new ArrayList<>();

        stringList.add("None");
        stringList.add("Blotch");
        stringList.add("Noise");
        stringList.add("Grain");
        stringList.add("Tubler");
        stringList.add("Old TV");
        stringList.add("Bad TV");//6

        stringList.add("TV Tube");
        stringList.add("Lines");
        stringList.add("Scan");
        stringList.add("Grill");
        stringList.add("Pipes");
        stringList.add("Edge");

        stringList.add("Texture");
        stringList.add("Salt");
        stringList.add("Theater");
        stringList.add("Radar");
        stringList.add("Signal");
        stringList.add("VHS");
        stringList.add("Drill");
        stringList.add("Salty");
        stringList.add("Arena");

        stringList.add("BioScope");
        stringList.add("Shake");
        stringList.add("Tremble");
        stringList.add("Beat");
        stringList.add("OldFlash");
        stringList.add("Chroma");
        stringList.add("Displace");
        stringList.add("Glitchy1");
        stringList.add("Glitchy2");
        stringList.add("Glitchy3");
        stringList.add("Bricks");
        stringList.add("Slicer");
        stringList.add("Thermal");
        stringList.add("Purple");
        stringList.add("Lemon");
        stringList.add("HueMix");
        stringList.add("Flash");
        stringList.add("Crime");
        stringList.add("Harm");
        stringList.add("Dragon");
        stringList.add("Sin");
        stringList.add("Evel");
        stringList.add("Shift");
        stringList.add("FishEye");

        return stringList;

    }

    /**
     * Returns true as soon as any network reports CONNECTED and false if the service or the info
     * array is missing. Reading network state needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;

        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            final NetworkInfo[] netInfo = manager.getAllNetworkInfo();

            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    NetworkInfo inf = netInfo[i];
                    if (inf.getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }


}
