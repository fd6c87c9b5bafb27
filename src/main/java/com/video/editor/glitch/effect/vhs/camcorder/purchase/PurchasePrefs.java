/*
 * Process-wide singleton over the "purchases" SharedPreferences file. isPurchased reads the key
 * "purchased_" plus the item id and returns false when the key is absent.
 */
package com.video.editor.glitch.effect.vhs.camcorder.purchase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app knows of its purchases, from its SharedPreferences. An item counts as bought only
 * where a stored purchase says so; the app itself stores none.
 */
public class PurchasePrefs {
    private static PurchasePrefs instance;
    private final SharedPreferences prefs;

    private PurchasePrefs(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two first calls can't each build an instance; after the first call the
     * context argument is ignored.
     */
    public static synchronized PurchasePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PurchasePrefs(context);
        }
        return instance;
    }

    public boolean isPurchased(int itemId) {
        return prefs.getBoolean("purchased_" + itemId, false);
    }
}
