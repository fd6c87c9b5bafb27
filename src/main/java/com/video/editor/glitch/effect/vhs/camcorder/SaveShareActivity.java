/*
 * Shows a finished video. onCreate reads the file path from the launching intent's "final_path"
 * extra, plays that file in a VideoView at once, and wires two buttons. The share button sends the
 * same file as a video/mp4 ACTION_SEND stream through a system chooser, and the back button
 * finishes the activity.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the video at the extra "final_path" and shares it.
 */
public class SaveShareActivity extends Activity {
    private String finalPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_activity);
        // The path is kept in a field because the share listener runs later and builds its Uri
        // from this same path.
        finalPath = getIntent().getStringExtra("final_path");
        VideoView videoView = findViewById(R.id.share_video_view);
        videoView.setVideoURI(Uri.fromFile(new File(finalPath)));
        videoView.start();
        findViewById(R.id.share_video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(finalPath)));
                // The chooser lets the user pick the receiving app on every share instead of going
                // straight to a default.
                startActivity(Intent.createChooser(shareIntent, "Share video"));
            }
        });
        findViewById(R.id.share_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
