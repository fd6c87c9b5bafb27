/*
 * Lets the user pick up to five videos from a hidden folder on external storage, wrap them in an
 * opening and a closing theme clip from raw resources, give each end two title lines, preview the
 * sequence and render it with FFmpeg. Tile and row taps update shared selection state
 * (selectedPaths, themePaths, hasFirstTheme, hasSecondTheme, style indexes) that both preview and
 * export read. Preview plays the playlist clip by clip in a VideoView and imitates titles with
 * animated TextViews and timers. Export copies fonts and theme files to the cache, measures every
 * entry into totalDuration, builds a drawtext and concat command and opens SaveShareActivity on
 * success.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.video.editor.glitch.effect.vhs.camcorder.purchase.PurchasePrefs;
import com.video.editor.glitch.effect.vhs.camcorder.utils.AppHelper;
import com.video.editor.glitch.effect.vhs.camcorder.utils.HorizontalListView;
import com.video.editor.glitch.effect.vhs.camcorder.utils.RatingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Everything runs on the main thread except LoadVideosTask's scan and ThemeVideoTask's resource
 * copy, and both of those write into fields of this activity that the main thread reads
 * afterwards.
 */
public class EditorActivity extends Activity {

    private final String logTag = getClass().getName();
    /**
     * Alternates which theme slot the next tile tap fills: 0 sends it to the opening slot and
     * flips to 1, and 1 sends it to the closing slot and flips back to 0. The reset tile does not
     * touch it, so the first pick after a reset can land in either slot.
     */
    private int fxSelectState = 0;
    /**
     * -1 while the opening slot shows no theme tile, 1 once a tile is placed there; the tile
     * delete button checks it before clearing that slot. secondSlotState does the same for the
     * closing slot.
     */
    private int firstSlotState = -1;
    private int secondSlotState = -1;
    /**
     * Tile positions currently in the opening and closing slots. They start at different negative
     * values, so no tile matches either one and the adapter takes its two-slot branch; equal
     * values mean one tile fills both slots, which the adapter shows as a single tile labelled
     * with both.
     */
    private int firstThemeIndex = -1;
    private int secondThemeIndex = -2;
    /**
     * Title text for the opening clip (firstTitle*) and the closing clip (secondTitle*), each a
     * top and a bottom line. The done button stores them trimmed, and an all-blank pair means that
     * end has no titles in preview or export.
     */
    private String firstTitleLine1 = "";
    private String firstTitleLine2 = "";
    private String secondTitleLine1 = "";
    private String secondTitleLine2 = "";
    /**
     * Scanned video files and their 200x200 thumbnails. The two lists stay index-aligned: the scan
     * adds to both or to neither, they are reversed together, and delete removes the same index
     * from both, so one row position names one file in each.
     */
    private ArrayList<String> videoPaths = new ArrayList<String>();
    private ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
    /**
     * Preview URIs of the chosen themes. With both themes set, index 0 is the opening and index 1
     * the closing theme; with only one set, it sits at index 0 whichever end it belongs to.
     */
    private ArrayList<String> themePaths = new ArrayList<String>();
    /**
     * Paths of the selected videos in the order they were picked, kept index-aligned with
     * selectedIndices, which holds their row positions; at most five entries.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Ordered inputs for the current preview or export: opening theme if any, the selected clips,
     * closing theme if any. Preview fills it with resource URIs, export with cache file paths.
     */
    private ArrayList<String> playlist = new ArrayList<String>();
    /**
     * android.resource URIs of the theme videos in the same order as themeRawIds, so tile position
     * p maps to entry p-1; tile 0 is the reset tile and has no entry.
     */
    private ArrayList<String> themeResourceUris = new ArrayList<String>();
    /**
     * Sixteen title styles indexed like the theme tiles; filled only once the video scan has
     * finished.
     */
    private ArrayList<FontOption> textStyles;
    private ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    /**
     * Position in playlist of the clip the preview is playing; every completion advances it by
     * one.
     */
    private int playIndex = 0;
    private boolean hasFirstTheme = false;
    private boolean hasSecondTheme = false;

    /**
     * Seconds during which the opening and closing titles show in the export. A theme's measured
     * length replaces the default of 3 for its end, and buildFfmpegCommand overwrites them for the
     * plain-clip cases.
     */
    private float firstClipLength = 3.0f;
    private float secondClipLength = 3.0f;
    /**
     * Length in seconds of the regular clip measured most recently; it is what readClipDuration
     * adds to totalDuration for regular clips.
     */
    private float lastClipDuration;
    /**
     * 0 until the closing titles appear once during a preview tick, then 1 so later ticks do not
     * set up their animations again; the preview button resets it to 0.
     */
    private int titleAnimStep = 0;
    /**
     * Cache paths of the copied font files for the opening and closing titles, passed to drawtext
     * as fontfile; copyFontAsset sets each only when the named asset exists.
     */
    private String firstFontPath;
    private String secondFontPath;

    /* -- theme raw resource IDs -- */
    private int[] themeRawIds = new int[]{
            R.raw.theme2,
            R.raw.theme3,
            R.raw.theme4,
            R.raw.theme5,
            R.raw.theme6,
            R.raw.theme7,
            R.raw.theme8,
            R.raw.theme9,
            R.raw.theme10,
            R.raw.theme11,
            R.raw.theme12,
            R.raw.theme13,
            R.raw.theme14,
            R.raw.theme15,
            R.raw.theme16a
    };

    /**
     * Lengths in seconds of up to five regular (non-theme) clips in playlist order, as
     * readClipDuration meets them. Theme clips go to firstClipLength or secondClipLength instead,
     * so with an opening theme clip1Duration is the length of the second playlist entry.
     */
    private float clip1Duration;
    private float clip2Duration;
    private float clip3Duration;
    private float clip4Duration;
    private float clip5Duration;
    /**
     * Which clipNDuration the next regular clip fills; it stops advancing after five, and callers
     * reset it to 0 together with totalDuration before measuring a playlist.
     */
    private int durationIndex = 0;
    /**
     * Sum in seconds of every playlist entry measured since the last reset; export progress is the
     * encoded time divided by this.
     */
    private float totalDuration = 0.0f;
    /**
     * Milliseconds the opening titles stay up in preview: the opening theme's length when one is
     * present, otherwise derived from the first clip's length.
     */
    private long firstTitleMs;

    /**
     * Milliseconds the closing titles stay up in preview, counted back from the end of the last
     * clip; the closing theme's length when one is present.
     */
    private long textHoldMs;

