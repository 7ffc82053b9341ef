/*
 * Shows a message with either a horizontal progress bar plus count and percent text, or a spinner
 * layout, inside a dialog. Every setter stores its value in a field and also pushes it to the
 * views when they exist, so callers may configure the dialog before it is shown; onCreate inflates
 * the layout, finds the views and replays the stored values. Count and percent text are refreshed
 * through a Handler message, and the window size comes from width and height proportions applied
 * to the screen's display metrics.
 */
package com.prinorix.videorecording.trim;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorix.R;

import java.text.NumberFormat;

public class TransparentProgressDialog extends Dialog {

    /**
     * Sentinels with the same values as the WindowManager.LayoutParams constants; onCreate maps
     * them to those constants instead of multiplying them by the screen size.
     */
    public static final float MATCH_PARENT = -1f;
    public static final float WRAP_CONTENT = -2f;

    private View horizontalProgressLayout;
    private View infiniteProgressLayout;

    private TextView messageLabel1View;
    private TextView messageLabel2View;

    //included in horizontalProgresLayout
    private ProgressBar horizontalProgressBar;
    private TextView percentsView;
    private TextView countsView;
    /**
     * Either ProgressDialog.STYLE_HORIZONTAL or STYLE_SPINNER, since setProgressStyle ignores any
     * other value.
     */
    private int progressStyle = ProgressDialog.STYLE_HORIZONTAL;
    private Button cancelButton;
    private OnDialogBackPressListener backPressListener;

    private String messageText = "";
    private String tag = "progress_tag";

    private int progressMax = 100;
    /**
     * Last value given to setProgress, kept so onCreate can apply it once the bar exists.
     */
    private int progressValue;

    private DialogInterface.OnClickListener btnListener;
    private float widthProportion = WRAP_CONTENT;
    private float heightProportion = WRAP_CONTENT;

    // Style parameters
    private String progressNumberFormat;
    /**
     * Created by initFormats during onCreate; while a format is null the update handler clears
     * that text instead.
     */
    private NumberFormat progressPercentFormat;
    private Handler viewUpdateHandler;
    private String btnText;

    /**
     * Kept so onCreate can apply the cancel button state when setOnCancelButtonEnabled ran before
     * the views existed.
     */
    private boolean cancelButtonEnabled;
    private View.OnClickListener onCancelClickListener;

    public TransparentProgressDialog(Context context) {
        super(context);
    }

