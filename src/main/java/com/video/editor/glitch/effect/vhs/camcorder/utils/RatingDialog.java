/*
 * One shared rating prompt: getInstance returns the same object each time, and showRatingDialog
 * builds a new full-screen transparent Dialog from the layout, resets the stars to zero and wires
 * the close and submit controls. A submitted rating of 4 or more dismisses the dialog and opens
 * the app's store page, trying the store app first and then its web page. Any lower rating opens a
 * mail chooser prefilled with feedbackText and leaves the dialog open. The fields dialog,
 * ratingBar and rating belong to the most recent showRatingDialog call.
 */
package com.video.editor.glitch.effect.vhs.camcorder.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.video.editor.glitch.effect.vhs.camcorder.R;

public class RatingDialog {
    @SuppressLint("StaticFieldLeak")
    private static RatingDialog instance;
    private RatingBar ratingBar;
    Dialog dialog;
    /**
     * The leading blank lines come before the version and sign-off lines, so the message body
     * starts with empty space above them.
     */
    String feedbackText = "\n\n" +
            "\n" +
            "\n" +// Vertical space
            " Vintage Camera 1.0.3" +
            "\n\n " +
            "Sent from my android";

    /**
     * Whole-star value taken from the bar; it is set back to 0 each time the dialog is built.
     */
    int rating = 0;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized RatingDialog getInstance() {
        if (instance == null) {
            instance = new RatingDialog();
        }
        return instance;
    }

    private void bindRatingListener() {
        //Setup rating bar listener
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rateValue, boolean fromUser) {
                // The cast drops any fraction, so 3.5 stars becomes 3 and goes down the feedback
                // path.
                rating = (int) rateValue;
            }
        });
    }

    public void showRatingDialog(final Context context) {

        // Returns early only when a dialog is already showing and context is null; otherwise a new
        // dialog replaces the reference in the field.
        if (dialog != null && dialog.isShowing() && context == null) {
            Log.e("NULL_DIALOG", "in RatingDialogClass");
            return;
        }

        Log.e("I am here in", "Rating Dialog");
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_layout_rating, null);

            //Setup the rating dialog
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // Outside taps and the close icon both dismiss the dialog without a rating being sent.
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent background plus a full-screen size let the layout draw its own card
            // and backdrop.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Needs this font file in the assets folder; if creating it throws, the catch below
            // stops the dialog from showing.
            Typeface typeface_button = Typeface.createFromAsset(context.getAssets(), "SFUIDisplay-Bold.otf");



            final TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setTypeface(typeface_button);

            TextView tv_desc = view.findViewById(R.id.tv_review_string);
            tv_desc.setTypeface(typeface_button);



            ImageView iv_close = view.findViewById(R.id.iv_close);
            ratingBar = view.findViewById(R.id.rating_bar);
            ratingBar.setEnabled(true);
            ratingBar.setRating(0);
            rating = 0;
            bindRatingListener();

            final TextView tv_submit = view.findViewById(R.id.tv_submit);
            tv_submit.setTypeface(typeface_button);
            tv_submit.setVisibility(View.VISIBLE);



            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the store opens, so returning to the app does
                    // not bring back the prompt.
                    if (rating >=4)
                    {
                        Log.e("Rating=",rating+"  playstore");
                        try {
                            AppHelper.lastRatePromptMillis = 0;
                            dialog.dismiss(); //Dismiss the rateDialog
                            AppHelper.lastRatePromptMillis = System.currentTimeMillis();
                            // The market scheme targets the store app; an
                            // ActivityNotFoundException when no app handles it falls through to
                            // the http URL.
                            Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            //Open the store in its own task, not kept in history
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            //Launch google play on the page of our app
                            context.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName())));
                        }
                    } else {
                        Log.e("Rating=",rating+" sugesstions");
                        // The dialog stays open behind the mail chooser, so the user comes back to
                        // it after sending or cancelling.
                        sendFeedbackEmail("Vintage Camera Review",context);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing, such as a window token that is no longer
            // valid, is logged here and the dialog is not shown.
            Log.e("Exception", "WindowManager$BadTokenException");
        }

    }

    /**
     * setPackage limits the send intent to a single mail app's package, and createChooser wraps it
     * so the user still confirms the target. The recipients array fills the To field.
     */
    public void sendFeedbackEmail(String subject,Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] recipients = new String[]{"feedback@mail.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME,  "Vintage Camera");
        intent.putExtra(Intent.EXTRA_TEXT, feedbackText);
        intent.setType("text/html");
        intent.setPackage("com.google.android.gm");
        context.startActivity(Intent.createChooser(intent, "Send mail"));
    }


}