    /**
     * False when that end's theme is tile 8, 9 or 15; its titles are then blanked in export,
     * hidden in preview, and its edit button is disabled and dimmed.
     */
    private boolean firstTitleEnabled = true;
    private boolean secondTitleEnabled = true;
    /**
     * Shared zoom animations; each title setup loads fresh ones, and their listeners restart the
     * opposite animation whenever one ends, so titles keep pulsing until a timer detaches them.
     */
    private Animation zoomInAnim;
    private Animation zoomOutAnim;
    /**
     * Measured title widths, used only with style 14 to place preview text at three quarters of
     * the spare screen width.
     */
    private int startTitleWidth;
    private int endTitleWidth;
    private int secondStartTitleWidth;
    private int secondEndTitleWidth;
    /**
     * Preview timers that hide the opening and closing titles; each is cancelled before being
     * replaced and when the player is closed.
     */
    private CountDownTimer firstTitleTimer;
    private CountDownTimer secondTitleTimer;
    /**
     * textStyles index for each end's titles; picking a theme tile sets it to the tile position,
     * and removing the theme or tapping the reset tile sets it back to 0.
     */
    private int firstStyleIndex = 0;
    private int secondStyleIndex = 0;
    private int screenWidth;
    private FFmpeg ffmpeg;
    private int screenHeight;
    private ArrayList<Integer> themeIds;
    /**
     * Argument list last handed to FFmpeg, rebuilt on each export.
     */
    private String[] ffmpegCommand;
    /**
     * File the export writes, handed to SaveShareActivity when the command succeeds.
     */
    private String outputPath;
    private long playbackOffset = 0;
    /**
     * Cache copies of the opening and closing theme videos (vintage_theme_1.mp4 and
     * vintage_theme_2.mp4), written by ThemeVideoTask and used as FFmpeg inputs.
     */
    private String firstThemePath;
    private String secondThemePath;
    private VideoListAdapter videosAdapter;
    private FxVideoAdapter fxAdapter;
    private FontOption currentStyle;
    /**
     * 1 when the text overlay edits the opening titles, 2 for the closing ones; read by the done
     * button to decide which pair to store.
     */
    private int editTarget;
    /*
     * SEEK LISTENER
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Only user drags seek the video; the progress value goes straight to VideoView.seekTo,
        // which takes milliseconds, so the bar's progress is read as a playback time in ms.
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                if (videoView != null) {
                    seekBar.setProgress(progress);
                    videoView.seekTo(progress);
                }
            } else
                seekBar.setProgress(progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    @BindView(R.id.mid_video_play_iv)
    ImageView midVideoPlayIv;
    @BindView(R.id.mid_vid_lay)
    RelativeLayout midVidLay;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.first_video_cover_img)
    ImageView firstVideoCoverImg;
    @BindView(R.id.first_video_tv)
    ImageView firstVideoTv;
    @BindView(R.id.first_vid_lay)
    RelativeLayout firstVidLay;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.second_video_cover_img)
    ImageView secondVideoCoverImg;
    @BindView(R.id.second_video_tv)
    ImageView secondVideoTv;
    @BindView(R.id.second_vid_lay)
    RelativeLayout secondVidLay;
    @BindView(R.id.mid_video_tv)
    TextView midVideoTv;
    @BindView(R.id.first_et)
    EditText firstEt;
    @BindView(R.id.second_et)
    EditText secondEt;

    @BindView(R.id.done_text_iv)
    ImageView doneTextIv;
    @BindView(R.id.add_text)
    TextView addText;
    @BindView(R.id.add_text_lay)
    RelativeLayout addTextLay;
    @BindView(R.id.videos_listview)
    HorizontalListView videosListview;
    @BindView(R.id.play_btn)
    ImageView playBtn;
    @BindView(R.id.fx_btn)
    ImageView fxBtn;
    @BindView(R.id.videos_text)
    TextView videosText;
    @BindView(R.id.first_frame_img)
    ImageView firstFrameImg;
    @BindView(R.id.second_frame_img)
    ImageView secondFrameImg;
    @BindView(R.id.third_frame_img)
    ImageView thirdFrameImg;
    @BindView(R.id.mid_view)
    View midView;
    @BindView(R.id.start_theme_tv)
    TextView startThemeTv;
    @BindView(R.id.end_theme_tv)
    TextView endThemeTv;
    @BindView(R.id.back_player)
    ImageView backPlayer;
    @BindView(R.id.player_lay)
    RelativeLayout videoPlayerLayout;
    @BindView(R.id.end_theme_tv1)
    TextView endThemeTv1;
    @BindView(R.id.start_theme_tv1)
    TextView startThemeTv1;
    @BindView(R.id.set_play_theme_tv1)
    View centerView;
    /*
     * WIDGETS
     */
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.setting_btn)
    ImageView settingBtn;
    @BindView(R.id.share_btn)
    ImageView shareBtn;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.parentlay)
    RelativeLayout parentLay;
    @BindView(R.id.progressbar)
    NumberProgressBar progressBar;
    @BindView(R.id.fxlistview)
    HorizontalListView fxListview;
    @BindView(R.id.blur_view)
    RelativeLayout blurView;
    @BindView(R.id.progress_lay)
    RelativeLayout progressLay;
    @BindView(R.id.horizontal_listview_lay)
    RelativeLayout horizontalListviewLay;
    @BindView(R.id.video_play_seekbar)
    SeekBar videoSeekBar;

    /**
     * Extract frame
     */
    public static Bitmap extractFrame(String videoPath) throws IOException {
        // Returns the retriever's default frame for the file, or null when the data source cannot
        // be opened or decoded; exceptions are printed, not thrown, and collectVideos skips files
        // that give null. The retriever is released in every case, and a failing release is
        // ignored.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bmFrame = null;
        try {
            mmr.setDataSource(videoPath);
            bmFrame = mmr.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (RuntimeException ex) {
            }
        }
        return bmFrame;
    }

    /*
     * Copy raw to file
     */
    private void copyRawToFile(int resId, String targetPath) throws IOException {
        // Copies a raw resource to targetPath in 1 KB chunks, overwriting any existing file; both
        // streams are closed after the copy ends or fails, and an IOException reaches the caller.
        InputStream in = getResources().openRawResource(resId);
        FileOutputStream out = new FileOutputStream(targetPath);
        byte[] bb = new byte[1024];
        try {
            int length;
            while ((length = in.read(bb)) > 0) {
                out.write(bb, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Copies until end of stream; the caller owns and closes both streams.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    /*
     * FFMPEG COMMAND SHELL
     */
    private void runFfmpegCommand(String[] command) {
        try {
            // In the callback, onStart() shows the progress layout at 0 and onProgress(String) feeds
            // console lines to parseTimeProgress. onSuccess(String) fills the bar and opens
            // SaveShareActivity with outputPath, and onFailure(String) hides the progress layout.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    progressLay.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(logTag, "Success command : ffmpeg " + s);
                    progressBar.setProgress(100);
                    progressLay.setVisibility(View.GONE);
                    // Set to 0 after a rendered export; the untouched single-clip path in
                    // copyFontAsset sets 1 before opening the same screen.
                    AppHelper.promptCount = 0;
                    // outputPath was assigned by buildFfmpegCommand before the command started.
                    Intent shareIntent = new Intent(EditorActivity.this, SaveShareActivity.class);
                    shareIntent.putExtra("final_path", outputPath);
                    EditorActivity.this.startActivity(shareIntent);
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onFinish() {
                    Log.d(logTag, "Finished command : ffmpeg " + command);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(logTag, "Started command : ffmpeg " + s);
                    try {
                        // Each console line is turned into a percentage; lines without a usable
                        // time stamp throw and are skipped by the catch.
                        progressBar.setProgress((int) parseTimeProgress(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.e(logTag, "Failure command : ffmpeg " + s);
                    // Failure only hides the progress layout; no message is shown and the user can
                    // tap share again.
                    progressLay.setVisibility(View.GONE);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown while an earlier command is still running; this command is dropped, not
            // queued.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * TIME PROGRESS
     */
    private float parseTimeProgress(String consoleLine) {
        // Turns an FFmpeg status line holding time=HH:MM:SS.cc into a percentage of totalDuration.
        // Example: time=00:01:04.50 gives 0*3600 + 1*60 + 4 + 50/100 = 64.5 s, and with
        // totalDuration 129 the result is 50. The value is not clamped, and a line without that
        // field or with another layout makes substring or parseFloat throw.
        String grabbedTimeString;
        String timeString = consoleLine.trim();
        int timeIdx = timeString.indexOf("time=");
        // get hours
        grabbedTimeString = timeString.substring(timeIdx + 5, timeIdx + 7);
        // The pieces are put back together as HH:MM:SS.cc so the fixed offsets below can cut each
        // field out again.
        grabbedTimeString = grabbedTimeString + ":";
        // get minutes
        grabbedTimeString = grabbedTimeString
                + timeString.substring(timeIdx + 8, timeIdx + 10);
        grabbedTimeString = grabbedTimeString + ":";
        // get seconds
        grabbedTimeString = grabbedTimeString
                + timeString.substring(timeIdx + 11, timeIdx + 13);
        grabbedTimeString = grabbedTimeString + ".";
        // get fraction of a second
        grabbedTimeString = grabbedTimeString
                + timeString.substring(timeIdx + 14, timeIdx + 16);

        float hours = Float.parseFloat(grabbedTimeString.substring(0, 2));
        float minutes = Float.parseFloat(grabbedTimeString.substring(3, 5));
        float seconds = Float.parseFloat(grabbedTimeString.substring(6, 8));
        float millis = Float.parseFloat(grabbedTimeString.substring(9, 11));
        // The last two digits are hundredths of a second, hence the division by 100.
        float processedTime = ((hours * 60 * 60) + (minutes * 60) + seconds + (millis / 100.0f));
        // totalDuration comes from measuring every playlist entry just before buildFfmpegCommand
        // runs.
        return (processedTime / totalDuration) * 100.0f;
    }

    /*
     * FFMPEG INITIALIZATION
     */
    private void initFfmpeg() {
        // Either the onFailure() callback or the exception shows the unsupported dialog, which finishes
        // the activity when confirmed.
        try {
            // onCreate calls this right after FFmpeg.getInstance, before any export can start;
            // only failure is handled, a successful load needs no action.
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

    /*
     * UN_SUPPORTED DEVICE
     */
    private void showUnsupportedDialog() {
        // Not cancelable, so the only way out is OK, which closes the editor.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Device Not Supported").setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditorActivity.this.finish();
                    }
                }).create().show();
    }

    /*
     * GENERATE TEXT STYLES
     */
    private void buildTextStyles() {
        // Builds one style per theme tile position 0 to 15, in tile order. getTitle holds a colour
        // string used both by Color.parseColor in preview and as drawtext fontcolor, and
        // getFileName names the asset copyFontAsset copies for export. Positions 13 and 14 use a
        // grey, 0 and 2 their own colours, and the rest black.
        textStyles = new ArrayList<FontOption>();
        for (int i = 1; i <= 16; i++) {
            // currentStyle is a field reused as scratch; after the loop it holds the last style
            // built.
            currentStyle = new FontOption();
            if (i == 1) {
                currentStyle.setTitle("#ffffff");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
                currentStyle.setFileName("sfu_medium.ttf");
            } else if (i == 2) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
                currentStyle.setFileName("sfu_medium.ttf");
            } else if (i == 3) {
                currentStyle.setTitle("#fac97c");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "TheCinthiaEdito.ttf"));
                currentStyle.setFileName("TheCinthiaEdito.ttf");
            } else if (i == 4) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "TrajanPro-Bold.OTF"));
                currentStyle.setFileName("TrajanPro-Bold.OTF");
            } else if (i == 5) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "VCR_OSD_MONO.ttf"));
                currentStyle.setFileName("VCR_OSD_MONO.ttf");
            } else if (i == 6) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "TrajanPro-Bold.OTF"));
                currentStyle.setFileName("TrajanPro-Bold.OTF");
            } else if (i == 7) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "TheCinthiaEdito.ttf"));
                currentStyle.setFileName("TheCinthiaEdito.ttf");
            } else if (i == 8) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "TheCinthiaEdito.ttf"));
                currentStyle.setFileName("TheCinthiaEdito.ttf");
            } else if (i == 9) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
                currentStyle.setFileName("sfu_medium.ttf");
            } else if (i == 10) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
                currentStyle.setFileName("sfu_medium.ttf");
            } else if (i == 11) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
                currentStyle.setFileName("sfu_medium.ttf");
            } else if (i == 12) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
                currentStyle.setFileName("sfu_medium.ttf");
            } else if (i == 13) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "VCR_OSD_MONO.ttf"));
                currentStyle.setFileName("VCR_OSD_MONO.ttf");
            }
            else if (i == 14) {
                currentStyle.setTitle("#717273");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "VCR_OSD_MONO.ttf"));
                currentStyle.setFileName("VCR_OSD_MONO.ttf");
            } else if (i == 15) {
                currentStyle.setTitle("#717273");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "VCR_OSD_MONO.ttf"));
                currentStyle.setFileName("VCR_OSD_MONO.ttf");
            } else if (i == 16) {
                currentStyle.setTitle("#000000");
                currentStyle
                        .setTypeface(AppHelper.loadTypeface(this, "VCR_OSD_MONO.ttf"));
                currentStyle.setFileName("VCR_OSD_MONO.ttf");
            }
            textStyles.add(currentStyle);
        }
    }

    /*
     * DRAW TEXT
     */
    public String buildDrawTextFilter(String pos_x, String pos_y, String textString,
                                      float windowStart, float windowEnd, float initialFontSize,
                                      float sizeRange, int titleType) {

        // A disabled end (theme tile 8, 9 or 15) gets empty text, so its filters still exist but
        // draw nothing; with both ends disabled both types are blanked. titleType 1 means opening
        // titles, 2 closing.
        if (!firstTitleEnabled && !secondTitleEnabled)
            textString = "";
        else if (!firstTitleEnabled && titleType == 1)
            textString = "";
        else if (!secondTitleEnabled && titleType == 2)
            textString = "";
        String colorValue = "";
        // Colour comes from the style chosen for that end; any other titleType leaves it empty.
        if (titleType == 1)
            colorValue = this.textStyles.get(firstStyleIndex).getTitle();
        else if (titleType == 2)
            colorValue = this.textStyles.get(secondStyleIndex).getTitle();

        // ffmpeg reads the text through three levels, drawtext's own (\ %), the option list
        // (\ ' :) and the filter graph (\ ' [ ] , ;): each level's characters get a backslash.
        textString = textString.replaceAll("[\\\\%]", "\\\\$0").replaceAll("[\\\\':]", "\\\\$0")
                .replaceAll("[\\\\'\\[\\],;]", "\\\\$0");

        StringBuilder filterBuilder = new StringBuilder();
        // one drawtext per 0.1s slice; the font size pulses five steps up, then five steps down
        int growing = 0;
        // growSteps and shrinkSteps count the 2-point steps taken in the current rise or fall, and
        // growing selects which of the two runs.
        int growSteps = 0;
        int shrinkSteps = 0;
        float localStart = windowStart;

        // Each slice's filter is switched on only inside its own window by
        // enable='between(t,start,end)', so neighbouring slices can use different font sizes. A 0
        // to 3 window gives about 30 filters; the float steps add up, so the count can be one off.
        // If windowStart is not below windowEnd, for example both 0 for a clip under 2 s, the
        // loop never runs and the result is ffmpeg's pass-through filter "null", so the caller's
        // graph stays valid.
        while (windowStart < windowEnd) {
            // localStart and windowStart start equal and advance by the same 0.1 steps, so they
            // stay equal; nextStart carries the next slice's start.
            float localEnd = localStart + 0.1f;
            float nextStart = localStart + 0.1f;
            if (windowStart == windowEnd) {
                localStart = windowEnd - 0.1f;
                localEnd = windowEnd;
            }
            // Trace with initialFontSize 70 from time 0: the first slice shrinks to 68 because
            // growing only counts once localStart is above 0, then five slices rise to 78, one
            // holds, four fall to 70, one holds, and from then on the size cycles 70 up to 80 and
            // back every 12 slices. A window starting later, such as closing titles from 7 s,
            // starts with growing 0, so it first falls five steps to 60 and then cycles between 60
            // and 70.
            if (localStart == 0.0f)
                growing = 1;
            if (localStart > 0.0f && growing != 0) {
                if (growSteps < 5) {
                    growSteps++;
                    initialFontSize += 2.0f;
                } else {
                    growing = 0;
                    growSteps = 0;
                }
            } else if (shrinkSteps < 5) {
                shrinkSteps++;
                initialFontSize -= 2.0f;
            } else {
                growing = 1;
                shrinkSteps = 0;
            }

            StringBuilder callBuilder = new StringBuilder();
            callBuilder.append("drawtext=");
            // between(t,a,b) is true from a to b inclusive; a and b are printed with Java's float
            // formatting, so accumulated drift can show in the printed bounds.
            callBuilder.append("enable='between(t," + localStart + ","
                    + localEnd + ")'" + ":");
            // Any titleType other than 1 takes the closing font.
            if (titleType == 1) {
                callBuilder.append("fontfile=" + firstFontPath + ":");
            } else {
                callBuilder.append("fontfile=" + secondFontPath + ":");
            }
            callBuilder.append("fontsize=" + initialFontSize + ":");
            callBuilder.append("fontcolor=" + colorValue + ":");
            callBuilder.append("text=" + textString + ":");
            callBuilder.append("y=" + pos_y + ":");
            callBuilder.append("x=" + pos_x);

            // The test is the same sum the loop condition checks next, so exactly the last slice
            // is appended without a trailing comma and the chain stays a valid filter list.
            if (localEnd >= windowEnd)
                filterBuilder.append(callBuilder.toString());
            else
                filterBuilder.append(callBuilder.toString() + ",");

            Log.e("main_string", callBuilder.toString());

            windowStart += 0.1f;
            localStart = nextStart;
        }
        return filterBuilder.length() > 0 ? filterBuilder.toString() : "null";
    }

    /*
     * INITIALIZING THE VIEWS
     */
    public void setupViews() {
        // Fifteen URIs in the same order as themeRawIds; tile p uses entry p-1.
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme2);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme3);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme4);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme5);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme6);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme7);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme8);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme9);

        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme10);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme11);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme12);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme13);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme14);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme15);
        themeResourceUris.add("android.resource://" + getPackageName() + "/" + R.raw.theme16a);
        /*
         * Screen Dimension
         */
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        /*
         * Text Font Style
         */
        midVideoTv.setTypeface(AppHelper.loadTypeface(this, "SF-UI-DISPLAY-LIGHT.OTF"));
        videosText.setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
        addText.setTypeface(AppHelper.loadTypeface(this, "sfu_medium.ttf"));
        shareBtn.setAlpha(0.6f);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        /*
         * Theme (image) Listing
         */
        themeIds = new ArrayList<Integer>();
        for (int i = 1; i <= 16; i++) {
            int resId = getResources().getIdentifier("theme_" + i, "drawable",
                    getPackageName());
            themeIds.add(resId);
        }
        fxAdapter = new FxVideoAdapter(this, themeIds);
        fxListview.setAdapter(fxAdapter);
        // Start with the video list showing and the theme list hidden.
        playBtn.setImageResource(R.drawable.videos_sel);
        fxBtn.setImageResource(R.drawable.themes);
        fxListview.setVisibility(View.GONE);
        videosListview.setVisibility(View.VISIBLE);
        // The scan runs in the background; the video list and textStyles appear only when it
        // finishes.
        new LoadVideosTask().execute();
    }

    /**
     * The clip's length in ms, as its metadata gives it.
     */
    private long readDurationMs(Uri uri) {
        // Reads METADATA_KEY_DURATION as milliseconds; a file without that key gives null, and
        // Long.parseLong then throws NumberFormatException to the caller.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this, uri);
        long durationMs = Long.parseLong(mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
        return durationMs;
    }

    /*
     * READING DURATION OF THE VIDEOS
     */
    public void readClipDuration(Uri selectedUri, int operation) {
        // operation 1 routes the length to the opening theme and 2 to the closing theme, but only
        // while that theme is set; otherwise the clip counts as regular. Trace for [opening theme
        // 4 s, clip 5 s, clip 2 s, closing theme 3 s]: firstTitleMs 4000 and firstClipLength 4,
        // clip1Duration 5, clip2Duration 2, textHoldMs 3000 and secondClipLength 3, totalDuration
        // 14.
        if (hasFirstTheme && operation == 1) {
            firstTitleMs = readDurationMs(selectedUri);
            firstClipLength = firstTitleMs / 1000f;
            totalDuration += firstClipLength;
            Log.e("Duration=", "" + firstClipLength + "  " + totalDuration);
        } else if (hasSecondTheme && operation == 2) {
            textHoldMs = readDurationMs(selectedUri);
            secondClipLength = textHoldMs / 1000f;
            totalDuration += secondClipLength;
            Log.e("Duration=", "" + secondClipLength + "  " + totalDuration);
        } else {
            // Regular clips fill clip1Duration to clip5Duration in order; a sixth would still add
            // to totalDuration but take no slot.
            float clipSec = readDurationMs(selectedUri) / 1000f;
            lastClipDuration = clipSec;
            if (durationIndex == 0) {
                durationIndex++;
                clip1Duration = clipSec;
            } else if (durationIndex == 1) {
                durationIndex++;
                clip2Duration = clipSec;
            } else if (durationIndex == 2) {
                durationIndex++;
                clip3Duration = clipSec;
            } else if (durationIndex == 3) {
                durationIndex++;
                clip4Duration = clipSec;
            } else if (durationIndex == 4) {
                durationIndex++;
                clip5Duration = clipSec;
            }
            totalDuration += lastClipDuration;
            Log.e("Duration=", "" + lastClipDuration + "  " + totalDuration);
        }
    }

    /**
     * PLAY CLIP WITH TITLES
     */
    public void playClipWithTitles(final Uri clipUri, final int intentPosition,
                                   final int totalVideos) {
        // intentPosition 1 is the first playlist entry, 2 the last, 0 any other. Opening titles
        // need non-blank text here even when playVideoAt chose mode 1 because of an opening theme,
        // so a theme without text falls to the final else and just plays.
        if ((this.firstTitleLine1.trim().length() > 0 || this.firstTitleLine2
                .trim().length() > 0) && intentPosition == 1) {
            if (firstTitleEnabled) {
                long clipDuration = 0;
                // With an opening theme, firstTitleMs already holds its length from
                // readClipDuration and clipDuration stays 0; otherwise both hold times come from
                // the clip in whole seconds. Examples: 1.5 s gives 0 and 0, so the timer finishes
                // at once; 5.4 s counts as 5, giving 2000 and 2000; 10 s gives 3000 and 3000.
                if (!hasFirstTheme) {
                    clipDuration = readDurationMs(clipUri);
                    final long clipDurationSec = clipDuration / 1000;

                    if (clipDurationSec < 2) {
                        firstTitleMs = 0;
                        textHoldMs = 0;
                    }
                    else if (clipDurationSec <= 6) {
                        firstTitleMs = (clipDurationSec / 2) * 1000;
                        textHoldMs = 2000;
                    }
                    else if (clipDurationSec > 6) {
                        firstTitleMs = 3000;
                        textHoldMs = 3000;
                    }
                }

                // Opening titles use startThemeTv and endThemeTv; closing titles use the views
                // ending in 1.
                startThemeTv.setVisibility(View.VISIBLE);
                endThemeTv.setVisibility(View.VISIBLE);
                startThemeTv.setText(firstTitleLine1);
                endThemeTv.setText(firstTitleLine2);

                // Style 14 moves both lines to three quarters of the spare width, a third and half
                // way down the screen, matching the export's (w-text_w)*0.75 at h/3 and h/2. The
                // width is known only after layout, so each listener runs once and removes itself;
                // a 1080 px screen and 400 px text give a left margin of 510.
                if (firstStyleIndex == 14) {

                    ViewTreeObserver startTitleObserver = startThemeTv.getViewTreeObserver();
                    startTitleObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                        public void onGlobalLayout() {
                            ViewTreeObserver observer = startThemeTv
                                    .getViewTreeObserver();
                            observer.removeOnGlobalLayoutListener(this);
                            startTitleWidth = startThemeTv.getWidth();
                            LayoutParams layoutParam = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            layoutParam.setMargins(
                                    (int) ((screenWidth - startTitleWidth) * 0.75),
                                    screenHeight / 3, 0, 0);
                            startThemeTv.setLayoutParams(layoutParam);
                        }
                    });

                    ViewTreeObserver endTitleObserver = endThemeTv
                            .getViewTreeObserver();
                    endTitleObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                        public void onGlobalLayout() {
                            ViewTreeObserver observer = endThemeTv
                                    .getViewTreeObserver();
                            observer.removeOnGlobalLayoutListener(this);
                            endTitleWidth = endThemeTv.getWidth();
                            LayoutParams layoutParam = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            layoutParam.setMargins(
                                    (int) ((screenWidth - endTitleWidth) * 0.75),
                                    screenHeight / 2, 0, 0);
                            endThemeTv.setLayoutParams(layoutParam);
                        }
                    });

                }
                zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
                zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);

                // A view keeps one animation, so only zoomOutAnim stays attached; the listeners
                // below then restart the opposite animation each time one ends.
                startThemeTv.setAnimation(zoomInAnim);
                startThemeTv.setAnimation(zoomOutAnim);
                endThemeTv.setAnimation(zoomInAnim);
                endThemeTv.setAnimation(zoomOutAnim);
                // Playback starts before the title timer so both count from the same moment.
                videoView.start();

                zoomInAnim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startThemeTv.startAnimation(zoomOutAnim);
                        endThemeTv.startAnimation(zoomOutAnim);
                    }
                });

                zoomOutAnim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startThemeTv.startAnimation(zoomInAnim);
                        endThemeTv.startAnimation(zoomInAnim);
                    }
                });

                // Cancel the old timer first so it cannot hide titles set up for this playback.
                if (firstTitleTimer != null) {
                    firstTitleTimer.cancel();
                }
                // The 1 ms tick does nothing; only onFinish matters, hiding and detaching the
                // opening titles after firstTitleMs.
                firstTitleTimer = new CountDownTimer(firstTitleMs, 1) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        startThemeTv.setVisibility(View.GONE);
                        endThemeTv.setVisibility(View.GONE);
                        startThemeTv.setAnimation(null);
                        endThemeTv.setAnimation(null);
                    }
                }.start();
                // A one-clip preview carries both title pairs on the same clip, so the closing
                // pair is driven here by a timer over the clip length. Each tick shows it once the
                // remaining time is at most textHoldMs, e.g. a 10 s clip with textHoldMs 3000
                // shows it from 7 s on, and titleAnimStep stops repeat setups. Rebinding the
                // shared animations' listeners moves the pulsing to the closing views.
                if (totalVideos == 1 && secondTitleEnabled
                        && (secondTitleLine1.trim().length() > 0
                        || secondTitleLine2.trim().length() > 0)) {
                    if (secondTitleTimer != null)
                        secondTitleTimer.cancel();
                    final long clipLength = clipDuration;
                    secondTitleTimer = new CountDownTimer(clipDuration, 1) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.e("TIME", " " + clipLength + " "
                                    + millisUntilFinished);
                            if (millisUntilFinished <= textHoldMs) {
                                if (titleAnimStep == 0) {
                                    titleAnimStep = 1;

                                    startThemeTv1.setText(secondTitleLine1);
                                    endThemeTv1.setText(secondTitleLine2);

                                    startThemeTv1.setVisibility(View.VISIBLE);
                                    endThemeTv1.setVisibility(View.VISIBLE);
                                    startThemeTv1.setAnimation(zoomInAnim);
                                    startThemeTv1.setAnimation(zoomOutAnim);
                                    endThemeTv1.setAnimation(zoomInAnim);
                                    endThemeTv1.setAnimation(zoomOutAnim);

                                    zoomInAnim
                                            .setAnimationListener(new AnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {

                                                    startThemeTv1
                                                            .startAnimation(zoomOutAnim);
                                                    endThemeTv1
                                                            .startAnimation(zoomOutAnim);
                                                }
                                            });
                                    zoomOutAnim
                                            .setAnimationListener(new AnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {

                                                    startThemeTv1
                                                            .startAnimation(zoomInAnim);
                                                    endThemeTv1
                                                            .startAnimation(zoomInAnim);
                                                }
                                            });
                                }
                            } else {
                                // Before the hold window starts the closing views stay hidden.
                                startThemeTv1.setVisibility(View.GONE);
                                endThemeTv1.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            startThemeTv1.setVisibility(View.GONE);
                            endThemeTv1.setVisibility(View.GONE);
                            startThemeTv1.setAnimation(null);
                            endThemeTv1.setAnimation(null);
                        }
                    }.start();
                }
            } else {
                // Opening titles are disabled for this theme: hide them and just play.
                startThemeTv.setVisibility(View.GONE);
                endThemeTv.setVisibility(View.GONE);
                videoView.start();
            }
        } else if ((secondTitleLine1.trim().length() > 0 || secondTitleLine2
                .trim().length() > 0) && intentPosition == 2) {
            // Closing titles for the last entry. playVideoAt already started playback and calls
            // this 100 ms later, so none of these branches start the video.
            if (secondTitleEnabled) {
                if (!hasSecondTheme) {
                    // Without a closing theme the hold comes from the last clip in whole seconds:
                    // under 2 s gives 1000, up to 6 s gives 2000, over 6 s gives 3000, so 6.9 s
                    // counts as 6. The timer then runs over the whole clip and reveals the titles
                    // once the remaining time falls within the hold.
                    final long clipDuration = readDurationMs(clipUri);
                    startThemeTv1.setText(secondTitleLine1);
                    endThemeTv1.setText(secondTitleLine2);
                    zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
                    zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);

                    startThemeTv1.setVisibility(View.GONE);
                    endThemeTv.setVisibility(View.GONE);
                    if (secondTitleTimer != null)
                        secondTitleTimer.cancel();
                    if (clipDuration / 1000 < 2) {
                        textHoldMs = 1 * 1000;
                    }
                    else if (clipDuration / 1000 <= 6) {

                        textHoldMs = 2 * 1000;
                    }
                    else if (clipDuration / 1000 > 6){
                        textHoldMs = 3 * 1000;
                    }
                    secondTitleTimer = new CountDownTimer(clipDuration, 1) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (millisUntilFinished <= textHoldMs) {
                                if (titleAnimStep == 0) {
                                    titleAnimStep = 1;

                                    startThemeTv1.setVisibility(View.VISIBLE);
                                    endThemeTv1.setVisibility(View.VISIBLE);
                                    startThemeTv1.setAnimation(zoomInAnim);
                                    startThemeTv1.setAnimation(zoomOutAnim);
                                    endThemeTv1.setAnimation(zoomInAnim);
                                    endThemeTv1.setAnimation(zoomOutAnim);

                                    zoomInAnim
                                            .setAnimationListener(new AnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    startThemeTv1
                                                            .startAnimation(zoomOutAnim);
                                                    endThemeTv1
                                                            .startAnimation(zoomOutAnim);
                                                }
                                            });
                                    zoomOutAnim
                                            .setAnimationListener(new AnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    startThemeTv1
                                                            .startAnimation(zoomInAnim);
                                                    endThemeTv1
                                                            .startAnimation(zoomInAnim);
                                                }
                                            });
                                }
                            } else {
                                startThemeTv1.setVisibility(View.GONE);
                                endThemeTv1.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            startThemeTv1.setVisibility(View.GONE);
                            endThemeTv1.setVisibility(View.GONE);
                            startThemeTv1.setAnimation(null);
                            endThemeTv1.setAnimation(null);
                        }
                    }.start();
                } else {

                    // With a closing theme the titles show at once for textHoldMs, which
                    // readClipDuration set to the theme's length, so they cover the whole theme.
                    startThemeTv1.setVisibility(View.VISIBLE);
                    endThemeTv1.setVisibility(View.VISIBLE);
                    startThemeTv1.setText(secondTitleLine1);
                    endThemeTv1.setText(secondTitleLine2);
                    if (secondStyleIndex == 14) {
                        ViewTreeObserver startTitleObserver = startThemeTv1
                                .getViewTreeObserver();
                        startTitleObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                ViewTreeObserver observer = startThemeTv1
                                        .getViewTreeObserver();
                                observer.removeOnGlobalLayoutListener(this);
                                secondStartTitleWidth = startThemeTv1.getWidth();
                                LayoutParams layoutParam = new LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);
                                layoutParam.setMargins(
                                        (int) ((screenWidth - secondStartTitleWidth) * 0.75),
                                        screenHeight / 3, 0, 0);
                                startThemeTv1.setLayoutParams(layoutParam);
                            }
                        });
                        ViewTreeObserver endTitleObserver = endThemeTv1
                                .getViewTreeObserver();
                        endTitleObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                ViewTreeObserver observer = endThemeTv1
                                        .getViewTreeObserver();
                                observer.removeOnGlobalLayoutListener(this);
                                secondEndTitleWidth = endThemeTv1.getWidth();
                                LayoutParams layoutParam = new LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);
                                layoutParam.setMargins(
                                        (int) ((screenWidth - secondEndTitleWidth) * 0.75),
                                        screenHeight / 2, 0, 0);
                                endThemeTv1.setLayoutParams(layoutParam);
                            }
                        });

                    }
                    zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
                    zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);

                    startThemeTv1.setAnimation(zoomInAnim);
                    startThemeTv1.setAnimation(zoomOutAnim);
                    endThemeTv1.setAnimation(zoomInAnim);
                    endThemeTv1.setAnimation(zoomOutAnim);

                    zoomInAnim
                            .setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(
                                        Animation animation) {

                                    startThemeTv1.startAnimation(zoomOutAnim);
                                    endThemeTv1.startAnimation(zoomOutAnim);
                                }
                            });
                    zoomOutAnim
                            .setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(
                                        Animation animation) {

                                    startThemeTv1.startAnimation(zoomInAnim);
                                    endThemeTv1.startAnimation(zoomInAnim);
                                }
                            });
                    if (secondTitleTimer != null) {
                        secondTitleTimer.cancel();
                    }
                    secondTitleTimer = new CountDownTimer(textHoldMs, 1) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            startThemeTv1.setVisibility(View.GONE);
                            endThemeTv1.setVisibility(View.GONE);
                            startThemeTv1.setAnimation(null);
                            endThemeTv1.setAnimation(null);
                        }

                    }.start();
                }
            } else {
                // Closing titles are disabled for this theme: keep them hidden.
                startThemeTv1.setVisibility(View.GONE);
                endThemeTv1.setVisibility(View.GONE);
            }
        } else {
            // Middle clips and clips without titles simply play.
            videoView.start();
        }

    }

    /*
     * VIDEOS FROM THE MEMORY
     */
    public void collectVideos(File parentFolder) throws IOException {
        // Walks the folder tree depth first and records every file that yields a frame. listFiles
        // returns null for a missing or unreadable folder; the loop then throws, which
        // LoadVideosTask catches, keeping whatever was collected so far.
        File[] fileList = parentFolder.listFiles();
        for (File videoFile : fileList) {
            if (videoFile.isDirectory()) {
                collectVideos(videoFile);
            }
            else {
                Bitmap thumb = extractFrame(videoFile.getAbsolutePath());
                // A file with no frame is not listed, so both lists keep the same positions.
                if (thumb == null)
                    continue;
                videoPaths.add(videoFile.getAbsolutePath());
                // Thumbnails are scaled to exactly 200x200 without keeping the aspect ratio.
                Bitmap orgBmp = Bitmap.createScaledBitmap(thumb, 200, 200, false);
                thumbnails.add(orgBmp);
            }
        }
    }

    /*
     * COPY FONT ASSET
     */
    public void copyFontAsset(String fontName, int titleSlot) {
        // Looks up fontName among the root assets and copies it to a fixed cache file per title
        // slot, recording that path for drawtext; a name that is not found leaves the previous
        // path in place. share_btn calls it for slot 1 and then slot 2, and only the slot-2 call
        // goes on to start the export, so both fonts are in the cache first.
        AssetManager assetManager = this.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        }
        catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) {
            for (String filename : files) {
                if (fontName.trim().equals(filename.trim())) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(filename);
                        File themeFontFile = null;
                        if (titleSlot == 1) {
                            // Fixed names mean each export overwrites the previous font copies.
                            themeFontFile = new File(this.getCacheDir(),
                                    "vintage_theme1_font.ttf");
                            firstFontPath = themeFontFile.getAbsolutePath();
                        }
                        else {
                            themeFontFile = new File(this.getCacheDir(),
                                    "vintage_theme2_font.ttf");
                            secondFontPath = themeFontFile.getAbsolutePath();
                        }
                        out = new FileOutputStream(themeFontFile);
                        copyStream(in, out);
                    } catch (IOException e) {
                        Log.e("tag", "Failed to copy asset file: " + filename, e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                    }
                }
            }
        }
        // Export dispatch, reached once per share tap through the slot-2 call.
        if (titleSlot == 2) {
            if (selectedPaths.size() == 0) {
                Toast.makeText(getApplicationContext(), "Please select video", Toast.LENGTH_LONG).show();
                return;
            }
            // One clip with no theme and no titles needs no rendering: its own path goes straight
            // to SaveShareActivity.
            if (selectedPaths.size() == 1 && !hasFirstTheme && !hasSecondTheme && firstTitleLine1.trim().length() == 0
                    && firstTitleLine2.trim().length() == 0 && secondTitleLine1.trim().length() == 0
                    && secondTitleLine2.trim().length() == 0) {
                AppHelper.promptCount = 1;
                Intent shareIntent = new Intent(EditorActivity.this, SaveShareActivity.class);
                shareIntent.putExtra("final_path", selectedPaths.get(0));
                startActivity(shareIntent);
                overridePendingTransition(0, 0);
            }
            else if (themePaths.size() > 0) {
                // One ThemeVideoTask per chosen theme copies it to the cache; only the task
                // created last has finalPass and builds the playlist and command.
                // AsyncTask.execute runs tasks one after another, so the opening theme is copied
                // before the final task runs. With both themes, task 1 copies the opening theme
                // and task 2 the closing one; with one theme a single final task copies it as
                // theme 1 or 2. Tile position p selects themeRawIds[p-1].
                for (int index = 1; index <= themePaths.size(); index++) {
                    if (themePaths.size() == 1) {
                        if (hasFirstTheme)
                            new ThemeVideoTask(1, themeRawIds[firstThemeIndex - 1], true).execute();
                        else
                            new ThemeVideoTask(2, themeRawIds[secondThemeIndex - 1], true).execute();
                    }
                    else {
                        if (index == 1) {
                            new ThemeVideoTask(index, themeRawIds[firstThemeIndex - 1], false).execute();
                        }
                        else
                            new ThemeVideoTask(index, themeRawIds[secondThemeIndex - 1], true).execute();
                    }
                }
            }
            else {
                // No themes: the playlist is the selected clips, all measured as regular clips.
                playlist.clear();
                for (int i = 0; i < selectedPaths.size(); i++) {
                    playlist.add(selectedPaths.get(i));
                }
                totalDuration = 0;
                durationIndex = 0;
                for (int i = 0; i < playlist.size(); i++) {
                    Uri uri = Uri.parse(playlist.get(i));
                    readClipDuration(uri, 0);
                }
                buildFfmpegCommand();
            }

        }

    }

    /**
     * Copies one theme raw resource to vintage_theme_N.mp4 in the cache and, when it is the last
     * task of an export, assembles the playlist and starts the FFmpeg command.
     */
    class ThemeVideoTask extends AsyncTask<String, Void, String> {
        /**
         * rawResId is the resource to copy, themeNumber (1 or 2) picks the file name and which
         * path field is set, and finalPass marks the task that builds the command.
         */
        int rawResId;
        int themeNumber;
        boolean finalPass;

        public ThemeVideoTask(int themeNumber, int rawResId, boolean finalPass) {
            this.themeNumber = themeNumber;
            this.rawResId = rawResId;
            this.finalPass = finalPass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                File themeFile = new File(getCacheDir(), "vintage_theme_" + themeNumber + ".mp4");
                if (themeNumber == 1)
                    firstThemePath = themeFile.getAbsolutePath();
                else
                    secondThemePath = themeFile.getAbsolutePath();
                // A copy error is only logged; onPostExecute still runs.
                copyRawToFile(rawResId, themeFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("Download Error Raw: ", e.getMessage());
            }
            return "";
        }

        protected void onPostExecute(String result) {
            Log.e("video", "ready to play");
            if (finalPass) {
                // Same order as the preview playlist, but with cache file paths, because FFmpeg's
                // -i needs files rather than android.resource URIs.
                playlist.clear();
                if (themePaths.size() > 0 && hasFirstTheme) {
                    playlist.add(firstThemePath);

                }
                for (int i = 0; i < selectedPaths.size(); i++) {
                    playlist.add(selectedPaths.get(i));
                }

                if (themePaths.size() > 0 && hasSecondTheme) {
                    playlist.add(secondThemePath);

                }
                // Reset before measuring so totalDuration covers only this playlist; it is the
                // divisor for export progress.
                totalDuration = 0;
                durationIndex = 0;
                for (int i = 0; i < playlist.size(); i++) {
                    Uri uri = Uri.parse(playlist.get(i));
                    if (hasFirstTheme && i == 0)
                        readClipDuration(uri, 1);
                    else if (hasSecondTheme && playlist.size() - 1 == i)
                        readClipDuration(uri, 2);
                    else
                        readClipDuration(uri, 0);
                }
                buildFfmpegCommand();
            }
        }
    }

    public void playVideoAt(final ArrayList<String> currentList) {

        // Plays currentList[playIndex]; past the end it closes the player. The completion listener
        // set by the preview button raises playIndex and calls back here, so the clips play in
        // sequence.
        if (currentList.size() - 1 >= playIndex) {
            final Uri uri = Uri.parse(currentList.get(playIndex));
            videoView.setVideoURI(uri);

            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Once prepared, the title mode is chosen: the first entry with an opening
                    // theme or text gets mode 1, the last entry with a closing theme or text gets
                    // mode 2, anything else mode 0. A one-entry list matches the first test, and
                    // mode 1 then handles its closing titles too.
                    if ((hasFirstTheme || firstTitleLine1.trim().length() > 0
                            || firstTitleLine2.trim().length() > 0)
                            && playIndex == 0) {
                        playClipWithTitles(uri, 1, currentList.size());
                    }
                    else if ((hasSecondTheme
                            || secondTitleLine1.trim().length() > 0 || secondTitleLine2
                            .trim().length() > 0)
                            && currentList.size() - 1 == playIndex) {
                        // Mode 2 starts playback at once and sets up the closing titles 100 ms
                        // later.
                        videoView.start();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                playClipWithTitles(uri, 2, currentList.size());
                            }
                        }, 100);

                    }
                    else {
                        playClipWithTitles(uri, 0, currentList.size());
                    }
                }

            });

        }
        else {
            videoPlayerLayout.setVisibility(View.GONE);
        }

    }

    /*
     * FFMPEG COMMAND BUILDER
     */
    public void buildFfmpegCommand() {
        // Start, in seconds within the last input, of the closing titles' window; 0 means they
        // start with that input.
        float textHoldOffset = 0;

        // Drawtext x expressions: centred by default, three quarters of the spare width for style
        // 14.
        String pos_x = "(w-text_w)/2";
        float firstTopRange;
        float firstTopSize;
        float firstBottomSize;
        float firstBottomRange;
        // Style 14 uses smaller top and bottom font sizes (40 and 30) than the others (70 and 50);
        // the top line sits at h/3 and the bottom at h/2 in every case.
        if (firstStyleIndex == 14) {
            pos_x = "(w-text_w)*0.75";
            firstTopRange = 50;
            firstTopSize = 40;
            firstBottomSize = 30;
            firstBottomRange = 40;
        }
        else {
            firstTopRange = 80;
            firstTopSize = 70;
            firstBottomSize = 50;
            firstBottomRange = 60;
        }

        String pos_x1;
        float secondBottomSize;
        float secondBottomRange;
        float secondTopSize;
        float secondTopRange;
        if (secondStyleIndex == 14) {
            pos_x1 = "(w-text_w)*0.75";
            secondBottomSize = 30;
            secondBottomRange = 40;
            secondTopSize = 40;
            secondTopRange = 50;
        }
        else {
            pos_x1 = "(w-text_w)/2";
            secondBottomSize = 50;
            secondBottomRange = 60;
            secondTopSize = 70;
            secondTopRange = 80;
        }

        String filterGraph;
        // The output gets a millisecond time stamp name inside a Vintage Camera folder on external
        // storage, created if absent.
        String outputName = "vintage_" + System.currentTimeMillis() + ".mp4";
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File videoDirectory = new File(sdCardDirectory + "/Vintage Camera");
        videoDirectory.mkdir();
        outputPath = "sdcard/Vintage Camera/" + outputName;
        String clip1 = "";
        String clip2 = "";
        String clip3 = "";
        String clip4 = "";
        String clip5 = "";
        String clip6 = "";
        String clip7 = "";
        // clip1 to clip7 take the playlist entries in order; the unused ones stay empty and are
        // not passed to FFmpeg.
        if (playlist.size() == 1) {
            clip1 = playlist.get(0);
        }
        else if (playlist.size() == 2) {
            clip1 = playlist.get(0);
            clip2 = playlist.get(1);
        }
        else if (playlist.size() == 3) {
            clip1 = playlist.get(0);
            clip2 = playlist.get(1);
            clip3 = playlist.get(2);
        }
        else if (playlist.size() == 4) {
            clip1 = playlist.get(0);
            clip2 = playlist.get(1);
            clip3 = playlist.get(2);
            clip4 = playlist.get(3);
        }
        else if (playlist.size() == 5) {
            clip1 = playlist.get(0);
            clip2 = playlist.get(1);
            clip3 = playlist.get(2);
            clip4 = playlist.get(3);
            clip5 = playlist.get(4);
        }
        else if (playlist.size() == 6) {
            clip1 = playlist.get(0);
            clip2 = playlist.get(1);
            clip3 = playlist.get(2);
            clip4 = playlist.get(3);
            clip5 = playlist.get(4);
            clip6 = playlist.get(5);
        }
        else if (playlist.size() == 7) {
            clip1 = playlist.get(0);
            clip2 = playlist.get(1);
            clip3 = playlist.get(2);
            clip4 = playlist.get(3);
            clip5 = playlist.get(4);
            clip6 = playlist.get(5);
            clip7 = playlist.get(6);
        }

        // A single input carries both title pairs. Under 2 s both windows are 0 to 0 and
        // buildDrawTextFilter returns null filters; up to 6 s the opening shows over the first
        // half and the closing over the second, e.g. 4 s gives 0-2 and 2-4; over 6 s the opening
        // covers 0-3 and the closing the last 3 s, e.g. 10 s gives 0-3 and 7-10.
        if (playlist.size() == 1) {
            if (hasFirstTheme && hasSecondTheme) {
                textHoldOffset = 0;
            }
            else {
                if (totalDuration < 2) {
                    firstClipLength = 0;
                    secondClipLength = 0;
                    textHoldOffset = 0;

                }
                else if (totalDuration <= 6) {
                    firstClipLength = totalDuration / 2;
                    secondClipLength = totalDuration;
                    textHoldOffset = totalDuration / 2;
                }
                else if (totalDuration > 6) {
                    firstClipLength = 3;
                    secondClipLength = totalDuration ;
                    textHoldOffset = totalDuration - 3;
                }
            }
            // Opening filters turn [0:v] into [out1] and closing filters turn [out1] into [out2];
            // [out2] and the input's audio are mapped to the output.
            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1,
                    0, firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2,
                    0, firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[out1]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    textHoldOffset, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    textHoldOffset, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2]";

            // -y overwrites an existing file, and the ultrafast preset with CRF 24 favours speed.
            ffmpegCommand = new String[]{
                    "-y", "-i", clip1,
                    "-filter_complex", filterGraph,
                    "-map", "[out2]",
                    "-map", "0:a",
                    "-preset", "ultrafast", "-crf", "24", outputPath
            };

        }
        else if (playlist.size() == 2) {
            // Two inputs are either a clip and one theme or two clips. Closing theme only ([clip,
            // theme]): opening titles cover 0-3 of the clip and closing titles the whole theme,
            // whose length readClipDuration put in secondClipLength. Opening theme only ([theme,
            // clip]): opening titles span the theme and closing titles the clip's last 3 s, e.g. 8
            // s gives 5-8; a clip of 3 s or less keeps offset 0 and shows them throughout.
            if (hasFirstTheme || hasSecondTheme) {
                if (!hasFirstTheme) {
                    firstClipLength = 3;
                    textHoldOffset = 0;
                    clip2 = secondThemePath;

                }
                else if (!hasSecondTheme) {
                    secondClipLength = clip1Duration;
                    if (clip1Duration > 3)
                        textHoldOffset = clip1Duration - 3;
                    clip1 = firstThemePath;
                }
                else {
                    clip1 = firstThemePath;
                    clip2 = secondThemePath;
                    textHoldOffset = 0;
                }
            }
            else {
                // Two plain clips: opening titles cover the whole first clip when it is under 2 s
                // or the total is at most 6 s, otherwise its first 3 s; closing titles cover the
                // second clip's last 3 s. Example 5 s + 7 s: total 12, so 0-3 on the first and 4-7
                // on the second.
                if (clip1Duration < 2) {
                    firstClipLength = clip1Duration;
                    secondClipLength = clip2Duration;
                    if (clip2Duration > 3)
                        textHoldOffset = clip2Duration - 3;
                }
                else if (totalDuration <= 6) {
                    firstClipLength = clip1Duration;
                    secondClipLength = clip2Duration;
                    if (clip2Duration > 3)
                        textHoldOffset = clip2Duration - 3;

                }
                else if (totalDuration > 6) {
                    firstClipLength = 3;
                    secondClipLength = clip2Duration;
                    if (clip2Duration > 3)
                        textHoldOffset = clip2Duration - 3;
                }
            }
            // Only the first and last inputs get drawtext; concat joins the video and audio pairs
            // in input order into [v] and [a], which are encoded with libx264 and AAC.
            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1,
                    0, firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2,
                    0, firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[1:v]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    textHoldOffset, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    textHoldOffset, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2];[out1][0:a:0] [out2][1:a:0]concat=n=2:v=1:a=1 [v] [a]";
            ffmpegCommand = new String[]{
                    "-y", "-i", clip1,
                    "-i", clip2,
                    "-filter_complex", filterGraph,
                    "-map", "[v]",
                    "-map", "[a]",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-crf", "24", outputPath};
        }
        else if (playlist.size() == 3) {
            // Three inputs: with a closing theme only ([c1, c2, theme]) the opening titles take
            // 0-3 of c1 and the closing titles span the theme; with an opening theme only ([theme,
            // c1, c2]) the closing window is the last 3 s of c2, whose length is clip2Duration;
            // with both ([theme, clip, theme]) each pair spans its theme.
            if (hasFirstTheme || hasSecondTheme) {
                if (!hasFirstTheme) {
                    firstClipLength = 3;
                    textHoldOffset = 0;
                    clip3 = secondThemePath;
                }
                else if (!hasSecondTheme) {
                    clip1 = firstThemePath;
                    secondClipLength = clip2Duration;
                    if (clip2Duration > 3)
                        textHoldOffset = clip2Duration - 3;
                }
                else {
                    clip1 = firstThemePath;
                    clip3 = secondThemePath;
                    textHoldOffset = 0;
                }
            }
            else {
                // Three plain clips: opening titles over 0-3 of the first, closing titles over the
                // last 3 s of the third.
                firstClipLength = 3;
                secondClipLength = clip3Duration;
                if (clip3Duration > 3)
                    textHoldOffset = clip3Duration - 3;
            }


            // The middle input's streams go into concat unfiltered.
            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1,
                    0, firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2,
                    0, firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[2:v]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    textHoldOffset, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    textHoldOffset, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2];[out1] [0:a:0] [1:v:0] [1:a:0] [out2] [2:a:0]concat=n=3:v=1:a=1 [v] [a]";

            ffmpegCommand = new String[]{
                    "-y", "-i", clip1,
                    "-i", clip2,
                    "-i", clip3,
                    "-filter_complex", filterGraph,
                    "-map", "[v]",
                    "-map", "[a]",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-crf", "24", outputPath};
        }
        else if (playlist.size() == 4) {
            // Four inputs follow the same rules; after an opening theme the last regular clip is
            // the third, so its length is clip3Duration.
            if (hasFirstTheme || hasSecondTheme) {
                if (!hasFirstTheme) {
                    firstClipLength = 3;
                    textHoldOffset = 0;
                    clip4 = secondThemePath;

                }
                else if (!hasSecondTheme) {
                    secondClipLength = clip3Duration;
                    clip1 = firstThemePath;
                    if (clip3Duration > 3)
                        textHoldOffset = clip3Duration - 3;

                }
                else {
                    clip1 = firstThemePath;
                    clip4 = secondThemePath;
                    textHoldOffset = 0;
                }
            }
            else {
                // Four plain clips: the closing window comes from clip4Duration.
                firstClipLength = 3;
                secondClipLength = clip4Duration;
                if (clip4Duration > 3)
                    textHoldOffset = clip4Duration - 3;

            }

            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1,
                    0, firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2,
                    0, firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[3:v]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    textHoldOffset, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    textHoldOffset, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2];[out1] [0:a:0] [1:v:0] [1:a:0] [2:v:0] [2:a:0] [out2] [3:a:0]concat=n=4:v=1:a=1 [v] [a]";

            ffmpegCommand = new String[]{
                    "-y", "-i", clip1,
                    "-i", clip2,
                    "-i", clip3,
                    "-i", clip4,
                    "-filter_complex", filterGraph,
                    "-map", "[v]",
                    "-map", "[a]",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-crf", "24", outputPath};
        }
        else if (playlist.size() == 5) {
            // Five inputs follow the same pattern: the last regular clip is clip4Duration after an
            // opening theme and clip5Duration without themes.
            if (hasFirstTheme || hasSecondTheme) {
                if (!hasFirstTheme) {
                    firstClipLength = 3;
                    textHoldOffset = 0;
                    clip5 = secondThemePath;
                }
                else if (!hasSecondTheme) {
                    secondClipLength = clip4Duration;
                    clip1 = firstThemePath;
                    if (clip4Duration > 3)
                        textHoldOffset = clip4Duration - 3;
                }
                else {
                    clip1 = firstThemePath;
                    clip5 = secondThemePath;
                    textHoldOffset = 0;
                }
            }
            else {
                firstClipLength = 3;
                secondClipLength = clip5Duration;
                textHoldOffset = 0;
                if (clip5Duration > 3) {
                    textHoldOffset = clip5Duration - 3;
                }
            }

            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1,
                    0, firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2,
                    0, firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[4:v]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    textHoldOffset, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    textHoldOffset, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2];[out1] [0:a:0] [1:v:0] [1:a:0] [2:v:0] [2:a:0] [3:v:0] [3:a:0] [out2] [4:a:0] concat=n=5:v=1:a=1 [v] [a]";

            ffmpegCommand = new String[]{
                    "-y", "-i", clip1,
                    "-i", clip2,
                    "-i", clip3,
                    "-i", clip4,
                    "-i", clip5,
                    "-filter_complex", filterGraph,
                    "-map", "[v]",
                    "-map", "[a]",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-crf", "24", outputPath};
        }
        else if (playlist.size() == 6) {
            // Six entries need at least one theme, since at most five videos can be selected, so
            // the checks go straight to which theme is present.
            if (!hasFirstTheme) {
                firstClipLength = 3;
                textHoldOffset = 0;
                clip6 = secondThemePath;
            }
            else if (!hasSecondTheme) {
                secondClipLength = clip5Duration;
                clip1 = firstThemePath;
                if (clip5Duration > 3)
                    textHoldOffset = clip5Duration - 3;
            }
            else {
                clip1 = firstThemePath;
                clip6 = secondThemePath;
                textHoldOffset = 0;
            }

            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1,
                    0, firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2,
                    0, firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[5:v]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    textHoldOffset, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    textHoldOffset, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2];[out1] [0:a:0] [1:v:0] [1:a:0] [2:v:0] [2:a:0] [3:v:0] [3:a:0] [4:v:0] [4:a:0] [out2] [5:a:0] concat=n=6:v=1:a=1 [v] [a]";
            ffmpegCommand = new String[]{
                    "-y", "-i", clip1,
                    "-i", clip2,
                    "-i", clip3,
                    "-i", clip4,
                    "-i", clip5,
                    "-i", clip6,
                    "-filter_complex", filterGraph,
                    "-map", "[v]",
                    "-map", "[a]",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-crf", "24", outputPath};

        }
        else if (playlist.size() == 7) {
            // Seven entries can only be both themes around five clips, so each title pair spans
            // its whole theme from 0, using the lengths readClipDuration stored.
            filterGraph = "[0:v]"
                    + buildDrawTextFilter(pos_x, "h/3", firstTitleLine1, 0,
                    firstClipLength, firstTopSize, firstTopRange, 1)
                    + ","
                    + buildDrawTextFilter(pos_x, "h/2", firstTitleLine2, 0,
                    firstClipLength, firstBottomSize, firstBottomRange, 1)
                    + "[out1];[6:v]"
                    + buildDrawTextFilter(pos_x1, "h/3", secondTitleLine1,
                    0, secondClipLength, secondTopSize, secondTopRange, 2)
                    + ","
                    + buildDrawTextFilter(pos_x1, "h/2", secondTitleLine2,
                    0, secondClipLength, secondBottomSize, secondBottomRange, 2)
                    + "[out2];[out1][0:a:0][1:v:0][1:a:0] [2:v:0] [2:a:0] [3:v:0] [3:a:0] [4:v:0] [4:a:0] [5:v:0] [5:a:0] [out2] [6:a:0] concat=n=7:v=1:a=1 [v] [a]";

            // The first and last inputs are the cached theme files, the same values clip1 and
            // clip7 hold.
            ffmpegCommand = new String[]{
                    "-y", "-i", firstThemePath,

                    "-i", clip2,
                    "-i", clip3,
                    "-i", clip4,
                    "-i", clip5,
                    "-i", clip6,
                    "-i", secondThemePath,
                    "-filter_complex", filterGraph,
                    "-map", "[v]",
                    "-map", "[a]",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-crf", "24", outputPath};

        }

        Log.e("scaleCmd=", "" + ffmpegCommand);
        // Runs asynchronously; progress and completion arrive in runFfmpegCommand's callbacks.
        runFfmpegCommand(ffmpegCommand);

    }

    /*
     * PLAYER VIEW
     */
    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the text overlay, then the preview (cancelling
        // title timers and stopping playback), and only then the activity.
        if (blurView.getVisibility() == View.VISIBLE) {
            blurView.setVisibility(View.GONE);
        }
        else if (videoPlayerLayout.getVisibility() == View.VISIBLE) {
            if (firstTitleTimer != null)
                firstTitleTimer.cancel();
            if (secondTitleTimer != null)
                secondTitleTimer.cancel();
            if (videoView != null && videoView.isPlaying())
                videoView.stopPlayback();
            videoPlayerLayout.setVisibility(View.GONE);
        }
        else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is requested before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.editor_layout);
        // Views are bound after setContentView so the @BindView fields resolve; setupViews, called
        // last, needs both them and the FFmpeg instance.
        ButterKnife.bind(this);
        ffmpeg = FFmpeg.getInstance(this);
        initFfmpeg();
        setupViews();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        long currentTimeMillis = System.currentTimeMillis();
        // When AppHelper.lastRatePromptMillis holds a time, hasRated becomes true if more than
        // 20000 ms have passed since it and false otherwise; a zero value leaves the flag
        // unchanged.
        if (AppHelper.lastRatePromptMillis != 0) {
            if (currentTimeMillis - AppHelper.lastRatePromptMillis > 20000)
                AppHelper.hasRated = true;
            else
                AppHelper.hasRated = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-time flag in AppHelper, cleared first so this runs once, rebuilds the theme list
        // when PurchasePrefs reports either of the two purchase ids checked, so the tiles redraw
        // under the current purchase state.
        if (AppHelper.appOpenCount == 1) {
            AppHelper.appOpenCount = 0;
            if (PurchasePrefs.getInstance(this).isPurchased(4)) {
                fxAdapter = new FxVideoAdapter(EditorActivity.this, themeIds);
                fxListview.setAdapter(fxAdapter);
            }
            else if (PurchasePrefs.getInstance(this).isPurchased(2)) {
                fxAdapter = new FxVideoAdapter(EditorActivity.this, themeIds);
                fxListview.setAdapter(fxAdapter);
            }

        }
    }

    /*
     * ONCLICK LISTENER
     */
    @OnClick({R.id.back_btn, R.id.back_player, R.id.done_text_iv, R.id.first_vid_lay,
            R.id.fx_btn, R.id.mid_vid_lay, R.id.mid_video_play_iv, R.id.play_btn,
            R.id.second_vid_lay, R.id.setting_btn, R.id.share_btn})
    public void onViewClicked(View view) {
        InputMethodManager imm;
        switch (view.getId()) {
            case R.id.back_player:
                // Same layering as onBackPressed: overlay, then preview, then the activity.
                if (blurView.getVisibility() == View.VISIBLE) {
                    blurView.setVisibility(View.GONE);

                }
                else if (videoPlayerLayout.getVisibility() == View.VISIBLE) {
                    if (firstTitleTimer != null) {
                        firstTitleTimer.cancel();
                        firstTitleTimer = null;
                    }
                    if (secondTitleTimer != null) {
                        secondTitleTimer.cancel();
                        firstTitleTimer = null;
                    }
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    videoPlayerLayout.setVisibility(View.GONE);
                }
                else {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.back_btn:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.play_btn:
                // The two tabs swap which horizontal list is visible and which icon is
                // highlighted.
                videosText.setText("Videos");
                playBtn.setImageResource(R.drawable.videos_sel);
                fxBtn.setImageResource(R.drawable.themes);
                fxListview.setVisibility(View.GONE);
                videosListview.setVisibility(View.VISIBLE);
                break;
            case R.id.fx_btn:
                videosText.setText("Themes");
                playBtn.setImageResource(R.drawable.videos);
                fxBtn.setImageResource(R.drawable.themes_sel);
                fxListview.setVisibility(View.VISIBLE);
                videosListview.setVisibility(View.GONE);
                break;
            case R.id.mid_video_play_iv:
                // Preview: clear closing titles left from a previous run and reset the title step
                // and playlist position.
                startThemeTv1.setVisibility(View.GONE);
                endThemeTv1.setVisibility(View.GONE);
                startThemeTv1.setAnimation(null);
                endThemeTv1.setAnimation(null);
                titleAnimStep = 0;
                playlist.clear();
                playIndex = 0;
                // Apply each end's style font and colour to its title views; textStyles is built
                // when the scan finishes.
                startThemeTv.setTypeface(this.textStyles.get(firstStyleIndex)
                        .getTypeface());
                endThemeTv.setTypeface(this.textStyles.get(firstStyleIndex)
                        .getTypeface());
                startThemeTv.setTextColor(Color.parseColor(this.textStyles.get(
                        firstStyleIndex).getTitle()));
                endThemeTv.setTextColor(Color.parseColor(this.textStyles.get(
                        firstStyleIndex).getTitle()));
                startThemeTv1.setTypeface(this.textStyles.get(secondStyleIndex)
                        .getTypeface());
                endThemeTv1.setTypeface(this.textStyles.get(secondStyleIndex)
                        .getTypeface());
                startThemeTv1.setTextColor(Color.parseColor(this.textStyles
                        .get(secondStyleIndex).getTitle()));
                endThemeTv1.setTextColor(Color.parseColor(this.textStyles.get(
                        secondStyleIndex).getTitle()));
                // Playlist order is opening theme URI, selected clips, closing theme URI; the
                // closing theme is themePaths[1] when an opening theme exists and themePaths[0]
                // otherwise.
                if (themePaths.size() > 0 && hasFirstTheme) {
                    playlist.add(themePaths.get(0));

                }
                for (int i = 0; i < selectedPaths.size(); i++) {
                    playlist.add(selectedPaths.get(i));
                }

                if (themePaths.size() > 0 && hasSecondTheme) {
                    if (hasFirstTheme)
                        playlist.add(themePaths.get(1));
                    else
                        playlist.add(themePaths.get(0));

                }

                // Reset and measure again so firstTitleMs and textHoldMs hold the themes' lengths
                // before playback starts.
                totalDuration = 0;
                durationIndex = 0;
                playbackOffset = 0;
                for (int i = 0; i < playlist.size(); i++) {
                    Uri uri = Uri.parse(playlist.get(i));
                    if (hasFirstTheme && i == 0) {
                        readClipDuration(uri, 1);
                    }
                    else if (hasSecondTheme && playlist.size() - 1 == i) {
                        readClipDuration(uri, 2);
                    }
                    else {

                        readClipDuration(uri, 0);
                    }

                }
                videoView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoPlayerLayout.setVisibility(View.VISIBLE);
                playVideoAt(playlist);
                // Each completion advances to the next entry; after the last one playVideoAt hides
                // the player.
                videoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.stop();
                        playIndex++;
                        playVideoAt(playlist);
                    }
                });

                break;

            case R.id.first_vid_lay:
                // Editing is offered only while this end's titles are enabled; the two fields show
                // the pair's top and bottom lines with the cursor at the end, and the keyboard is
                // forced open.
                if (firstTitleEnabled) {
                    blurView.setVisibility(View.VISIBLE);
                    editTarget = 1;
                    firstEt.setText(firstTitleLine1);
                    secondEt.setText(firstTitleLine2);
                    firstEt.setSelection(firstTitleLine1.length());
                    secondEt.setSelection(firstTitleLine2.length());
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;

            case R.id.second_vid_lay:
                if (secondTitleEnabled) {
                    blurView.setVisibility(View.VISIBLE);
                    firstEt.setText(secondTitleLine1);
                    secondEt.setText(secondTitleLine2);
                    firstEt.setSelection(secondTitleLine1.length());
                    secondEt.setSelection(secondTitleLine2.length());
                    editTarget = 2;
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
            case R.id.mid_vid_lay:
                // Tapping the middle area only warns when nothing is selected; playback starts
                // from the middle play icon.
                if (selectedPaths.size() == 0) {
                    AppHelper.showAlertDialog(EditorActivity.this, "Error",
                            "Please choose a Video First", "ok");
                }
                break;

            case R.id.setting_btn:
                startActivity(new Intent(EditorActivity.this,
                        SettingActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.share_btn:
                // Export needs at least one selected video.
                if (selectedPaths.size() == 0) {
                    AppHelper.showAlertDialog(EditorActivity.this, "Error",
                            "Please choose a Video First", "ok");
                    return;
                }

                // The slot-1 font is copied first; the slot-2 call also starts the export, so by
                // then both font paths are set.
                for (int i = 1; i < 3; i++) {
                    if (i == 1) {
                        copyFontAsset(textStyles.get(firstStyleIndex)
                                .getFileName(), 1);
                    } else {
                        copyFontAsset(textStyles.get(secondStyleIndex)
                                .getFileName(), 2);
                    }
                }
                break;

            case R.id.done_text_iv:
                // Store the edited lines, trimmed, into the pair chosen by editTarget, then close
                // the keyboard and the overlay.
                if (editTarget == 1) {
                    firstTitleLine1 = firstEt.getText().toString().trim();
                    firstTitleLine2 = secondEt.getText().toString().trim();
                }
                else {
                    secondTitleLine1 = firstEt.getText().toString().trim();
                    secondTitleLine2 = secondEt.getText().toString().trim();
                }

                imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(secondEt.getWindowToken(), 0);
                blurView.setVisibility(View.GONE);

                // Each end's icon shows whether its pair has any title text.
                if (firstTitleLine1.length() > 0 || firstTitleLine2.length() > 0)
                    firstVideoTv.setImageResource(R.drawable.edit);
                else
                    firstVideoTv.setImageResource(R.drawable.starting_text_image);

                if (secondTitleLine1.length() > 0 || secondTitleLine2.length() > 0)
                    secondVideoTv.setImageResource(R.drawable.edit);
                else
                    secondVideoTv.setImageResource(R.drawable.ending_text_iv);

        }

    }

    /*
     * THEMES ADAPTER
     */
    public class FxVideoAdapter extends BaseAdapter {
        /**
         * Shows the theme tiles from a list of drawable ids; the tile position doubles as theme
         * index, style index and, minus one, index into themeRawIds and themeResourceUris.
         */
        private Context context;
        private ArrayList<Integer> items;

        public FxVideoAdapter(Context context, ArrayList<Integer> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows hide the slot label and delete icon; the checks below set them again for
            // every row, recycled or not.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.single_video_lay, parent, false);
                holder = new ViewHolder(convertView);
                holder.selectedVideoTv.setVisibility(View.GONE);
                holder.deleteVidImg.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Glide loads only while AppHelper.isContextAlive reports the activity usable.
            if (AppHelper.isContextAlive(context)) {
                Glide.with(context)
                        .load(items.get(position))
                        .placeholder(R.drawable.theme_1).centerCrop()
                        .override(150, 100).into(holder.videoCoverImg);

            }
            // A tile in exactly one slot is labelled Theme 1 or Theme 2; a tile in both slots,
            // which happens when the same tile is picked twice, gets both labels; the rest show
            // the add icon.
            if (firstThemeIndex != secondThemeIndex) {
                if (firstThemeIndex == position
                        || secondThemeIndex == position) {
                    holder.selectedVideoTv.setVisibility(View.VISIBLE);
                    holder.deleteVidImg.setVisibility(View.VISIBLE);
                    if (position == firstThemeIndex)
                        holder.selectedVideoTv.setText("Theme 1");
                    else
                        holder.selectedVideoTv.setText("Theme 2");
                    holder.addDoneImg.setImageResource(R.drawable.done);
                }
                else {
                    holder.selectedVideoTv.setVisibility(View.GONE);
                    holder.deleteVidImg.setVisibility(View.GONE);
                    holder.addDoneImg.setImageResource(R.drawable.add);
                }
            }
            else {
                if (firstThemeIndex == secondThemeIndex) {
                    if (secondThemeIndex == position) {
                        holder.selectedVideoTv.setVisibility(View.VISIBLE);
                        holder.deleteVidImg.setVisibility(View.VISIBLE);
                        holder.selectedVideoTv.setText("Theme 1\nTheme 2");
                        holder.addDoneImg.setImageResource(R.drawable.done);
                    }
                    else {
                        holder.selectedVideoTv.setVisibility(View.GONE);
                        holder.deleteVidImg.setVisibility(View.GONE);
                        holder.addDoneImg.setImageResource(R.drawable.add);
                    }
                }
            }
            final ViewHolder clickHolder = holder;
            if (PurchasePrefs.getInstance(context).isPurchased(2)
                    || position <= 6) {
                holder.lockedIcon.setVisibility(View.GONE);
            }
            else {
                holder.lockedIcon.setVisibility(View.GONE);
            }

            // The row position travels in the view tag so the listener knows which tile was
            // tapped.
            clickHolder.singleLayParent.setTag(position);
            clickHolder.singleLayParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (Integer) view.getTag();

                    if (!PurchasePrefs.getInstance(context).isPurchased(2) && tag > 100) {
                        if (AppHelper.reviewCount > 3) {
                            if (!AppHelper.hasRated) {
                                if (!AppHelper.hasRated) {
                                    RatingDialog.getInstance().showRatingDialog(context);

                                }

                            }
                            AppHelper.reviewCount = 0;
                        }

                        AppHelper.disableViewTemporarily(clickHolder.singleLayParent);
                    }
                    else {
                        // Tile 0 clears both slots, both themes and both style indexes.
                        if (tag == 0) {
                            firstThemeIndex = -1;
                            firstSlotState = -1;
                            firstVideoCoverImg.setImageResource(0);
                            secondThemeIndex = -1;
                            secondSlotState = -1;
                            secondVideoCoverImg.setImageResource(0);
                            if (themePaths.size() > 0) {
                                themePaths.clear();
                            }
                            hasFirstTheme = false;
                            hasSecondTheme = false;
                            firstStyleIndex = 0;
                            secondStyleIndex = 0;
                        }
                        else {
                            // Other tiles fill the opening and then the closing slot alternately,
                            // set that end's style to the tile position and record the theme's
                            // URI. Tapping tiles 3 then 5 leaves themePaths [URI of tile 3, URI of
                            // tile 5], slots 3 and 5 and styles 3 and 5.
                            if (fxSelectState == 0) {
                                firstSlotState = 1;
                                firstThemeIndex = tag;
                                firstStyleIndex = tag;
                                fxSelectState = 1;
                                firstVideoCoverImg.setImageResource(items
                                        .get(tag));
                                // Replace an existing opening theme rather than stacking a second
                                // one at the front.
                                if (themePaths.size() > 0 && hasFirstTheme) {
                                    themePaths.remove(0);
                                }

                                themePaths.add(0, themeResourceUris.get(tag - 1));
                                hasFirstTheme = true;
                                // Tiles 8, 9 and 15 switch off titles for this end and dim its
                                // edit button; any other tile switches them back on.
                                if (tag == 8 || tag == 9 || tag == 15) {
                                    firstTitleEnabled = false;
                                    firstVideoTv.setEnabled(false);
                                    firstVideoTv.setAlpha(0.6f);
                                }
                                else {
                                    firstTitleEnabled = true;
                                    firstVideoTv.setEnabled(true);
                                    firstVideoTv.setAlpha(1.0f);
                                }
                            }
                            else if (fxSelectState == 1) {
                                secondSlotState = 1;
                                fxSelectState = 0;
                                secondThemeIndex = tag;
                                secondStyleIndex = tag;
                                secondVideoCoverImg.setImageResource(items
                                        .get(tag));
                                // Without an opening theme the closing theme is the only entry, at
                                // index 0; with one, it replaces or fills index 1.
                                if (!hasFirstTheme) {
                                    if (themePaths.size() > 0) {
                                        themePaths.remove(0);
                                    }
                                    themePaths.add(0,
                                            themeResourceUris.get(tag - 1));
                                }
                                else {
                                    if (themePaths.size() > 1) {
                                        themePaths.remove(1);
                                    }
                                    themePaths.add(1, themeResourceUris.get(tag - 1));
                                }
                                hasSecondTheme = true;

                                if (tag == 8 || tag == 9 || tag == 15) {
                                    secondTitleEnabled = false;
                                    secondVideoTv.setEnabled(false);
                                    secondVideoTv.setAlpha(0.6f);
                                }
                                else {
                                    secondTitleEnabled = true;
                                    secondVideoTv.setEnabled(true);
                                    secondVideoTv.setAlpha(1.0f);
                                }

                            }
                        }
                        // A new adapter makes every tile redraw with the new slot state.
                        fxAdapter = new FxVideoAdapter(context, themeIds);
                        fxListview.setAdapter(fxAdapter);
                    }
                }
            });
            holder.deleteVidImg.setTag(position);
            holder.deleteVidImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removes this tile's URI from themePaths and clears the end it belonged to: a
                    // match at index 0 while an opening theme exists clears the opening end, any
                    // other match clears the closing end. The cleared end gets its titles enabled
                    // again and style 0.
                    int tag = (Integer) view.getTag();
                    boolean flag = false;
                    int size = themePaths.size();
                    for (int i = 0; i < size; i++) {
                        int j = i;
                        if (i != 0 && !hasFirstTheme) {
                            flag = true;
                            j = i - 1;
                        }
                        else {
                            flag = false;
                        }

                        if (themePaths.get(j).equals(
                                themeResourceUris.get(tag - 1))) {

                            themePaths.remove(j);
                            if (j == 0 && hasFirstTheme) {
                                hasFirstTheme = false;
                                firstTitleEnabled = true;
                                firstVideoTv.setEnabled(true);
                                firstVideoTv.setAlpha(1.0f);
                                firstStyleIndex = 0;
                                break;
                            }
                            else if (flag || hasSecondTheme) {
                                hasSecondTheme = false;
                                secondStyleIndex = 0;
                                secondTitleEnabled = true;
                                secondVideoTv.setEnabled(true);
                                secondVideoTv.setAlpha(1.0f);
                                break;
                            }
                        }

                    }

                    // When one tile fills both slots, one tap clears only the opening slot and the
                    // next the closing one; otherwise any slot holding the tile is cleared.
                    if (firstThemeIndex == secondThemeIndex) {
                        if (firstSlotState == 1 && firstThemeIndex == tag) {
                            firstThemeIndex = -1;
                            firstSlotState = -1;
                            firstVideoCoverImg.setImageResource(0);
                        }
                        else if (secondSlotState == 1
                                && secondThemeIndex == tag) {
                            secondThemeIndex = -1;
                            secondSlotState = -1;
                            secondVideoCoverImg.setImageResource(0);
                        }

                    }
                    else {
                        if (firstSlotState == 1 && firstThemeIndex == tag) {
                            firstThemeIndex = -1;
                            firstSlotState = -1;
                            firstVideoCoverImg.setImageResource(0);
                        }
                        if (secondSlotState == 1 && secondThemeIndex == tag) {
                            secondThemeIndex = -1;
                            secondSlotState = -1;
                            secondVideoCoverImg.setImageResource(0);
                        }
                    }

                    fxAdapter = new FxVideoAdapter(context, themeIds);
                    fxListview.setAdapter(fxAdapter);
                }
            });
            return convertView;
        }

        /**
         * Binds the row views of single_video_lay, the layout shared with the video list.
         */
        class ViewHolder {

            @BindView(R.id.video_cover_img)
            ImageView videoCoverImg;
            @BindView(R.id.selected_video_tv)
            TextView selectedVideoTv;
            @BindView(R.id.vid_frame_lay)
            RelativeLayout vidFrameLay;
            @BindView(R.id.add_done_img)
            ImageView addDoneImg;
            @BindView(R.id.play_vid_img)
            ImageView playVidImg;
            @BindView(R.id.delete_vid_img)
            ImageView deleteVidImg;
            @BindView(R.id.single_lay_parent)
            RelativeLayout singleLayParent;
            @BindView(R.id.fxlock_icon)
            View lockedIcon;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /*
     * VIDEO ADAPTER
     */
    public class VideoListAdapter extends BaseAdapter {
        /**
         * Lists the scanned thumbnails; a row position indexes videoPaths and thumbnails alike,
         * and selectedIndices decides which rows show as selected.
         */
        private Context context;
        private ArrayList<Bitmap> bitmaps;

        public VideoListAdapter(Context context, ArrayList<Bitmap> bitmaps) {
            this.context = context;
            this.bitmaps = bitmaps;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bitmap.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ItemHolder {
            ImageView coverImg;
            TextView label;
            RelativeLayout frameLay;
            ImageView addDoneImg;
            ImageView playImg;
            ImageView deleteImg;
            RelativeLayout parentLay;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.single_video_lay, null);
                holder = new ItemHolder();
                holder.coverImg = convertView
                        .findViewById(R.id.video_cover_img);
                holder.label = convertView
                        .findViewById(R.id.selected_video_tv);
                holder.frameLay = convertView
                        .findViewById(R.id.vid_frame_lay);
                holder.addDoneImg = convertView
                        .findViewById(R.id.add_done_img);
                holder.playImg = convertView
                        .findViewById(R.id.play_vid_img);
                holder.deleteImg = convertView
                        .findViewById(R.id.delete_vid_img);
                holder.parentLay = convertView
                        .findViewById(R.id.single_lay_parent);
                holder.deleteImg.setVisibility(View.VISIBLE);
                holder.playImg.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            else
                holder = (ItemHolder) convertView.getTag();
            if (AppHelper.isContextAlive(context)) {
                // Each bind encodes the bitmap as PNG bytes for Glide to decode, crop and size to
                // 150x100.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (bitmaps.get(position) != null) {
                    bitmaps.get(position).compress(Bitmap.CompressFormat.PNG,
                            100, stream);
                    Glide.with(context).load(stream.toByteArray()).centerCrop()
                            .override(150, 100).into(holder.coverImg);

                }
            }
            // Selection badge for this row.
            if (selectedIndices.contains(position)) {

                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText("Selected");
                holder.addDoneImg.setImageResource(R.drawable.done);
            }
            else {
                holder.label.setVisibility(View.GONE);
                holder.addDoneImg.setImageResource(R.drawable.add);
            }
            Log.e(logTag, "Notified");
            holder.playImg.setTag(position);
            // The play icon previews just this file; on completion the player is reset and hidden.
            holder.playImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    videoPlayerLayout.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(videoPaths.get(position));
                    videoView.setVideoURI(uri);
                    videoView.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    videoView.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            videoPlayerLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });

            holder.parentLay.setTag(position);
            holder.parentLay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles selection. Removal deletes the same index from selectedIndices and
                    // selectedPaths to keep them aligned; adding is refused with a toast once five
                    // are selected.
                    int tag = (Integer) v.getTag();
                    if (selectedIndices.contains(tag)) {
                        for (int i = 0; i < selectedIndices.size(); i++) {
                            if (selectedIndices.get(i) == tag) {

                                selectedIndices.remove(i);
                                selectedPaths.remove(i);
                            }
                        }

                    }
                    else {
                        if (selectedIndices.size() < 5) {
                            selectedIndices.add(tag);
                            selectedPaths.add(videoPaths.get(tag));
                        }
                        else
                            Toast.makeText(getApplicationContext(),
                                    "You can't add more than 5 videos",
                                    Toast.LENGTH_LONG).show();

                    }

                    // The three frame images preview the first three picks: one pick fills all
                    // three, a second replaces the last two, a third the last one; with more than
                    // three picks they are left as they are.
                    if (selectedIndices.size() == 1) {
                        firstFrameImg.setImageBitmap(thumbnails
                                .get(selectedIndices.get(0)));
                        secondFrameImg.setImageBitmap(thumbnails
                                .get(selectedIndices.get(0)));
                        thirdFrameImg.setImageBitmap(thumbnails
                                .get(selectedIndices.get(0)));
                    }
                    else if (selectedIndices.size() == 2) {
                        secondFrameImg.setImageBitmap(thumbnails
                                .get(selectedIndices.get(1)));
                        thirdFrameImg.setImageBitmap(thumbnails
                                .get(selectedIndices.get(1)));
                    }
                    else if (selectedIndices.size() == 3) {
                        thirdFrameImg.setImageBitmap(thumbnails
                                .get(selectedIndices.get(2)));
                    }

                    // While nothing is selected the share button is dimmed and the middle play
                    // icon hidden.
                    if (selectedIndices.size() > 0) {
                        shareBtn.setAlpha(1.0f);
                        midVideoPlayIv.setVisibility(View.VISIBLE);
                        midVideoTv.setVisibility(View.GONE);
                    }
                    else {
                        midVideoPlayIv.setVisibility(View.GONE);
                        midVideoTv.setVisibility(View.VISIBLE);
                        firstFrameImg.setImageResource(0);
                        secondFrameImg.setImageResource(0);
                        thirdFrameImg.setImageResource(0);
                        shareBtn.setAlpha(0.6f);
                    }

                    // Refresh the selection badges of the list's child views from selectedIndices.
                    for (int i = 0; i < bitmaps.size(); i++) {
                        View view = parent.getChildAt(i);
                        ImageView addImg = view
                                .findViewById(R.id.add_done_img);

                        TextView selectedLabel = view
                                .findViewById(R.id.selected_video_tv);

                        if (selectedIndices.contains(i)) {
                            selectedLabel.setVisibility(View.VISIBLE);
                            selectedLabel.setText("Selected");
                            addImg.setImageResource(R.drawable.done);
                        }
                        else {
                            selectedLabel.setVisibility(View.GONE);
                            addImg.setImageResource(R.drawable.add);

                        }
                    }
                }

            });
            holder.deleteImg.setTag(position);
            holder.deleteImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete asks first, then removes the file from storage; the row is hidden at
                    // once, but the lists change only if the file was actually deleted.
                    final int tag = (Integer) view.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            EditorActivity.this);
                    builder.setMessage("The Video is deleted permanently. Are You sure want to delete it ?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    ((View) view.getParent())
                                            .setVisibility(View.GONE);

                                    File file = new File(videoPaths.get(tag));
                                    if (file.exists()) {
                                        boolean deleted = file.delete();
                                        if (deleted) {
                                            System.out.println("file Deleted :"
                                                    + videoPaths.get(tag));

                                            // Drop the file from the selection first, while tag
                                            // still names it.
                                            for (int i = 0; i < selectedIndices
                                                    .size(); i++) {
                                                if (selectedIndices.get(i) == tag) {

                                                    selectedIndices.remove(i);
                                                    selectedPaths.remove(i);
                                                }
                                            }
                                            // Remove it from both lists, then shift every later
                                            // selected position down by one so each still names
                                            // the same file. Example: selected [2, 5], delete row
                                            // 3, result [2, 4].
                                            videoPaths.remove(tag);
                                            thumbnails.remove(tag);
                                            for (int i = 0; i < selectedIndices.size(); i++) {
                                                if (selectedIndices.get(i) > tag)
                                                    selectedIndices.set(i, selectedIndices.get(i) - 1);
                                            }
                                            // Refresh the frame previews and buttons the same way
                                            // a selection tap does.
                                            if (selectedIndices.size() == 1) {
                                                firstFrameImg
                                                        .setImageBitmap(thumbnails
                                                                .get(selectedIndices
                                                                        .get(0)));
                                                secondFrameImg
                                                        .setImageBitmap(thumbnails
                                                                .get(selectedIndices
                                                                        .get(0)));
                                                thirdFrameImg
                                                        .setImageBitmap(thumbnails
                                                                .get(selectedIndices
                                                                        .get(0)));
                                            }
                                            else if (selectedIndices.size() == 2) {
                                                secondFrameImg
                                                        .setImageBitmap(thumbnails
                                                                .get(selectedIndices
                                                                        .get(1)));
                                                thirdFrameImg
                                                        .setImageBitmap(thumbnails
                                                                .get(selectedIndices
                                                                        .get(1)));
                                            }
                                            else if (selectedIndices.size() == 3) {
                                                thirdFrameImg
                                                        .setImageBitmap(thumbnails
                                                                .get(selectedIndices
                                                                        .get(2)));
                                            }
                                            if (selectedIndices.size() > 0) {
                                                midVideoPlayIv
                                                        .setVisibility(View.VISIBLE);
                                                midVideoTv
                                                        .setVisibility(View.GONE);
                                            }
                                            else {
                                                midVideoPlayIv
                                                        .setVisibility(View.GONE);
                                                midVideoTv
                                                        .setVisibility(View.VISIBLE);
                                                firstFrameImg
                                                        .setImageResource(0);
                                                secondFrameImg
                                                        .setImageResource(0);
                                                thirdFrameImg
                                                        .setImageResource(0);
                                                shareBtn.setAlpha(0.6f);
                                            }
                                            // A new adapter redraws the list from the shortened
                                            // thumbnails.
                                            videosAdapter = new VideoListAdapter(
                                                    context,
                                                    EditorActivity.this.thumbnails);
                                            videosListview
                                                    .setAdapter(videosAdapter);
                                        }
                                        else
                                            System.out.println("file not Deleted :"
                                                    + videoPaths.get(tag));
                                    }

                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    // Showing Alert Message
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });

            return convertView;
        }
    }

    /*
     * LOAD VIDEOS
     */

    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        /**
         * Scans the hidden folder off the main thread behind a modal progress dialog, then
         * publishes the lists and builds the title styles.
         */
        ProgressDialog progressDialog;
        private String resultText = "";

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditorActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String scanVideoFolder(String... check) {
            File file = null;
            try {
                // Fixed scan root under /sdcard; any exception ends the scan and keeps what was
                // collected.
                file = new File("/sdcard/.vintagefiles");
                collectVideos(file);

            }
            catch (Exception e) {

                e.printStackTrace();
            }
            return resultText;
        }

        @Override
        protected String doInBackground(String... params) {
            return scanVideoFolder(params);
        }

        protected void onPostExecute(String result) {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Reversed together so the two lists stay aligned; rows show in reverse scan order.
            Collections.reverse(thumbnails);
            Collections.reverse(videoPaths);
            videosAdapter = new VideoListAdapter(EditorActivity.this,
                    thumbnails);
            videosListview.setAdapter(videosAdapter);
            // Styles are built here, after the scan, so the preview button relies on the scan
            // having finished.
            buildTextStyles();
        }
    }

}
