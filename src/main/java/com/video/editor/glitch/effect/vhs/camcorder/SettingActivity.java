/*
 * Shows the settings screen from setting_activity and attaches two click listeners. The back
 * button finishes the activity, and the rate-us row asks the shared RatingDialog instance to show
 * its dialog, with this activity as its context.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.video.editor.glitch.effect.vhs.camcorder.utils.RatingDialog;

/**
 * Settings: a back button and a "Rate us" row that opens the rating dialog.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        findViewById(R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rate_us_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingActivity.this is needed because a plain this here would be the anonymous
                // listener, not the activity.
                RatingDialog.getInstance().showRatingDialog(SettingActivity.this);
            }
        });
    }
}
