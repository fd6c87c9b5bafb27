/*
 * Runs a landscape camera screen that shows the camera through a GL surface with one shader effect
 * chosen from a chain of 46, and records that processed stream to a file. The camera, media
 * factory, recorder, filter chain and preview are built together in initViews. They are torn down
 * and rebuilt in a fixed order on camera switch, on stop and on resume: the camera is opened
 * first, the preview is created after the recorder, and the saved filter index is applied last.
 * Recording starts through toggleStreaming, and mRecordingListener reports back on the UI thread,
 * driving mRecording and the button states. When audio is muted, a finished recording is passed
 * through FFmpeg, and the original file is deleted once that succeeds.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.littleboy.NB;
import com.video.editor.glitch.effect.vhs.camcorder.adapters.ColorFilterAdapter;
import com.video.editor.glitch.effect.vhs.camcorder.adapters.FxAdapter;
import com.video.editor.glitch.effect.vhs.camcorder.purchase.PurchasePrefs;
import com.video.editor.glitch.effect.vhs.camcorder.utils.AppHelper;
import com.video.editor.glitch.effect.vhs.camcorder.utils.HorizontalListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.renrezo.CameraCapture;
import org.renrezo.ProgressListener;
import org.renrezo.VideoEffect;
import org.renrezo.VideoFormat;
import org.renrezo.domain.Preview;
import org.renrezo.domain.Resolution;
import org.renrezo.domain.Segment;
import org.renrezo.domain.graphics.TextureRenderer;
import org.renrezo.platform.AndroidAudioFormat;
import org.renrezo.platform.AndroidVideoFormat;
import org.renrezo.platform.MediaObjectFactory;
import org.renrezo.platform.graphics.ShaderEffect;
import org.renrezo.shader.FisheyeShader;
import org.renrezo.shader.GlitchDotEffect;
import org.renrezo.shader.GlitchShader;
import org.renrezo.shader.PosterizeShader;
import org.renrezo.shader.RgbShakeEffect;
import org.renrezo.shader.RgbSplitRadialEffect;
import org.renrezo.shader.VerticalJerkFilter;
import org.renrezo.shader.RgbSplitGlitchFilter;
import org.renrezo.shader.ThermalMouseFilter;
import org.renrezo.shader.HueRotationFilter;
import org.renrezo.shader.PosterizeFilter;
import org.renrezo.shader.RingGlitchFilter;
import org.renrezo.shader.TvGlitchEffect;
import org.renrezo.shader.TimeGlitchEffect;
import org.renrezo.shader.TypedGlitchEffect;
import org.renrezo.shader.GlobalTimeNoiseEffect;
import org.renrezo.shader.SepiaGlobalTimeNoiseEffect;
import org.renrezo.shader.GlitchFilter;
import org.renrezo.shader.GlitchEffectFilter;
import org.renrezo.shader.GlitchFilter2;

public class CameraCapturerActivity extends Activity implements Animation.AnimationListener {

    private final String tag = getClass().getName();
    Camera mCamera;
    private CameraCapture mRecorder;
    /**
     * Read only when a recording finishes, in onMediaDone. The encoder is still configured with an
     * audio track, so muting works by post-processing the file rather than by skipping audio
     * capture.
     */
    private boolean mAudioEnabled = true;
    /**
     * Set by openCamera when continuous video focus is listed; no shown code sets it back to
     * false.
     */
    private boolean mContinuousFocus = false;
    /**
     * Set by openCamera when the flash-off mode is listed and applied; no shown code sets it back
     * to false.
     */
    private boolean mFlashOffApplied = false;
    /**
     * Survives camera switches: buildFilterChain re-applies the torch to a newly opened back
     * camera while this is true.
     */
    private boolean mTorch_on = false;
    /**
     * Set in onStop so that onResume knows it must rebuild the camera pipeline. It is false on
     * first launch because initViews has already built the pipeline.
     */
    private boolean mResumeCamera = false;
    /**
     * Holds 0 or 1 and is passed to Camera.open; the value 1 also disables the flash button in
     * buildFilterChain.
     */
    private int mCameraId = 0;
    /**
     * True from the recorder's onMediaStart callback until onMediaDone or onError, not from the
     * moment the record button is tapped.
     */
    boolean mRecording = false;
    Camera.Parameters cameraParameters;
    File dir;
    private Chronometer chronometer;
    private MediaObjectFactory mCaptureSource;
    private GLSurfaceView mPreview;
    private int screenWidth;
    private HorizontalListView effectsList,
            fxList;
    private List<Camera.Size> mSupportedPreviewSizes;
    private Preview mRenderer;
    private ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mTask;
    /**
     * This pair of 720 and 1280 feeds the preview size choice, every filter's input resolution,
     * the preview layout size and videoSize.
     */
    private int myWidth = 720;
    private int myHeight = 1280;
    private int screenHeight;
    private FFmpeg ffmpeg;
    private String[] cmd;
    private String outputPath;
    private ProgressDialog pdialog;
    private Animation slideInLeft, slideInLeft2, slideInRight;
    private ImageView streamButton, changeCamButton, flash, fxButton, glitchButton,
            fxButton_selected, audio, filterButton, playButton;
    private int filterIndex = 0;
    /**
     * Built from 1280 and then 720; configureEncoders reads the encoder's width and height from
     * it.
     */
    private Resolution videoSize = new Resolution(myHeight, myWidth);
    /**
     * One object is handed to both the recorder and the renderer. buildFilterChain refills its
     * list in place, so the references they hold stay valid across rebuilds.
     */
    private FilterChain mFilterChain = new FilterChain();
    private TextureRenderer.FillMode scaleMode = TextureRenderer.FillMode.PreserveAspectCrop;
    private int selectedTab = 0;
    float startX = 0.0F;
    float endX = 1.0F;
    float startY = 0.0F;
    float endY = 1.0F;
    float scale = 1.0F;
    float offsetX = 0.0F;
    float offsetY = 0.0F;
    float rotation = 0.0F;
    float scaleX = 1.0F;
    float scaleY = 1.0F;
    /**
     * Every callback that does work is forwarded with runOnUiThread, because each one touches
     * views or mRecording.
     */
    public ProgressListener mRecordingListener = new ProgressListener() {

        @Override
        public void onMediaStart() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer, the flag and the button state switch to recording only once
                        // the recorder confirms the start; the progress dialog opened in
                        // toggleStreaming is closed here.
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        mRecording = true;
                        streamButton.setEnabled(true);
                        updateRecordButtons();
                        try {
                            if (pdialog != null && pdialog.isShowing()) {
                                pdialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(final Exception e) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to toString when the exception carries no message, so the
                        // dialog never shows null.
                        String message = e.getMessage() != null ? e.getMessage() : e.toString();
                        showMessage("Capturing failed\n" + message, null);
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        // Returns to idle so the record button can start a new session.
                        mRecording = false;
                        streamButton.setEnabled(true);
                        updateRecordButtons();
                    }
                });
            } catch (Exception ex) {
            }
        }

        @Override
        public void onMediaDone() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecording = false;
                        streamButton.setEnabled(true);
                        updateRecordButtons();
                        // Muting is applied after the fact: stripAudio re-encodes the finished
                        // file at outputPath.
                        if (!mAudioEnabled) {
                            stripAudio();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onMediaStop() {
        }

        @Override
        public void onMediaProgress(float progress) {
        }

        @Override
        public void onMediaPause() {
        }
    };
    /**
     * Drawable ids for the 29-entry effects strip, filled in initViews.
     */
    private ArrayList<Integer> efectList = new ArrayList<Integer>();
    /**
     * Drawable ids for the 46-entry fx strip, the same count as the filters placed in the chain by
     * buildFilterChain.
     */
    private ArrayList<Integer> fxList_= new ArrayList<Integer>();
    /**
     * Exists only while the glitch button is held; it is cancelled and set to null on release.
     */
    private Timer holdTimer;

    /**
     * Replaces the chain's contents with new filter objects bound to captureSource's EGL helper,
     * in a fixed order that defines the indices used by setSelectedIndex. The chain's selected
     * index is not touched, so the current choice carries over by position. It also refreshes the
     * flash button for the current camera and re-enables the torch, so it must run after
     * openCamera has set mCamera and cameraParameters.
     */
    private void buildFilterChain(MediaObjectFactory captureSource) {
        ArrayList<VideoEffect> filters = mFilterChain.getFilters();
        // Clearing first keeps the count at 46 no matter how often this runs: at start, after each
        // stop and after each camera switch.
        filters.clear();
        filters.add(new VerticalJerkFilter(0, captureSource.getEglUtil()));
        filters.add(new TimeGlitchEffect(0, captureSource.getEglUtil()));

        filters.add(new GlobalTimeNoiseEffect(0, captureSource.getEglUtil()));
        filters.add(new SepiaGlobalTimeNoiseEffect(0, captureSource.getEglUtil()));
        filters.add(new GlitchFilter( 0, captureSource.getEglUtil()));
        filters.add(new GlitchEffectFilter(0, captureSource.getEglUtil(),5));
        filters.add(new GlitchEffectFilter(0, captureSource.getEglUtil(),6));
        filters.add(new GlitchEffectFilter(0, captureSource.getEglUtil(),7));
        filters.add(new GlitchEffectFilter(0, captureSource.getEglUtil(),8));
        filters.add(new GlitchEffectFilter(0, captureSource.getEglUtil(),9));
        filters.add(new GlitchEffectFilter(0, captureSource.getEglUtil(),10));
        filters.add(new GlitchFilter2( 0, captureSource.getEglUtil(), 11));
        filters.add(new GlitchFilter2( 0, captureSource.getEglUtil(), 12));
        filters.add(new GlitchFilter2( 0, captureSource.getEglUtil(), 13));
        filters.add(new GlitchFilter2( 0, captureSource.getEglUtil(), 14));
        filters.add(new GlitchFilter2( 0, captureSource.getEglUtil(), 15));
        filters.add(new TypedGlitchEffect(0,captureSource.getEglUtil(),16));
        filters.add(new TypedGlitchEffect(0,captureSource.getEglUtil(),17));
        filters.add(new TypedGlitchEffect(0,captureSource.getEglUtil(),18));
        filters.add(new TypedGlitchEffect(0,captureSource.getEglUtil(),19));
        filters.add(new TypedGlitchEffect(0,captureSource.getEglUtil(),20));
        filters.add(new TvGlitchEffect(0,captureSource.getEglUtil(),21));
        filters.add(new TvGlitchEffect(0,captureSource.getEglUtil(),22));
        filters.add(new TvGlitchEffect(0,captureSource.getEglUtil(),23));
        filters.add(new TvGlitchEffect(0,captureSource.getEglUtil(),24));
        filters.add(new TvGlitchEffect(0,captureSource.getEglUtil(),25));
        filters.add(new TvGlitchEffect(0,captureSource.getEglUtil(),26));
        filters.add(new RgbShakeEffect(0,captureSource.getEglUtil()));
        filters.add(new RgbSplitRadialEffect(0,captureSource.getEglUtil()));
        filters.add(new RgbSplitGlitchFilter(0,captureSource.getEglUtil(),0));
        filters.add(new RgbSplitGlitchFilter(0,captureSource.getEglUtil(),1));
        filters.add(new RgbSplitGlitchFilter(0,captureSource.getEglUtil(),2));
        filters.add(new GlitchDotEffect(0,captureSource.getEglUtil()));
        filters.add(new RingGlitchFilter( 0, captureSource.getEglUtil()));
        filters.add(new ThermalMouseFilter(0, captureSource.getEglUtil()));
        filters.add(new PosterizeShader(0, captureSource.getEglUtil(),1.0f,0.0f));
        filters.add(new PosterizeShader(0, captureSource.getEglUtil(),0.0f,1.0f));
        filters.add(new HueRotationFilter( 0, captureSource.getEglUtil(),1));
        filters.add(new HueRotationFilter( 0, captureSource.getEglUtil(),2));
        filters.add(new PosterizeFilter(0,captureSource.getEglUtil(),1));
        filters.add(new PosterizeFilter(0,captureSource.getEglUtil(),2));
        filters.add(new PosterizeFilter(0,captureSource.getEglUtil(),3));
        filters.add(new PosterizeFilter(0,captureSource.getEglUtil(),4));
        filters.add(new PosterizeFilter(0,captureSource.getEglUtil(),5));
        filters.add(new GlitchShader(0,captureSource.getEglUtil()));
        filters.add(new FisheyeShader(0, captureSource.getEglUtil()));
        // Camera 1 gets a disabled, dimmed flash button. Any other camera gets the button back and
        // has the torch re-applied if it was on before the switch.
        if (mCameraId == 1) {
            flash.setEnabled(false);
            flash.setAlpha(0.6f);
            flash.setImageResource(R.drawable.flash_on);
        } else {
            flash.setEnabled(true);
            flash.setAlpha(1.0f);
            if (mTorch_on) {
                flash.setImageResource(R.drawable.flash_on);
                enableTorch();
            } else {
                flash.setImageResource(R.drawable.flash_off);
            }
        }
    }
    /**
     * Runs the command asynchronously through the FFmpeg wrapper; only onSuccess acts, and the
     * other callbacks just log. If a command is still running, the exception is caught and its
     * message shown in a toast.
     */
    private void runFfmpeg(final String[] command) {

        try {

            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(tag, "Started command : ffmpeg " + command);
                }

                @Override
                public void onFailure(String message) {
                    Log.e(tag, "Failure command : ffmpeg " + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.e(tag, "Success command : ffmpeg " + message);
                    // outputPath is read when the command succeeds, not when it was built, so it
                    // names whichever recording is current at that moment. That file is deleted
                    // and its path rescanned so the media store drops it.
                    File file = new File(outputPath);

                    if (file.exists()) {
                        if (file.delete()) {
                            System.out.println("file Deleted :" + outputPath);
                            MediaScannerConnection.scanFile(
                                    CameraCapturerActivity.this,
                                    new String[]{outputPath}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path,
                                                                    Uri uri) {
                                            Log.e("ExternalStorage", "Scanned " + path + ":");
                                            Log.e("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        } else {
                            System.out.println("file not Deleted :" + outputPath);
                        }
                    }

                }

                @Override
                public void onFinish() {
                    Log.d(tag, "Finished command : ffmpeg " + command);
                }

                @Override
                public void onProgress(String message) {
                    Log.e(tag, "Started command : ffmpeg " + message);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // FFmpeg is already running a command
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs setContentView and the ffmpeg instance from onCreate. Builds the capture pipeline,
     * fills both icon strips and wires the buttons, then selects filter 0, which needs the
     * mRenderer set by createPreview.
     */
    private void initViews() {

        // Recordings are written into this folder; buildOutputPath uses a folder of the same name
        // under /sdcard.
        dir = new File(Environment.getExternalStorageDirectory()
                + "/.vintagefiles");
        dir.mkdir();
        streamButton = findViewById(R.id.streaming);
        changeCamButton = findViewById(R.id.change_camera);
        glitchButton = findViewById(R.id.flux);
        flash = findViewById(R.id.flash_icon);
        playButton = findViewById(R.id.play_icon);
        audio = findViewById(R.id.audio_icon);
        effectsList = findViewById(R.id.effectsContainer);
        fxList = findViewById(R.id.fxContainer);
        filterButton = findViewById(R.id.filter_icon);
        fxButton = findViewById(R.id.fx_icon);
        fxButton_selected = findViewById(R.id.fx_icon_1);
        chronometer = findViewById(R.id.chronometer);
        // change camera
        mCameraId = getIntent().getIntExtra("CAMERA_TYPE", 0);
        // The camera id comes from the CAMERA_TYPE extra and defaults to 0. openCamera must run
        // before buildFilterChain, because that method touches the camera parameters for the
        // torch.
        openCamera();
        mCaptureSource = new MediaObjectFactory(getApplicationContext());
        buildFilterChain(mCaptureSource);
        // The recorder takes mFilterChain as its effect; the previous call has already filled it.
        createRecorder();
        createPreview();

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        Log.e("Resolutions===", screenWidth + "  " + screenHeight);

        // Builds 29 icons: index 0 uses glitch_effect0, and indices 1 to 28 use filter_effect1 to
        // filter_effect28. getIdentifier returns 0 for a missing drawable, and that 0 is stored as
        // is.
        for (int i = 0; i <= 28; i++) {

            if (i == 0) {
                efectList.add(getResources().getIdentifier(
                        "glitch_effect" + i, "drawable", getPackageName()));
            } else {
                efectList.add(getResources().getIdentifier(
                        "filter_effect" + i, "drawable", getPackageName()));
            }

        }
        ColorFilterAdapter adapter = new ColorFilterAdapter(this, efectList,
                effectsList);
        effectsList.setAdapter(adapter);
        // Builds 46 icons, mapped by range: 0 is glitch_effect0; 1–26 are vintage_effect1–26;
        // 27–36 are glitch_effect1–10 (i - 26); 37–44 are glitch_effect17–24 (i - 20); 45 is
        // glitch_effect33 (45 - 12).
        for (int i = 0; i <= 45; i++) {

            if (i == 0) {
                fxList_.add(getResources().getIdentifier("glitch_effect0",
                        "drawable", getPackageName()));
            } else if (i >= 1 && i <= 26) {

                fxList_.add(getResources().getIdentifier("vintage_effect" + i,
                        "drawable", getPackageName()));
            } else if (i >= 27 && i <= 36) {

                fxList_.add(getResources().getIdentifier(
                        "glitch_effect" + (i - 26), "drawable",
                        getPackageName()));
            } else if (i > 36 && i <= 45) {
                if (i == 45) {

                    fxList_.add(getResources().getIdentifier(
                            "glitch_effect" + (i - 12), "drawable",
                            getPackageName()));
                } else {
                    fxList_.add(getResources().getIdentifier(
                            "glitch_effect" + (i - 20), "drawable",
                            getPackageName()));
                }
            }

        }
        FxAdapter fxAdapter = new FxAdapter(this, fxList_, fxList);
        fxList.setAdapter(fxAdapter);

        // All three animations report to this activity; onAnimationEnd reads selectedTab to decide
        // whether to hide the fx strip.
        slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_left);
        slideInLeft.setAnimationListener(this);
        slideInLeft2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_left2);
        slideInLeft2.setAnimationListener(this);
        slideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_right);
        slideInRight.setAnimationListener(this);

        audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only flips the flag and the icon. updateRecordButtons disables this button while
                // recording, so the flag cannot change mid-session.
                if (mAudioEnabled) {
                    mAudioEnabled = false;
                    audio.setImageResource(R.drawable.mute);
                } else {
                    mAudioEnabled = true;
                    audio.setImageResource(R.drawable.unmute);
                }
            }
        });
        // Checked once here; on a device without the flash feature the button only shows a toast.
        final boolean isFlashAvailable = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlashAvailable) {
                    if (!mTorch_on) {
                        mTorch_on = true;
                        flash.setImageResource(R.drawable.flash_on);
                        enableTorch();
                    } else {
                        mTorch_on = false;
                        flash.setImageResource(R.drawable.flash_off);
                        disableTorch();
                    }

                } else {
                    Toast.makeText(CameraCapturerActivity.this,
                            "No flash available on your device",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // While the button is held, a timer sets ShaderEffect.glitchTrigger to 1 at once and then
        // every 100 ms; release or cancel writes 0 and stops the timer. Returning true consumes
        // ACTION_DOWN, which Android requires for the later UP or CANCEL to reach this listener.
        glitchButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        holdTimer = new Timer();
                        holdTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                ShaderEffect.glitchTrigger = 1;

                            }
                        }, 0, 100);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        ShaderEffect.glitchTrigger = 0;
                        if (holdTimer != null) {
                            holdTimer.cancel();
                            holdTimer.purge();
                            holdTimer = null;
                        }

                        break;

                }
                return true;
            }
        });

        // selectedTab 0 means onAnimationEnd leaves both strips visible after the slide-in.
        fxButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTab = 0;
                fxButton_selected.setImageResource(R.drawable.fx_sel);
                filterButton.setImageResource(R.drawable.filter);

                effectsList.setVisibility(View.VISIBLE);
                fxButton.setVisibility(View.GONE);
                fxButton_selected.setVisibility(View.VISIBLE);
                fxList.setVisibility(View.VISIBLE);
                fxButton_selected.startAnimation(slideInRight);
                fxList.startAnimation(slideInRight);
            }
        });
        // selectedTab 1 makes onAnimationEnd hide the fx strip once the slide-in ends, so the
        // strip is shown only while the animation runs.
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTab = 1;
                fxButton_selected.setImageResource(R.drawable.fx);
                filterButton.setImageResource(R.drawable.filter_sel);
                fxButton_selected.setVisibility(View.GONE);
                fxList.setVisibility(View.VISIBLE);
                effectsList.setVisibility(View.VISIBLE);
                fxButton.setVisibility(View.VISIBLE);
                fxButton.startAnimation(slideInLeft);
                fxList.startAnimation(slideInLeft2);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CameraCapturerActivity.this,
                        EditorActivity.class);
                startActivity(intent);

            }
        });
        // The first selection is effect 0; mRenderer must already exist, which createPreview
        // ensures.
        mFilterChain.setSelectedIndex(0);
        mRenderer.setActiveEffect(mFilterChain);
        chronometer.setTypeface(AppHelper.loadTypeface(this, ""));

    }

    /**
     * Edits the shared cameraParameters and pushes them to mCamera, so the camera must be open.
     * Both the flash button and buildFilterChain call this after a camera switch.
     */
    private void enableTorch() {
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(cameraParameters);
    }

    private void disableTorch() {
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(cameraParameters);
    }

    /**
     * Remembers the selection before teardown; restoreFilterIndex re-applies it to the renderer
     * once the preview is rebuilt.
     */
    private void saveFilterIndex() {
        filterIndex = mFilterChain.getSelectedIndex();
    }

    private void restoreFilterIndex() {
        mFilterChain.setSelectedIndex(filterIndex);
        mRenderer.setActiveEffect(mFilterChain);
    }

    /**
     * Binds a new recorder to the current mCaptureSource and listener, with the shared fill mode
     * and filter chain; mCaptureSource must be created first.
     */
    private void createRecorder() {
        // create
        mRecorder = new CameraCapture(mCaptureSource, mRecordingListener);

        // set options
        mRecorder.setFillMode(scaleMode);
        if (mFilterChain != null)
            mRecorder.setVideoEffect(mFilterChain);
    }

    /**
     * Only drops the reference. Stopping an active session happens earlier in teardown, in
     * stopRecording.
     */
    private void releaseRecorder() {
        // clean up
        mRecorder = null;
    }

    // take preview from recorder, add on screen with GLSurfaceView
    private void createPreview() {
        // Needs mRecorder and mCamera. The preview layout is sized 1280 wide by 720 high for
        // landscape, and the GL view is added at child index 0 so it is drawn beneath the other
        // children.
        mPreview = new GLSurfaceView(getApplicationContext());
        mPreview.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);

        ((RelativeLayout) findViewById(R.id.preview_lay)).getLayoutParams().height = myWidth;
        ((RelativeLayout) findViewById(R.id.preview_lay)).getLayoutParams().width = myHeight;

        ((RelativeLayout) findViewById(R.id.preview_lay)).addView(mPreview, 0);
        // The recorder produces the renderer that draws camera frames into the GL view.
        mRenderer = mRecorder.createPreview(mPreview, mCamera);

        mRenderer.setFillMode(scaleMode);

        // onCreate locks landscape before this runs, so the orientation normally resolves to 0
        // here; a portrait request would rotate by 90.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mRecorder.setOrientation(90);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mRecorder.setOrientation(0);
        }
        mRenderer.start();
    }

    /**
     * Stops rendering before detaching the view. mRenderer is null afterwards, so setActiveEffect
     * must wait for the next createPreview.
     */
    private void destroyPreview() {
        mRenderer.stop();
        mRenderer = null;
        ((RelativeLayout) findViewById(R.id.preview_lay))
                .removeView(mPreview);
        mPreview = null;
    }

    /**
     * Opens mCameraId and writes the preview size, fps range, focus mode and flash mode into
     * cameraParameters, which enableTorch and disableTorch later reuse.
     */
    private void openCamera() {
        mCamera = Camera.open(mCameraId);
        mSupportedPreviewSizes = mCamera.getParameters()
                .getSupportedPreviewSizes();

        cameraParameters = mCamera.getParameters();
        // 1280x720 where the camera has it, else the supported size nearest to it in area
        Camera.Size previewSize = mSupportedPreviewSizes.get(0);
        // Example against a target of 1280 × 720 = 921600: 1920×1080 differs by 1152000 and
        // 640×480 by 614400, so without an exact 1280×720 the 640×480 size wins. An exact match
        // differs by 0 and beats any nonzero difference; ties keep the earlier size.
        for (Camera.Size size : mSupportedPreviewSizes) {
            if (Math.abs(size.width * size.height - myHeight * myWidth)
                    < Math.abs(previewSize.width * previewSize.height - myHeight * myWidth))
                previewSize = size;
        }
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        // The fps range is chosen by PreviewFpsRange from these parameters, then applied as its
        // min and max.
        PreviewFpsRange rng = new PreviewFpsRange(
                cameraParameters);
        PreviewFpsRange fixedRng = rng.findBestFpsRange();
        cameraParameters.setPreviewFpsRange(fixedRng.getMinFps(),
                fixedRng.getMaxFps());
        List<String> focusModes = cameraParameters
                .getSupportedFocusModes();
        // Either mode list may be null; continuous video focus and flash off are applied only when
        // they appear in the list.
        if (focusModes != null) {
            for (String mode : focusModes) {
                if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    mContinuousFocus = true;
                    cameraParameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    break;
                }
            }
        }
        List<String> flashModes = cameraParameters
                .getSupportedFlashModes();
        if (flashModes != null) {
            for (String mode : flashModes) {
                if (mode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    mFlashOffApplied = true;
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                }
            }
        }

        // All the choices are pushed to the camera in a single setParameters call.
        mCamera.setParameters(cameraParameters);
    }

    private void releaseCamera() {
        mCamera.release();
        mCamera = null;
    }

    /**
     * Sets an AVC video target sized from videoSize, with frame rate 30 and an I-frame interval of
     * 1, plus an AAC audio target. It runs before each start, after the target file is set.
     */
    private void configureEncoders() {
        VideoFormat video = new AndroidVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, videoSize.getWidth(), videoSize.getHeight());
        video.setBitRate(3000);
        video.setFrameRate(30);
        video.setIFrameInterval(1);
        mRecorder.setTargetVideoFormat(video);

        AndroidAudioFormat audioFormat = new AndroidAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        mRecorder.setTargetAudioFormat(audioFormat);
    }

    /**
     * Names the file after the current time in millis, so a suffix of 12345 gives
     * /sdcard/.vintagefiles/12345. If setting the target file throws, it shows the error,
     * re-enables the record button, dismisses the toggleStreaming dialog and returns without
     * starting, so pdialog must already exist.
     */
    private void startEncoding() {
        try {
            outputPath = buildOutputPath("" + System.currentTimeMillis());
            mRecorder.setTargetFile(outputPath);
        } catch (IOException e) {
            showMessage(e.getMessage() != null ? e.getMessage() : e.toString(),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            streamButton.setEnabled(true);
            pdialog.dismiss();
            return;
        }
        configureEncoders();
        mRecorder.start();
    }

    /**
     * Looks up the record button again. While recording it dims the camera-switch, play and audio
     * buttons to 0.6 and disables them; when idle it restores full alpha and enables them.
     */
    private void updateRecordButtons() {
        streamButton = findViewById(R.id.streaming);
        if (!mRecording) {
            streamButton.setImageResource(R.drawable.record);
            changeCamButton.setEnabled(true);
            changeCamButton.setAlpha(1.0f);
            playButton.setEnabled(true);
            playButton.setAlpha(1.0f);
            audio.setEnabled(true);
            audio.setAlpha(1.0f);
        } else {
            streamButton.setImageResource(R.drawable.recording);
            changeCamButton.setEnabled(false);
            changeCamButton.setAlpha(0.6f);
            playButton.setEnabled(false);
            playButton.setAlpha(0.6f);
            audio.setEnabled(false);
            audio.setAlpha(0.6f);
        }
    }

    /**
     * An unsupported device and an asynchronous load failure both end in the same dialog, which
     * closes the activity.
     */
    private void checkFfmpegSupport() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {

                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            showUnsupportedDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                CameraCapturerActivity.this.finish();
                            }
                        }).create().show();
    }


    /**
     * Builds a path in the recordings folder from a suffix without an extension; suffix 42 gives
     * /sdcard/.vintagefiles/42.
     */
    public String buildOutputPath(String suffix) {
        return "/sdcard/.vintagefiles/" + suffix;
    }

    /**
     * Refuses a second session while mRecording is true. Otherwise it cancels mTask if set,
     * disables the record button until a listener callback re-enables it, and starts encoding.
     * Because mRecording turns true only in onMediaStart, the disabled button is what blocks a
     * second tap during startup.
     */
    public void startRecording() {
        if (mRecording) {
            Toast.makeText(this, "Can have only one active session.",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (mTask != null && !mTask.isCancelled())
                mTask.cancel(true);

            streamButton.setEnabled(false);
            startEncoding();
        }
    }

    /**
     * Selects an effect by its position in buildFilterChain's order, then sets the chain as the
     * renderer's active effect again after the index changes.
     */
    public void setFilterIndex(int index) {
        mFilterChain.setSelectedIndex(index);
        mRenderer.setActiveEffect(mFilterChain);
    }

    /**
     * Replaces a null message with an empty one and a null listener with a no-op, then centers the
     * message text. The lookup comes after show because the dialog's views exist only once it is
     * shown.
     */
    public void showMessage(String message, DialogInterface.OnClickListener listener) {
        if (message == null)
            message = "";
        if (listener == null)
            listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("", listener);
        AlertDialog dialog = builder.show();
        TextView messageText = dialog
                .findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Does nothing when idle. Otherwise it disables the record button until onMediaDone re-enables
     * it and stops the timer and the recorder. It then refills the chain with new filter objects,
     * keeping the selected index, and hands the chain to the renderer again.
     */
    public void stopRecording() {
        if (mRecording) {
            streamButton.setEnabled(false);
            chronometer.stop();
            mRecorder.stop();
            chronometer.setVisibility(View.GONE);
            buildFilterChain(mCaptureSource);
            mRenderer.setActiveEffect(mFilterChain);

        }
    }

    /**
     * Builds an FFmpeg command that reads the just-finished outputPath and writes a new file with
     * a time-based name. Its filter graph sets the audio of input 0 to volume 0.0 under the label
     * a2. On success runFfmpeg deletes the original.
     */
    public void stripAudio() {
        String out = buildOutputPath("" + System.currentTimeMillis());
        String ffmpegCommand[] = {"", "", outputPath, "-filter_complex", "[0:a]volume=" + 0.0 + "[a2]",
                "-map", "", "-map", "", "-vcodec", "", "-preset", "ultrafast", "", "24", out};
        cmd = ffmpegCommand;
        runFfmpeg(cmd);

    }

    /**
     * Flips between ids 0 and 1; on a device with one camera, 1 ≥ 1, so the id wraps back to 1 - 1
     * = 0. The rebuild runs only if a camera is open. The filter index is saved before the preview
     * is destroyed and restored after the new preview exists.
     */
    public void changeCamera(View v) {
        if (mCameraId == 0) {
            mCameraId = 1;
        } else {
            mCameraId = 0;
        }
        if (mCameraId >= Camera.getNumberOfCameras()) {
            mCameraId -= Camera.getNumberOfCameras();
        }
        if (mCamera != null) {
            stopRecording();
            saveFilterIndex();
            destroyPreview();
            releaseRecorder();
            releaseCamera();

            openCamera();
            mCaptureSource = new MediaObjectFactory(getApplicationContext());
            createRecorder();
            buildFilterChain(mCaptureSource);
            createPreview();
            restoreFilterIndex();
        }
    }

    /**
     * Shared by all three slide-in animations; only the filter tab (selectedTab 1) hides the fx
     * strip here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (selectedTab == 1) {
            fxList.setVisibility(View.GONE);
            effectsList.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Presents the whole list as one VideoEffect. Rendering calls (fill mode, program id,
     * applyEffect) go to the filter at index, while start, setAngle and setInputResolution go to
     * every filter.
     */
    private class FilterChain implements VideoEffect {
        private int index;
        /**
         * A fixed zero segment; setSegment ignores its argument, so this never changes.
         */
        private Segment timestamp = new Segment(
                0L, 0);
        private ArrayList<VideoEffect> filters = new ArrayList<VideoEffect>();
        private long frameDuration = 1, lastFrameTime;
        private ArrayList<Long> frameTimes = new ArrayList<Long>();

        @Override
        public TextureRenderer.FillMode getFillMode() {
            VideoEffect filter = filters.get(index);
            return filter != null ? filter.getFillMode() : null;
        }

        @Override
        public void setInputResolution(Resolution videoSize) {
            // Each filter gets a new Resolution built from 1280 and 720, whatever the argument
            // holds.
            for (VideoEffect filter : filters) {
                filter.setInputResolution(new Resolution(myHeight, myWidth));
            }
        }

        @Override
        public void setFillMode(TextureRenderer.FillMode mode) {
            VideoEffect filter = filters.get(index);
            if (filter != null)
                filter.setFillMode(mode);
        }

        @Override
        public int getProgramId() {
            return filters.get(index).getProgramId();
        }

        @Override
        public Segment getSegment() {
            return timestamp;
        }

        @Override
        public void setAngle(int angle) {
            for (VideoEffect filter : filters)
                filter.setAngle(angle);

        }

        /**
         * Records the nanoTime gap since the previous frame into a window of the last 10 gaps,
         * then draws with the selected filter. The first call measures from 0, so its gap is the
         * raw nanoTime; at 30 fps later gaps are about 33,333,333 ns.
         */
        @Override
        public void applyEffect(int oesTextureId, long timeProp, float[] transformMatrix) {
            // keep the intervals of the last frames
            long time = System.nanoTime();
            frameDuration = time - lastFrameTime;
            lastFrameTime = time;

            // The list is guarded by the chain's monitor; when an 11th gap is added, the oldest is
            // dropped, so 10 remain.
            synchronized (this) {
                frameTimes.add(frameDuration);
                if (frameTimes.size() > 10)
                    frameTimes.remove(0);
            }

            filters.get(index).applyEffect(oesTextureId, timeProp, transformMatrix);
        }

        @Override
        public void start() {
            for (VideoEffect filter : filters)
                filter.start();
        }

        /**
         * Only stores the index; callers must set the chain as the renderer's active effect again
         * for the change to be applied there.
         */
        public void setSelectedIndex(int value) {
            index = value;
        }

        public int getSelectedIndex() {
            return index;
        }

        /**
         * Returns the live list, which buildFilterChain clears and refills.
         */
        public ArrayList<VideoEffect> getFilters() {
            return filters;
        }

        @Override
        public void setSegment(Segment time) {
        }
    }

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before super.onCreate and before createPreview reads it. ffmpeg
        // must be set before checkFfmpegSupport and initViews, and initViews needs the content
        // view for its lookups.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        NB.victory(this);
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_capturer_activity);
        ffmpeg = FFmpeg.getInstance(this);

        checkFfmpegSupport();

        initViews();

    }

    @Override
    protected void onDestroy() {

        // Tears down only if onStop has not already released the camera, using the same order as
        // onStop.
        super.onDestroy();

        if (mCamera != null) {
            stopRecording();
            saveFilterIndex();
            destroyPreview();
            releaseRecorder();
            releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // If a rate-prompt time was recorded, hasRated becomes true when more than 20000 ms have
        // passed since it: 25000 ms later gives true, 5000 ms later gives false. A zero timestamp
        // leaves hasRated unchanged.
        long currentThen = System.currentTimeMillis();
        if (AppHelper.lastRatePromptMillis != 0L) {
            if ((currentThen - AppHelper.lastRatePromptMillis) > 20000L) {
                AppHelper.hasRated = true;
            } else {
                AppHelper.hasRated = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only after onStop has released the pipeline, not on first launch, where
        // initViews built it. createRecorder comes before buildFilterChain here, which works
        // because the recorder holds the chain object whose list is then refilled.
        if (mCamera == null && mResumeCamera) {
            mResumeCamera = false;
            openCamera();
            mCaptureSource = new MediaObjectFactory(getApplicationContext());
            createRecorder();
            buildFilterChain(mCaptureSource);
            createPreview();
            restoreFilterIndex();
        }
        // When appOpenCount is 1, it is reset and the fx strip gets a new adapter if either
        // purchase check passes.
        if (AppHelper.appOpenCount == 1) {
            AppHelper.appOpenCount = 0;
            if (PurchasePrefs.getInstance(this).isPurchased(4)) {

                FxAdapter fad = new FxAdapter(this, fxList_, fxList);
                fxList.setAdapter(fad);
            } else if (PurchasePrefs.getInstance(this).isPurchased(1)) {

                FxAdapter fad = new FxAdapter(this, fxList_, fxList);
                fxList.setAdapter(fad);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the pipeline for rebuild on the next onResume, then stops any recording and
        // releases the preview, recorder and camera in the same order as changeCamera.
        mResumeCamera = true;

        if (mCamera != null) {
            updateRecordButtons();
            stopRecording();
            saveFilterIndex();
            destroyPreview();
            releaseRecorder();
            releaseCamera();
        }
    }

    public void toggleStreaming(View v) {
        // Stops when recording. Otherwise it shows a progress dialog that cannot be cancelled,
        // which onMediaStart, onError or a startEncoding failure dismisses, and then starts
        // recording.
        if (mRecording) {
            stopRecording();
        } else {
            pdialog = new ProgressDialog(CameraCapturerActivity.this);
            pdialog.setMessage("Loading....");
            pdialog.setCancelable(false);
            pdialog.show();
            startRecording();
        }
    }
}
