/*
 * Builds a form field from code as a vertical pair: an edit text with 8 dp padding and, under it,
 * an error text that starts gone. Most setters forward to the edit text; the error setters style
 * the error text, which showError displays only when it has text. Besides the visible text the
 * field keeps an optional parameter value, which setText clears and getParameterValue prefers over
 * the text. The public row and focusIndex fields are left for callers to fill.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prinorix.manager.configuration.forms.RowInForm;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;

/**
 * A form field: the edit text and, below it, its error text (hidden until shown). The parameter
 * value sent for the field is the text unless another value was set for the current text.
 */
public class CodesFieldLayout extends LinearLayout {
    public int focusIndex;
    public RowInForm row;

    private final AppCompatEditText editText;
    private final TextView errorView;
    /**
     * Null means the text itself is the value to send.
     */
    private String parameterValue;
    private boolean editable = true;

    public CodesFieldLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        editText = new AppCompatEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        int padding = Utils.convertDpToPixels(8);
        editText.setPadding(padding, padding, padding, padding);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Types without an input class get the text class (the date variation the date class).
     */
    public void setInputType(int type) {
        // A value with no class bits is only flags or a variation; a bare date variation gets the
        // datetime class and anything else the text class, e.g. TYPE_TEXT_VARIATION_PASSWORD alone
        // becomes a text password field.
        if ((type & InputType.TYPE_MASK_CLASS) == 0) {
            type |= type == InputType.TYPE_DATETIME_VARIATION_DATE ? InputType.TYPE_CLASS_DATETIME : InputType.TYPE_CLASS_TEXT;
        }
        editText.setInputType(type);
    }

    /**
     * A field that is not editable takes no typing, but clicks on it still work.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Turning off focus stops the keyboard and cursor while click listeners still fire, which
        // suits fields filled by a picker.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        editText.setLongClickable(editable);
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // The edit text takes the touches, so its clicks are passed on with this layout as the
        // view, letting one listener serve both.
        editText.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // Only the edit text gets focus, so the listener hears it, not this layout.
        editText.setOnFocusChangeListener(listener);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setText(String text) {
        // Clears a value set for earlier text before the new text goes in.
        parameterValue = null;
        editText.setText(text);
    }

    public String getText() {
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    public boolean isTextEmpty() {
        // Whitespace-only text counts as empty.
        return TextUtils.isEmpty(getText().trim());
    }

    public void setParameterValue(String value) {
        parameterValue = value;
    }

    public String getParameterValue() {
        return parameterValue != null ? parameterValue : getText();
    }

    public void setError(String error) {
        errorView.setText(error);
    }

    public void showError(boolean show) {
        // Stays gone when asked to show but no error text was set.
        errorView.setVisibility(show && !TextUtils.isEmpty(errorView.getText()) ? VISIBLE : GONE);
    }

    public void setErrorColor(int color) {
        errorView.setTextColor(color);
    }

    public void setErrorTypeFace(Typeface typeface) {
        errorView.setTypeface(typeface);
    }

    public void setErrorTextSize(int sizeDp) {
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setTextViewHeight(int heightPx) {
        // Zero or negative heights leave the current minimum in place.
        if (heightPx > 0) {
            editText.setMinHeight(heightPx);
        }
    }

    public void setMultiTextLine(int lines) {
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        // Equal minimum and maximum fix the field at exactly that many lines.
        editText.setMinLines(lines);
        editText.setMaxLines(lines);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }

    public void setTextBackground(int fillColor, int strokeColor, int cornerRadiusPx, int strokeWidthPx) {
        editText.setBackground(DrawableUtils.getRoundDrawable(fillColor, cornerRadiusPx, strokeWidthPx, strokeColor));
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
        // The hint uses the same color at half alpha.
        editText.setHintTextColor(Utils.adjustAlpha(color, 0.5f));
    }

    public void addTextWatcherListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void requestEditTextFocus() {
        editText.requestFocus();
    }
}