    private void initFormats() {
        progressNumberFormat = "%1d/%2d";
        progressPercentFormat = NumberFormat.getPercentInstance();
        progressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * @param widthProportion A float value from 0.0 to 1.0 indicating the proportion of the screen
     *                        width
     *                        that the dialog should consume; the default value is WRAP_CONTENT,
     *                        WRAP_CONTENT/MATCH_PARENT values are accepted too.
     */
    public void setWidthProportion(float widthProportion) {
        // Accepts any value from 0.0 to 1.0 plus the two sentinels: 0.8 and -2 pass, while -0.5 or
        // 1.2 throw; 0.0 passes and yields a zero-pixel width.
        if (((widthProportion < 0.0F) &&
                (widthProportion != WRAP_CONTENT)
                &&
                (widthProportion != MATCH_PARENT))
                || (widthProportion > 1.0F)) {
            throw new IllegalArgumentException(
                    "Width proportion is out of range [1.0 : 0.0]. " +
                            "May use WRAP_CONTENT or MATCH_PARENT to cause layout changes");
        }
        this.widthProportion = widthProportion;
    }

    /**
     * @param heightProportion A float value from 0.0 to 1.0 indicating the proportion of the
     *                         screen height
     *                         that the dialog should consume; the default value is WRAP_CONTENT,
     *                         WRAP_CONTENT/MATCH_PARENT values are accepted too.
     */
    public void setHeightProportion(float heightProportion) {
        // Same range rule as the width: 0.0 to 1.0, or one of the two sentinels.
        if (((heightProportion < 0.0F) &&
                (heightProportion != WRAP_CONTENT) &&
                (heightProportion != MATCH_PARENT))
                || (heightProportion > 1.0F)) {
            throw new IllegalArgumentException(
                    "Height proportion is out of range [1.0 : 0.0]. " +
                            "May use WRAP_CONTENT or MATCH_PARENT to cause layout changes");
        }
        this.heightProportion = heightProportion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must supply every id looked up below; cancelButton is used at once, so a
        // layout without btn_cancel fails right here.
        this.setContentView(R.layout.dialog_transparent_progress);

        //Finds all views
        horizontalProgressLayout = findViewById(R.id.horizontal_progress_layout);
        infiniteProgressLayout = findViewById(R.id.infinite_progress_layout);

        messageLabel1View = findViewById(R.id.tv_message_label1);
        messageLabel2View = findViewById(R.id.tv_message_label2);

        horizontalProgressBar = findViewById(R.id.pb_horizontal);
        percentsView = findViewById(R.id.tv_percent);
        countsView = findViewById(R.id.tv_count);
        cancelButton = findViewById(R.id.btn_cancel);
        // configure views:
        cancelButton.setVisibility(cancelButtonEnabled ? View.VISIBLE : View.GONE);
        if (onCancelClickListener != null) {
            cancelButton.setOnClickListener(onCancelClickListener);
        }

        // The formats must exist before the handler first runs, which happens through setProgress
        // below.
        initFormats();

        setMessage(messageText);
        setMax(progressMax);
        setButton(0, btnText, btnListener);
        setProgressStyle(progressStyle);

        // Runs on the thread that called onCreate and reads the bar's current progress and max
        // rather than anything in the message, so one queued message shows the latest value. With
        // progress 37 and max 100 the count reads 37/100 and the percent a bold 37%; %2d pads a
        // one-digit max, so 5 of 9 reads "5/ 9".
        viewUpdateHandler = new Handler(msg -> {
            int progress = horizontalProgressBar.getProgress();
            int max = horizontalProgressBar.getMax();
            if (progressNumberFormat != null) {
                String format = progressNumberFormat;
                countsView.setText(String.format(format, progress, max));
            } else {
                countsView.setText("");
            }
            if (progressPercentFormat != null) {
                double percent = (double) progress / max;
                SpannableString tmp = new SpannableString(progressPercentFormat.format(percent));
                tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                percentsView.setText(tmp);
            } else {
                percentsView.setText("");
            }
            return true;
        });
        // Placed after the handler exists so the replayed value also fills the count and percent
        // text.
        setProgress(progressValue);

        //autochange of layout
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Width

        int widthForSet;

        if (this.widthProportion == WRAP_CONTENT) {
            widthForSet = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (this.widthProportion == MATCH_PARENT) {
            widthForSet = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            // Proportion of the full screen from the system display metrics, not of any parent
            // window: 0.8 of 1080 pixels gives 864.
            widthForSet = (int) (metrics.widthPixels * this.widthProportion);
        }

        // Height
        int heightForSet;

        if (this.heightProportion == WRAP_CONTENT) {
            heightForSet = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (this.heightProportion == MATCH_PARENT) {
            heightForSet = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            heightForSet = (int) (metrics.heightPixels * this.heightProportion);
        }

        // Sizes are worked out only here, so changing a proportion after onCreate has no effect on
        // this window.
        getWindow().setLayout(widthForSet, heightForSet);
    }

    /**
     * Records the style and, once the views exist, shows one layout and hides the other; any other
     * value is ignored and the previous style stays.
     */
    void setProgressStyle(int style) {
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            this.progressStyle = style;
            if (horizontalProgressLayout != null && infiniteProgressLayout != null) {
                horizontalProgressLayout.setVisibility(View.VISIBLE);
                infiniteProgressLayout.setVisibility(View.GONE);
            }
        } else if (style == ProgressDialog.STYLE_SPINNER) {
            this.progressStyle = style;
            if (horizontalProgressLayout != null && infiniteProgressLayout != null) {
                horizontalProgressLayout.setVisibility(View.GONE);
                infiniteProgressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return the message displayed in the dialog
     */
    public String getMessage() {
        return messageText;
    }

    /**
     * Both labels get the same text; before onCreate only the field changes and onCreate applies
     * it later.
     */
    public void setMessage(String message) {
        this.messageText = message;
        if (messageLabel1View != null && messageLabel2View != null) {
            messageLabel1View.setText(message);
            messageLabel2View.setText(message);
        }
    }

    /**
     * Resolves the string resource id through the dialog's context and delegates to the String
     * overload.
     */
    public void setMessage(int messageStringId) {
        setMessage(getContext().getString(messageStringId));
    }

    /**
     * Reads the bar directly, so onCreate must have run first; before that the bar is null.
     */
    public int getProgress() {
        return horizontalProgressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressValue = progress;
        if (horizontalProgressBar != null) {
            horizontalProgressBar.setProgress(progress);
        }

        // Queues at most one update at a time: a still-pending message 0 will read the new
        // progress when it runs.
        if (viewUpdateHandler != null && !viewUpdateHandler.hasMessages(0)) {
            viewUpdateHandler.sendEmptyMessage(0);
        }
    }

    public String getTag() {
        return tag;
    }

    /**
     * Free-form label kept with the dialog, "progress_tag" unless replaced.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Stores the text, with null becoming empty, and the listener for replay; the button changes
     * only when it exists and a listener is given, and a click passes a null dialog plus
     * whichButton.
     */
    private void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        btnText = text == null ? "" : text.toString();
        btnListener = listener;
        if (cancelButton != null && listener != null) {
            cancelButton.setText(text);
            cancelButton.setOnClickListener(view -> listener.onClick(null, whichButton));
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public void setMax(int max) {
        progressMax = max;
        if (horizontalProgressBar != null) {
            horizontalProgressBar.setMax(max);
        }
    }

    /**
     * A null listener leaves whatever click listener the button already has.
     */
    public void setOnCancelButtonEnabled(boolean show, View.OnClickListener listener) {
        cancelButtonEnabled = show;
        onCancelClickListener = listener;
        if (cancelButton != null) {
            cancelButton.setVisibility(cancelButtonEnabled ? View.VISIBLE : View.GONE);
            if (onCancelClickListener != null) {
                cancelButton.setOnClickListener(onCancelClickListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The listener is told first, because super.onBackPressed then cancels the dialog when it
        // is cancelable.
        if (backPressListener != null) {
            backPressListener.onDialogBackPressed();
        }
        super.onBackPressed();
    }

    public void setOnDialogPressBackListener(OnDialogBackPressListener listener) {
        this.backPressListener = listener;
    }

    public interface OnDialogBackPressListener {
        void onDialogBackPressed();
    }
}
