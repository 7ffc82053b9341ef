/*
 * Builds an account form (login, registration, profile edit or feedback) at runtime from the rows
 * of a configured Form, wires up each generated view, and sends the collected values to the API.
 * onCreate reads the arguments, theme sizes and fonts. When a token is required it fetches the
 * token first, and onTokenReceived builds the form once it arrives; otherwise onCreateView calls
 * setupForm directly. setupForm fills fields, requiredFields, labelList and focusableViews, and
 * these lists then drive submit-button enabling, validation, parameter collection and focus
 * movement. onClick handles a button according to its row link: local links go to login, register,
 * back navigation, social login or a token-based form send, and any other link goes to routing.
 * Network callbacks hide progress and show errors in dialogs; on success they post events and
 * navigate away.
 */
package com.prinorix.ui.tools.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.prinorix.FlavorStructureConfiguration;
import com.prinorix.R;
import com.prinorix.analytics.FacebookLoginCallback;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.ResetRowsEvent;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.forms.Option;
import com.prinorix.manager.configuration.forms.RowInForm;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.SplashActivity;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.ui.dialog.ForgotPasswordDialog;
import com.prinorix.ui.tools.tv.TVMenuFragment;
import com.prinorix.ui.utils.DatePickerFragment;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.ui.view.custom.CodesDimmedButton;
import com.prinorix.ui.view.custom.CodesFieldLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.ChoiceItem;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringChoiceItem;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import java8.util.Maps;
import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class AbstractFormFragment extends BaseToolsFragment implements View.OnClickListener, DatePickerFragment.OnDateSelectedListener, DialogInterface.OnCancelListener, FacebookLoginCallback {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two methods must use the
     * same three keys for the arguments to survive fragment recreation.
     */
    protected static final String PARAM_FORM_NAME = "param_form_name";
    protected static final String PARAM_FORM_SUBMISSIONS = "param_form_submissions";
    protected static final String PARAM_FORM_USE_TOKEN = "param_form_use_token";

    /**
     * Views for every "field" and "textview" row, in row order. setupFocus indexes this list by
     * the form's start values, and checkValidData's "match" rule compares each entry with the one
     * just before it, so the order matters.
     */
    protected ArrayList<CodesFieldLayout> fields;
    protected Form form;
    protected String formName;
    /**
     * Extra key/value pairs passed in through the arguments. Only register() adds them to its
     * request, percent-escaping each non-null value.
     */
    protected HashMap<String, String> submissions;
    /**
     * Pixel heights taken from the theme in onCreate; each is 0 when no theme is present.
     */
    protected int formRowButtonHeightPx;
    protected int formRowFieldHeightPx;
    protected int formRowTextHeightPx;
    protected int formRowTextViewHeightPx;
    protected InputMethodManager inputManager;
    protected int appColor;
    protected boolean buttonTextShadowEnabled;
    /**
     * Checkbox rows paired with their row configuration. toggleSubmitButton uses them to block
     * submit while a required box is unchecked, and addLabelsParams sends them as "1" or "0" under
     * the row's parameter.
     */
    private List<Pair<TextView, RowInForm>> labelList = new ArrayList<>();
    private FontManager.Font primaryFont;
    private FontManager.Font secondaryFont;
    private FontManager.Font errorFont;
    private FontManager.Font primaryItalicFont;
    private FontManager.Font secondaryItalicFont;
    private FontManager.Font navTitleFont;
    /**
     * When true, building the form waits for the token. In onClick, a null token also makes any
     * local link other than the named ones do nothing.
     */
    private boolean useToken = false;
    private String token = null;
    /**
     * Credentials captured by addFieldsParams or registerWithFacebook and posted with
     * UserAuthenticatedEvent after a successful authentication.
     */
    private String userName, userPass;
    /**
     * The most recently built date field; onDateSelected writes the picked date into it.
     */
    private CodesFieldLayout dateField;
    /**
     * The last rounded button whose row is marked submit. submitButtonEnabled records the state
     * most recently set, which onClick needs on TV, where the button is shadowed rather than
     * disabled.
     */
    private CodesButton submitButton;
    private boolean submitButtonEnabled = true;
    /**
     * Fields from non-optional rows; each must hold text before submit is enabled.
     */
    private ArrayList<CodesFieldLayout> requiredFields;

    /**
     * Parameters of the latest login or register request. Each attempt clears it first, and on a
     * successful registration it is passed to the registration analytics event.
     */
    private final Map<String, String> submittedParameters = new HashMap<>();
    /**
     * Ordered views that focus moves through. Each field's focusIndex is its position in this
     * list, so the list must be filled in the same pass that assigns those indexes.
     */
    protected final List<View> focusableViews = new ArrayList<>();
    /**
     * Position in focusableViews of the field with focus, updated by the field focus listeners and
     * by setFocusToView.
     */
    private int focusIndex = 0;

    /**
     * Every field shares this watcher through setUpField, so each text edit re-checks whether the
     * submit button may be enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            //Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            toggleSubmitButton();
        }
    };

    /**
     * Chooses the TV or touch subclass from Common.isTV() and stores the form name, extra
     * submissions and token flag as arguments, so they are restored when the fragment is
     * recreated.
     */
    @SuppressWarnings("unchecked")
    public static AbstractFormFragment newInstance(String formName, HashMap<String, String> submissionFields, boolean useToken) {
        AbstractFormFragment fragment;

        if (Common.isTV()) {
            fragment = new TVFormFragment();
        } else {
            fragment = new FormFragment();
        }

        Bundle args = new Bundle();
        args.putString(PARAM_FORM_NAME, formName);
        args.putSerializable(PARAM_FORM_SUBMISSIONS, submissionFields);
        args.putBoolean(PARAM_FORM_USE_TOKEN, useToken);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the theme, arguments and fonts, looks up the form, and starts the token request when
     * one is needed. A null or unknown form name leaves form null, and setupForm then builds no
     * rows.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each theme value falls back to 0 or false when there is no theme.
        appColor = theme.map(Theme::getAppColor).orElse(0);
        formRowTextViewHeightPx = theme.map(Theme::getFormRowTextViewHeightPx).orElse(0);
        formRowTextHeightPx = theme.map(Theme::getFormRowTextHeightPx).orElse(0);
        formRowFieldHeightPx = theme.map(Theme::getFormRowFieldHeightPx).orElse(0);
        formRowButtonHeightPx = theme.map(Theme::getFormRowButtonHeightPx).orElse(0);
        buttonTextShadowEnabled = theme.map(Theme::isButtonTextShadowEnabled).orElse(false);

        if (getArguments() != null) {
            formName = getArguments().getString(PARAM_FORM_NAME);
            // Unchecked cast of whatever map newInstance stored; it can be null.
            submissions = (HashMap<String, String>) getArguments().getSerializable(PARAM_FORM_SUBMISSIONS);
            useToken = getArguments().getBoolean(PARAM_FORM_USE_TOKEN);
        }

        this.form = ConfigurationManager.findForm(formName);
        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
        errorFont = App.graph().fontManager().getErrorFont();
        primaryItalicFont = App.graph().fontManager().getPrimaryItalicFont();
        secondaryItalicFont = App.graph().fontManager().getSecondaryItalicFont();
        navTitleFont = App.graph().fontManager().getNavTitleFont();

        // request the token used for submitting this form
        if (useToken) {
            // Progress stays visible until onTokenReceived hides it, whichever way the request
            // ends.
            showProgress();

            // The result arrives asynchronously in onTokenReceived, which may run before or after
            // the view exists.
            App.graph().apiClient().getToken(formName, container -> AbstractFormFragment.this.onTokenReceived(container));
        }
    }

    /**
     * Stores the token and, when the response carries rows, replaces the configured rows with
     * them. On a DataRequestException an alert is shown, but building still goes ahead below with
     * the configured rows and a null token.
     */
    private void onTokenReceived(ResponseContainer<PermissionCheckContent> container) {
        hideProgress();

        try {
            PermissionCheckContent content = container.getData();
            if (content != null && content.getForm() != null) {
                token = content.getForm().getToken();
                if (content.getForm().getRows() != null)
                    form.setRows(content.getForm().getRows());
            }
        } catch (DataRequestException e) {
            Timber.e(e);
            DialogUtils.showAlert(getActivity(), R.string.whoops, R.string.request_failed);
        }
        // This callback is reached only through the token request in onCreate, which runs only
        // when useToken is set. If the view does not exist yet, onCreateView builds the form later
        // because the token is already stored.
        if (useToken) {
            View v = getView();
            if (v != null) {
                setupForm(v);
            }
        }
    }

    @Override
    @CallSuper
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so that focus moves and onPause can hide the soft keyboard.
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Inflates the subclass layout and clears the title, so the toolbar is blank until setupForm
     * takes the title from the form. While a token is still pending only the toolbar is drawn, and
     * onTokenReceived builds the rows later.
     */
    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getFragmentLayoutId(), container, false);

        title = "";

        if (!useToken || token != null) {
            setupForm(view);
        } else {
            updateToolBar(view);
        }

        return view;
    }

    /**
     * Clears the shared bookkeeping and adds one view per row to container_form_layout. It can run
     * more than once, from onCreateView on each view creation and again after the token arrives,
     * which is why the lists are reset first. Rows with a null or unrecognised type are skipped.
     * After the loop it sets the initial submit state.
     */
    public void setupForm(View v) {
        if (form != null) {
            title = form.getTitle();
        }

        updateToolBar(v);

        LinearLayout formContainer = v.findViewById(R.id.container_form_layout);

        // The indexes stored on new fields count from zero, so the focus state must be reset
        // together with the lists.
        focusableViews.clear();
        labelList.clear();
        this.focusIndex = 0;

        this.fields = new ArrayList<>();
        this.requiredFields = new ArrayList<>();

        if (form != null && form.getRows() != null) {
            // process rows
            for (int i = 0; i < form.getRows().size(); i++) {
                RowInForm row = form.getRows().get(i);
                if (row == null || row.getType() == null)
                    continue;
                switch (row.getType()) {
                    case "button":
                        // Margins are raw pixel values, not dp.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);
                        // A missing style or "rounded" gives a gradient CodesButton, and any other
                        // style gives a transparent dimmed button. Only the rounded kind can
                        // become submitButton.
                        if (row.getStyle() == null || row.getStyle().equalsIgnoreCase("rounded")) {
                            CodesButton button = new CodesButton(getActivity());
                            button.setLayoutParams(params);
                            button.setText(StringUtils.capitalize(row.getText()));
                            setUpButton(button, row);
                            formContainer.addView(button);
                            // If several rows are marked submit, the last one wins. Other buttons
                            // are enabled here, while the submit button's state is set by
                            // toggleSubmitButton at the end of setupForm.
                            if (row.isSubmit()) {
                                this.submitButton = button;
                            } else {
                                button.setEnabled(true);
                            }

                            // onClick reads the link from this stored row.
                            button.row = row;
                            checkLink(row, button);
                            onFieldCreated(button);

                            // On touch devices buttons stay out of focusableViews, so the IME Next
                            // action steps through fields only.
                            if (Common.isTV())
                                focusableViews.add(button);
                        } else {
                            CodesDimmedButton button = new CodesDimmedButton(getActivity());
                            button.setLayoutParams(params);
                            button.setText(row.getText());
                            setUpDimmedButton(button, row);
                            formContainer.addView(button);
                            button.row = row;
                            checkLink(row, button);
                            onFieldCreated(button);

                            if (Common.isTV())
                                focusableViews.add(button);
                        }
                        break;
                    case "field":
                        // The subclass supplies the field view, so TV and touch forms can differ
                        // in look.
                        final CodesFieldLayout field = createFieldLayout();
                        LinearLayout.LayoutParams paramsField = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsField.setMargins(5, 5, 5, 5);
                        field.setLayoutParams(paramsField);
                        field.setHint(row.getPlaceHolder());

                        // Each later setInputType call replaces the earlier one, so the last
                        // matching rule decides the type. For example, a date row whose keyboard
                        // is "email" ends up with the email-address type.
                        field.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                        if (row.isSecure())
                            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // Date fields are not typed into. A tap hides the keyboard and opens a
                        // picker limited by the row's date intervals, and the picked value arrives
                        // in onDateSelected. With several date rows, a picked value always lands
                        // in the last one, because dateField holds only the latest.
                        if (row.containDate()) {
                            field.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                            dateField = field;
                            field.setEditable(false);
                            dateField.setOnClickListener(v12 -> {
                                hideKeyboard();
                                final DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(row.getMinDateInterval(), row.getMaxDateInterval());
                                datePickerFragment.show(getChildFragmentManager(), "DatePickerFragment");
                            });
                        }

                        // Dropdown fields are not typed into. The option list is rebuilt on each
                        // tap, and nothing opens when the row has no options.
                        if (row.isDropdown()) {
                            field.setEditable(false);
                            field.setOnClickListener(v1 -> {
                                hideKeyboard();
                                if (row.getOptions() == null)
                                    return;
                                final List<ChoiceItem<String>> choices = new ArrayList<>();
                                for (final Option option : row.getOptions()) {
                                    choices.add(new StringChoiceItem(option.getText(), option.getValue()));
                                }

                                // An optional row gets a leading skip entry with a null value.
                                if (row.isOptional()) {
                                    choices.add(0, new StringChoiceItem(getString(R.string.skip), null));
                                }

                                DialogUtils.showChoiceDialog(getContext(), choices, item -> {
                                    if (item.getValue() != null) {
                                        // The field shows the option label and keeps the option
                                        // value as its parameter value, which addFieldsParams
                                        // sends. Choosing skip clears only the shown text.
                                        field.setText(item.getText());
                                        field.setParameterValue(item.getValue());
                                    } else {
                                        field.setText(null);
                                    }
                                });
                            });
                        }

                        if (row.getKeyboard() != null && row.getKeyboard().equals("email")) {
                            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        // A non-empty error is treated as a string resource name, and the resolved
                        // text becomes the field's error text.
                        if (row.getError() != null) {
                            if (!TextUtils.isEmpty(row.getError()))
                                field.setError(Utils.getStringByName(getContext(), row.getError()));
                        }

                        // With a "done" return key, the Done or Go action submits the form through
                        // submitForm. Every other field gets Next, which onEditorAction turns into
                        // a move to the following focusable view.
                        if (row.getReturn() != null && row.getReturn().equalsIgnoreCase("done")) {
                            field.setImeOptions(EditorInfo.IME_ACTION_DONE);

                            field.setOnEditorActionListener((v13, actionId, event) -> {
                                if (actionId == EditorInfo.IME_ACTION_DONE
                                        || actionId == EditorInfo.IME_ACTION_GO) {
                                    submitForm();
                                    return true;
                                }

                                return false;
                            });
                        } else {
                            field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            field.setOnEditorActionListener(AbstractFormFragment.this::onEditorAction);
                        }
                        // Keeps focusIndex in step when the user taps into a field, so Next
                        // continues from that field.
                        field.setOnFocusChangeListener((v14, hasFocus) -> {
                            if (hasFocus) {
                                focusIndex = field.focusIndex;
                            }
                        });

                        field.row = row;

                        if (row.getAutoFill() != null) {
                            String textFill = getAutoFillForValue(row.getAutoFill());
                            field.setText(textFill);
                        }

                        // A non-empty row value is applied after auto-fill, so it overrides the
                        // auto-filled text.
                        if (!TextUtils.isEmpty(row.getValue()))
                            field.setText(row.getValue());

                        setUpField(field, row);
                        formContainer.addView(field);
                        onFieldCreated(field);
                        // Required fields are collected here for toggleSubmitButton; optional ones
                        // are left out.
                        if(!row.isOptional())
                            requiredFields.add(field);

                        fields.add(field);
                        // The index is taken before the add, so it equals the field's position in
                        // focusableViews.
                        field.focusIndex = focusableViews.size();
                        focusableViews.add(field);
                        break;
                    case "textview":
                        // A multi-line field built directly rather than through createFieldLayout
                        // and limited to five lines. It is registered like a field, but without
                        // IME actions or date, dropdown or email handling.
                        final CodesFieldLayout fieldTextView = new CodesFieldLayout(getActivity());
                        LinearLayout.LayoutParams paramsFieldTv = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsFieldTv.setMargins(5, 5, 5, 5);
                        fieldTextView.setLayoutParams(paramsFieldTv);
                        fieldTextView.setHint(row.getPlaceHolder());
                        fieldTextView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                        fieldTextView.setMultiTextLine(5);
                        fieldTextView.setOnFocusChangeListener((v15, hasFocus) -> {
                            if (hasFocus) {
                                focusIndex = fieldTextView.focusIndex;
                            }
                        });

                        fieldTextView.row = row;

                        if (row.getAutoFill() != null) {
                            String textFill = getAutoFillForValue(row.getAutoFill());
                            fieldTextView.setText(textFill);
                        }

                        if(row.getValue() != null && row.getValue().length() > 0)
                            fieldTextView.setText(row.getValue());

                        setUpField(fieldTextView, row);

                        // setUpField has already set the field-row height; this call overrides it
                        // with the taller text-view height, so it must come after setUpField.
                        fieldTextView.setTextViewHeight(formRowTextViewHeightPx - edgeMarginPx);

                        formContainer.addView(fieldTextView);
                        if(!row.isOptional())
                            requiredFields.add(fieldTextView);

                        onFieldCreated(fieldTextView);

                        this.fields.add(fieldTextView);
                        fieldTextView.focusIndex = focusableViews.size();
                        focusableViews.add(fieldTextView);
                        break;
                    case "text": {
                        // A text row becomes either a label with a checkbox or a plain label.
                        // Neither is added to fields, so neither takes part in validation.
                        if (row.isCheckbox()) {
                            LinearLayout container = checkBoxForRow(row);
                            formContainer.addView(container);
                        } else {
                            TextView textView = textForRow(row, false);
                            formContainer.addView(textView);
                        }
                        break;
                    }
                    case "spacer":
                        // Spacers are left out on TV. The height is the row's spacing read as dp,
                        // or 44 dp when no spacing is given. A non-numeric spacing makes parseInt
                        // throw NumberFormatException.
                        if (!Common.isTV()) {
                            View spacer = new View(getActivity());
                            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            spacerParams.setMargins(0, 0, 0, 0);
                            spacer.setLayoutParams(spacerParams);
                            if (row.getSpacing() != null) {
                                spacer.getLayoutParams().height = Utils.convertDpToPixels(Integer.parseInt(row.getSpacing()));
                            } else {
                                spacer.getLayoutParams().height = Utils.convertDpToPixels(44);
                            }
                            onFieldCreated(spacer);
                            formContainer.addView(spacer);
                        }
                        break;
                }
            }

            // Runs once all rows exist, so the first submit state reflects auto-filled and preset
            // values.
            toggleSubmitButton();
        }
    }

    /**
     * Builds the label for a text row. With setWeight it takes 0.9 of a horizontal container,
     * leaving 0.1 for a checkbox. Its gravity is the row's gravity combined with vertical
     * centering.
     */
    private TextView textForRow(RowInForm row, boolean setWeight) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(10, 10, 10, 10);
        if (setWeight) {
            textParams.weight = 0.9f;
        }
        textView.setLayoutParams(textParams);
        textView.setText(row.getText());
        textView.setGravity(row.getGravity() | Gravity.CENTER_VERTICAL);
        setUpTextRow(textView, row);
        onFieldCreated(textView);

        return textView;
    }

    /**
     * Puts the row's label and a checkbox side by side in a horizontal container with a weight sum
     * of 1, 0.9 for the label and 0.1 for the box.
     */
    private LinearLayout checkBoxForRow(RowInForm row) {
        LinearLayout container = new LinearLayout(getContext());
        container.setWeightSum(1f);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(textForRow(row, true));

        CheckBox checkBox = new CheckBox(getContext());

        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        checkboxParams.setMargins(10, 10, 10, 10);
        checkboxParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        checkboxParams.weight = 0.1f;

        checkBox.setLayoutParams(checkboxParams);
        // The last color is black when the text color is dark and white otherwise, at 0.3 alpha.
        DrawableUtils.setTint(
                checkBox,
                appColor,
                textColor,
                Utils.adjustAlpha(Utils.isDark(textColor) ? Color.BLACK : Color.WHITE, 0.3f)
        );
        // The box starts checked only when the row value is exactly "1", the same value
        // addLabelsParams sends for a checked box.
        checkBox.setChecked("1".equals(row.getValue()));

        // on TV the checkbox has to be focusable
        if (Common.isTV())
            focusableViews.add(checkBox);

        // Toggling a checkbox can change whether a required box is checked, so the submit state is
        // re-checked.
        checkBox.setOnClickListener((v) -> toggleSubmitButton());

        labelList.add(new Pair<>(checkBox, row));
        container.addView(checkBox);
        return container;
    }

    /**
     * Returns the logged-in user's value for an auto-fill key: username, screen_name, email or
     * password, matched ignoring case. The password comes from stored preferences instead of the
     * user info. The result is an empty string when logged out, for an unknown key, or when the
     * user info is null.
     */
    private String getAutoFillForValue(String autoFill) {
        if (UserInfoLiveData.isLoggedIn()) {
            UserInfo userInfo = UserInfoLiveData.instance().getValue();

            if ("username".equalsIgnoreCase(autoFill)) {
                if (userInfo != null)
                    return userInfo.getUsername();
            } else if ("screen_name".equalsIgnoreCase(autoFill)) {
                if (userInfo != null)
                    return userInfo.getScreenName();
            } else if ("email".equalsIgnoreCase(autoFill)) {
                if (userInfo != null)
                    return userInfo.getEmail();
            } else if ("password".equalsIgnoreCase(autoFill)) {
                return SharedPreffUtils.getUserPassword();
            }
        }
        return "";
    }

    /**
     * Layout that must contain container_form_layout, which setupForm and onViewCreated look up.
     */
    protected abstract int getFragmentLayoutId();

    /**
     * On touch devices, Next moves focus to the next entry in focusableViews; at the last entry it
     * hides the keyboard instead, and in both cases the action is consumed. On TV, or for other
     * actions, it returns false so the default handling runs. Example: with three entries and
     * focusIndex 2, the new index is 3, which is not below 3, so the keyboard closes.
     */
    protected boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!Common.isTV()) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                Integer newFocusIndex = focusIndex + 1;
                if (newFocusIndex < focusableViews.size()) {
                    focusIndex = newFocusIndex;
                    setFocusToView(focusIndex);
                } else {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called for every created button, field, label and spacer, so a subclass can add focus or
     * styling behavior.
     */
    protected abstract void onFieldCreated(View fieldView);

    /**
     * Describes a view for focus logging: its text for a TextView, its hint for a field layout,
     * otherwise its class name.
     */
    protected String getViewText(View focusedView) {
        String viewTxt;
        if (focusedView instanceof TextView) {
            TextView txt = (TextView) focusedView;
            viewTxt = txt.getText() != null ? txt.getText().toString() : "";
        }
        else if (focusedView instanceof CodesFieldLayout) {
            CodesFieldLayout txt = (CodesFieldLayout) focusedView;
            viewTxt = txt.getEditText().getHint() != null ? txt.getEditText().getHint().toString() : "";
        }
        else {
            viewTxt = focusedView.getClass().getSimpleName();
        }
        return viewTxt;
    }

    /**
     * Lets only the target view be focusable. The previous entry loses focusability before the
     * target takes focus, which limits D-pad and IME movement to one view at a time. Negative
     * indexes return at once, and an index past the end is only logged. For a field layout, focus
     * goes to its inner edit text.
     */
    private void setFocusToView(int newIndex) {
        if (newIndex < 0)
            return;

        if (newIndex != focusIndex) {
            View focused = focusableViews.get(focusIndex);
            focused.setFocusable(false);
        }

        if (newIndex >= 0 && newIndex < focusableViews.size()) {
            focusIndex = newIndex;
            View focused = focusableViews.get(focusIndex);
            focused.setFocusable(true);
            focused.setFocusableInTouchMode(true);
            Timber.i("setting focus to '%1$s'[%2$d]", getViewText(focused), newIndex);

            if (focused instanceof CodesFieldLayout) {
                CodesFieldLayout field = (CodesFieldLayout) focused;
                field.requestEditTextFocus();
                // Date and dropdown fields are set non-editable, so they take focus with the
                // keyboard hidden.
                if (!field.isEditable()) //only write-able edit text should get keyboard shown
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            } else {
                focused.requestFocus();
            }
        } else {
            Timber.w("requested focus to invalid view newIndex %s", newIndex);
        }
    }

    /**
     * Limits the form column to 350 dp in landscape and lets it fill the width otherwise.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View container = view.findViewById(R.id.container_form_layout);
        if (container != null) {
            final ViewGroup.LayoutParams params = container.getLayoutParams();
            // The params object is changed in place before the view is first laid out, so no
            // separate setLayoutParams call follows.
            params.width = Common.isLandscapeOrientation() ? Utils.convertDpToPixels(350) : FrameLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Moves focus to the starting field on every start, including a return from the back stack.
     */
    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        setupFocus();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks the starting field: startAuthenticated when it is in range, otherwise start, and on TV
     * the first field as a last choice. These indexes point into fields, not focusableViews, so
     * the chosen field is mapped back through getFocusIndexByView. Example: start 1 with fields
     * [email, password] picks password. Its focus index is 1 on touch, but can be higher on TV,
     * where buttons and checkboxes also sit in focusableViews.
     */
    private void setupFocus() {
        if (fields != null && form != null) {
            CodesFieldLayout startView = null;
            if (form.getStartAuthenticated() != null && fields.size() > form.getStartAuthenticated() && form.getStartAuthenticated() >= 0) {
                startView = fields.get(form.getStartAuthenticated());
            } else if (form.getStart() != null && fields.size() > form.getStart() && form.getStart() >= 0) {
                startView = fields.get(form.getStart());
            }
            // TV always gets a starting focus when any field exists, since there is no touch input
            // to choose one.
            if (Common.isTV() && startView == null && fields.size() > 0) {
                startView = fields.get(0);
            }

            if (startView != null) {
                final int idx = getFocusIndexByView(startView);
                setFocusToView(idx);
                if (!Common.isTV()) { // no keyboard on TV
                    showKeyboard(startView.getEditText());
                }
            }
        }
    }

    /**
     * Returns -1 for a view that is not in the list, which setFocusToView ignores.
     */
    protected int getFocusIndexByView(View view) {
        return focusableViews.indexOf(view);
    }

    /**
     * Empty for a negative index; an index at or past the list size throws from List.get.
     */
    protected Optional<View> getViewByIndex(int idx) {
        View view = idx >= 0 ? focusableViews.get(idx) : null;
        return Optional.ofNullable(view);
    }

    /**
     * Hides the keyboard so it does not stay on screen after the form leaves the foreground.
     */
    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();
    }

    /**
     * Text rows start from the secondary font, which the row's font and weight can override in
     * setUpFont. Their minimum height comes from the theme.
     */
    @CallSuper
    protected void setUpTextRow(final TextView view, final RowInForm configuration) {
        setUpFont(secondaryFont.getTypeFace(), secondaryFont.getSize(), view, configuration);
        view.setTextColor(textColor);
        view.setMinHeight(formRowTextHeightPx);
    }

    /**
     * Starts from the caller's typeface and size. The row's font name ("primary", "error" or
     * "nav") replaces both, then its weight replaces only the typeface. Example: font "error" with
     * weight "bold" gives the primary typeface at the error size. Sizes are applied in dp. A null
     * configuration leaves the view unchanged.
     */
    @CallSuper
    private void setUpFont(Typeface typeface, float textSize, View view, RowInForm configuration) {
        if (configuration == null)
            return;

        if ("primary".equalsIgnoreCase(configuration.getFont())) {
            typeface = primaryFont.getTypeFace();
            textSize = primaryFont.getSize();
        } else if ("error".equalsIgnoreCase(configuration.getFont())) {
            typeface = errorFont.getTypeFace();
            textSize = errorFont.getSize();
        }else if ("nav".equalsIgnoreCase(configuration.getFont())) {
            typeface = navTitleFont.getTypeFace();
            textSize = navTitleFont.getSize();
        }

        // "bold" uses the primary typeface, "italic" the secondary italic one and "bold-italic"
        // the primary italic one.
        if ("bold".equalsIgnoreCase(configuration.getWeight())) {
            typeface = primaryFont.getTypeFace();
        } else if ("italic".equalsIgnoreCase(configuration.getWeight())) {
            typeface = secondaryItalicFont.getTypeFace();
        } else if ("bold-italic".equalsIgnoreCase(configuration.getWeight())) {
            typeface = primaryItalicFont.getTypeFace();
        }


        // The view is cast by row type, so the caller must pass a view matching the row. The type
        // must be non-null, which setupForm ensures by skipping rows without one.
        switch (configuration.getType()) {
            case "text":
                TextView t = (TextView) view;
                t.setTypeface(typeface);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                break;
            case "button":
                if (configuration.getStyle() == null || configuration.getStyle().equalsIgnoreCase("rounded")) {
                    final CodesButton b = (CodesButton) view;
                    b.setTypeface(typeface);
                    b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                } else {
                    final Button b = (Button) view;
                    b.setTypeface(typeface);
                    b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                }
                break;
            case "field":
            case "textview":
                final AppCompatEditText f = (AppCompatEditText) view;
                f.setTypeface(typeface);
                f.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                break;
        }
    }

    /**
     * Styles a rounded button with the primary font, the text color and the theme gradients, adds
     * a text shadow when the theme enables one, and sends its clicks to onClick.
     */
    protected void setUpButton(CodesButton button, RowInForm row) {
        setUpFont(primaryFont.getTypeFace(), primaryFont.getSize(), button, row);
        button.setTextColor(textColor);
        button.setBackgroundGradient(buttonEnabledUpperGradient, buttonEnabledLowerGradient, buttonDisabledUpperGradient, buttonDisabledLowerGradient, formRowButtonHeightPx*0.5f);

        if (buttonTextShadowEnabled) {
            ConfigurationManager.setShadowLayer(button);
        }

        button.setOnClickListener(AbstractFormFragment.this);
    }

    /**
     * The text takes the app color while focused and the text color otherwise, so a focused dimmed
     * button stands out on TV. The background is transparent and the configured casing is kept.
     */
    protected void setUpDimmedButton(Button button, RowInForm row) {
        setUpFont(secondaryFont.getTypeFace(), secondaryFont.getSize(), button, row);
        button.setTextColor(new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_focused},
                                new int[]{}
                        },
                        new int[]{appColor, textColor})
        );
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setAllCaps(false);
        button.setOnClickListener(AbstractFormFragment.this);

        CODESViewUtils.applyPressedEffect(button);
    }

    /**
     * The subclass's field view; setupForm styles it through setUpField.
     */
    protected abstract CodesFieldLayout createFieldLayout();

    /**
     * Every field gets the shared textWatcher, so any field meant to affect submit enabling must
     * pass through here. The height is the theme field height minus the edge margin.
     */
    protected void setUpField(CodesFieldLayout field, RowInForm row) {
        field.setTextViewHeight(formRowFieldHeightPx - edgeMarginPx);
        field.setTextBackground(Utils.adjustAlpha(textColor, 0.1f), Utils.adjustAlpha(Color.BLACK, 0.1f), 40, Utils.convertDpToPixels(1));
        field.setTextColor(textColor);
        setUpFont(secondaryFont.getTypeFace(), secondaryFont.getSize(), field.getEditText(), row);
        field.setErrorColor(errorFont.getColor());
        field.setErrorTypeFace(errorFont.getTypeFace());
        field.setErrorTextSize(errorFont.getSize());
        field.addTextWatcherListener(textWatcher);
    }

    /**
     * Clears the video service, then, if the splash activity starts, pops the back stack
     * inclusively from entry 0. When a BaseAssetsFragment or TVMenuFragment is present it pops
     * from entry 1 instead, keeping entry 0. On TV the menu is then closed. Index and state
     * exceptions from the fragment manager, such as from an empty back stack, are logged and
     * ignored.
     */
    protected void goToSplash() {
        VideoServiceLiveData.instance().setService(null);

        if (SplashActivity.startSplashActivity(getActivity())) {
            try {
                getParentFragmentManagerSafely().ifPresent(fm -> {
                    int entry = 0;
                    // Starting from entry 1 keeps the bottom entry when one of the named fragments
                    // is present.
                    if (fm.findFragmentByTag("BaseAssetsFragment") != null || fm.findFragmentByTag("TVMenuFragment") != null)
                        entry = 1;
                    fm.popBackStack(fm.getBackStackEntryAt(entry).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (Common.isTV()) {
                        TVMenuFragment menuFragment = (TVMenuFragment) fm.findFragmentByTag("TVMenuFragment");
                        if (menuFragment != null)
                            menuFragment.closeMenu();
                    }
                });
            } catch (IndexOutOfBoundsException ioobe) {
                Timber.d("AbstractFormFramgnet Can't close menu when going to Splash - IndexOutOfBoundsException");
            } catch (IllegalStateException ise) {
                Timber.d("AbstractFormFramgnet Can't close menu when going to Splash - IllegalStateException");
            }
        }
    }

    /**
     * Enables submit only when every required field has text and every non-optional checkbox is
     * checked; the first failure disables it and returns. Without a submit button it does nothing.
     * Example: a register form with all fields filled but an unchecked required terms box stays
     * disabled.
     */
    private void toggleSubmitButton() {
        if(submitButton == null)
            return;

        for (CodesFieldLayout f : requiredFields) {
            if(f == null || f.isTextEmpty()){
                setSubmitButtonMode(false);
                return;
            }
        }

        for(Pair<TextView, RowInForm> i: labelList){
            if(i.first != null && i.second != null ){
                boolean optional = i.second.isOptional();
                if (i.first instanceof CheckBox && !optional && !((CheckBox) i.first).isChecked()){
                    setSubmitButtonMode(false);
                    return;
                }
            }
        }

        setSubmitButtonMode(true);
    }

    /**
     * On TV the button is only shadowed, not disabled, so clicks still arrive and onClick rejects
     * them using submitButtonEnabled. On touch devices the button itself is disabled.
     */
    private void setSubmitButtonMode(boolean enabled){
        submitButtonEnabled = enabled;
        if(Common.isTV()) {
            submitButton.setShadowed(!enabled);
        } else {
            submitButton.setEnabled(enabled);
        }
    }

    private void checkLink(RowInForm row, View button) {
        if (row.getLink() != null) {
            if (!row.getLink().contains("http://") && !row.getLink().contains("https://") && !row.getLink().contains("web://")) {
                row.getLink().contains("forgotpassword");
            }
        }
    }

    /**
     * Handles the Done or Go key. It logs a submit event with the form title, then clicks the
     * submit button when its row has a link, so validation and dispatch go through onClick just as
     * for a tap.
     */
    private void submitForm() {
        if (form != null) {
            if(form.getTitle() != null) {
                App.graph().analyticsManager().logEvent(getString(R.string.event_submit_form, form.getTitle()));
            }
            if (submitButton != null && submitButton.row != null && submitButton.row.getLink() != null) {
                submitButton.performClick();
            }
        }
    }

    /**
     * Shared callback for login, register and social registration. A failure shows up as a
     * DataRequestException from getData and goes to handleAuthenticationError. On success it logs
     * analytics, sends the registration event only for the "register" form, sets the identity
     * link, posts the credentials, navigates to the splash screen and resets the rows.
     */
    private void onAuthenticationResult(ResponseContainer<UserInfo> container) {
        hideProgress();

        try {
            final UserInfo data = container.getData();

            Timber.d("login / register success");

            App.graph().analyticsManager().logEvent(R.string.event_login_register_successful);

            if (data != null) {
                if ("register".equalsIgnoreCase(formName)) {
                    App.graph().kochavaManager().registrationCompleteEvent(data, submittedParameters);
                }

                App.graph().kochavaManager().setIdentityLink(data.getPrimaryId());
            }

            // Posted even when data is null; listeners get the username and password captured for
            // this attempt.
            EventBus.getDefault().post(new UserAuthenticatedEvent(userName, userPass, data));

            hideKeyboard();

            goToSplash();

            // invalidate rows
            EventBus.getDefault().post(new ResetRowsEvent());

            if (Common.isTV()) {
                FlavorStructureConfiguration.getTVChannelManager(App.getInstance()).updateVideos();
            }
        } catch (DataRequestException e) {
            handleAuthenticationError(e);
        }
    }


    /**
     * Turns the server's error message into a localized description, logs it to analytics and
     * shows it in an alert. No dialog is shown once the fragment is detached.
     */
    private void handleAuthenticationError(DataRequestException e) {
        String error = e.getMessage();
        Timber.w("login error: %s", error);

        if (getActivity() == null || !isAdded()) return;

        String description;

        // Matching is exact and case-sensitive, so any other wording falls back to the generic
        // request-failed text.
        switch (error) {
            case "Invalid username/password.":
                description = getString(R.string.login_invalid_description);
                break;
            case "Max devices activated.":
                description = getString(R.string.login_max_devices_description);
                break;
            case "Username is taken":
                description = getString(R.string.register_username_taken);
                break;
            case "Email exists":
                description = getString(R.string.register_email_exists);
                break;
            default:
                description = getString(R.string.request_failed);
                break;
        }

        App.graph().analyticsManager().logEvent(R.string.event_login_register_failure, Maps.of("Error", description));
        DialogUtils.showAlert(getActivity(), R.string.whoops, description);
    }

    /**
     * Handles clicks on the form buttons according to the link of their row.
     */
    @Override
    public void onClick(View v) {
        // Submit taps are rejected on TV while the button is shadowed, and on any device when
        // checkValidData finds errors. Other buttons skip validation.
        if(v == submitButton) {
            if(Common.isTV() && !submitButtonEnabled) {
                return;
            }

            if (!checkValidData()) {
                return;
            }
        }

        RowInForm row = null;
        if (v instanceof CodesButton) {
            row = ((CodesButton) v).row;
        } else if (v instanceof CodesDimmedButton) {
            row = ((CodesDimmedButton) v).row;
        }

        if (row != null && row.getLink() != null) {
            Uri uri = Uri.parse(row.getLink());

            if ("local".equals(uri.getScheme())) {
                String link = uri.getAuthority();
                if ("login".equalsIgnoreCase(link)) {
                    login();
                } else if ("register".equalsIgnoreCase(link)) {
                    register();
                } else if ("returntologin".equalsIgnoreCase(link)) {
                    // Pops the top entry, then, if enough entries exist, pops inclusively from
                    // index 1, or from index 2 when a BaseAssetsFragment or TVMenuFragment is
                    // present. popBackStack only schedules the pop, so the count checked here
                    // still includes the top entry.
                    getParentFragmentManagerSafely().ifPresent(fm -> {
                        if (fm.getBackStackEntryCount() > 0)
                        fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        int entry = 1;
                        if (fm.findFragmentByTag("BaseAssetsFragment") != null || fm.findFragmentByTag("TVMenuFragment") != null)
                            entry = 2;
                        if (entry < fm.getBackStackEntryCount()) {
                            fm.popBackStack(fm.getBackStackEntryAt(entry).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    });
                } else if ("facebook".equalsIgnoreCase(link)) {
                    App.graph().facebookManager().loginWithFacebook(this);
                } else if (token != null) {
                    showProgress();

                    final Map<String, String> parameters = new HashMap<>();
                    for (CodesFieldLayout field : fields) {
                        if (!TextUtils.isEmpty(field.getText()) && field.row.getParameter() != null) {
                            parameters.put(field.row.getParameter(), field.getText());
                        }
                    }

                    if (formName != null)
                        parameters.put("form", formName);

                    // profile_edit goes to the profile endpoint and refreshes the user info; every
                    // other link is sent as a generic form.
                    if ("profile_edit".equalsIgnoreCase(link)) {
                        App.graph().apiClient().sendEditProfileForm(parameters, token, container -> AbstractFormFragment.this.onUserInfoUpdated(container));
                    } else {
                        App.graph().apiClient().sendForm(parameters, token, container -> AbstractFormFragment.this.onFeedbackSent(container));
                    }
                }
            } else {
                // Builds the Uri again from the same link; only its authority is compared.
                if (Common.isTV() && "forgotpassword".equals(Uri.parse(row.getLink()).getAuthority())) {
                    getParentFragmentManagerSafely().ifPresent(fm -> ForgotPasswordDialog.newInstance().show(fm, "fragment_forgot_password"));
                } else
                    RoutingManager.route(row.getLink());
            }
        }
    }

    /**
     * Sends only field values; checkboxes and extra submissions are left out. submittedParameters
     * is cleared and refilled so it matches exactly what this attempt sent.
     */
    private void login() {
        submittedParameters.clear();
        addFieldsParams(submittedParameters);

        showProgress();

        App.graph().apiClient().authenticate(submittedParameters, container -> AbstractFormFragment.this.onAuthenticationResult(container));

        App.graph().analyticsManager().logEvent(R.string.event_login_attempt);
    }

    /**
     * Adds fields, then checkbox values, then extra submissions. A later put replaces an earlier
     * value with the same key, so a submission overrides a field that uses the same parameter
     * name.
     */
    private void register() {
        submittedParameters.clear();
        addFieldsParams(submittedParameters);
        addLabelsParams(submittedParameters);
        addSubmissionsParams(submittedParameters);

        showProgress();

        App.graph().apiClient().register(submittedParameters, container -> AbstractFormFragment.this.onAuthenticationResult(container));

        App.graph().analyticsManager().logEvent(R.string.event_registration_requested);
    }

    /**
     * Sends only fields with a non-empty parameter value, and sends that value rather than the
     * shown text. Spaces, commas and plus signs are percent-escaped: "a b,c+d" becomes
     * "a%20b%2Cc%2Bd". The shown text, escaped the same way, is kept as userName or userPass when
     * the row parameter is username or password.
     */
    private void addFieldsParams(Map<String, String> parameters) {
        for (CodesFieldLayout field : fields) {
            if (!TextUtils.isEmpty(field.getParameterValue())) {
                String paramVal = field.getText();
                if (paramVal != null) {
                    paramVal = paramVal.replaceAll(" ", "%20").replaceAll(",", "%2C").replaceAll("\\+", "%2B");
                }

                // Both parameter names are matched ignoring case.
                if ("username".equalsIgnoreCase(field.row.getParameter()))
                    userName = paramVal;

                if ("password".equalsIgnoreCase(field.row.getParameter()))
                    userPass = paramVal;

                if (field.row.getParameter() != null) {
                    paramVal = field.getParameterValue();
                    if (paramVal != null) {
                        paramVal = paramVal.replaceAll(" ", "%20").replaceAll(",", "%2C").replaceAll("\\+", "%2B");
                    }
                    parameters.put(field.row.getParameter(), paramVal);
                }
            }
        }
    }

    /**
     * Copies the extra submissions with the same percent-escaping; entries with null values are
     * skipped.
     */
    private void addSubmissionsParams(Map<String, String> parameters) {
        if (submissions == null) return;
        // append the parameters passed in as submissions
        for (Map.Entry<String, String> submit : submissions.entrySet()) {
            String paramName = submit.getKey();
            String paramValue = submit.getValue();

            if (paramValue != null) {
                paramValue = paramValue.replaceAll(" ", "%20").replaceAll(",", "%2C").replaceAll("\\+", "%2B");
                parameters.put(paramName, paramValue);
            }
        }
    }

    /**
     * Sends "1" or "0" for a checkbox and the label text for any other view, each under its row's
     * parameter.
     */
    private void addLabelsParams(Map<String, String> parameters) {
        for (Pair<TextView, RowInForm> i : labelList) {
            if (i.first != null && i.second != null) {
                String txt = (i.first instanceof CheckBox) ? (((CheckBox) i.first).isChecked() ? "1" : "0") : i.first.getText().toString();
                parameters.put(i.second.getParameter(), txt);
            }
        }
    }

    /**
     * Registers from a social profile. The screen name is the first name with only ASCII letters
     * kept, in lower case, so "Jo-Ann" becomes "joann". The display name keeps only ASCII letters
     * and spaces, and a random UUID serves as the password. These values are not percent-escaped,
     * unlike form-based registration.
     */
    @Override
    public void registerWithFacebook(String userId, String email, String name,  String firstName, Uri fbImage) {
        String screenName = firstName.replaceAll("[^a-zA-Z]", "").trim().toLowerCase();
        name = name.replaceAll("[^a-zA-Z ]", "").trim();
        String password = UUID.randomUUID().toString();

        userName = screenName;
        userPass = password;

        Map<String, String> parameters = new HashMap<>();
        parameters.put("username", screenName);
        parameters.put("password", password);
        parameters.put("email", email);
        parameters.put("screenname", name);

        if (fbImage != null)
            parameters.put("avatar_url", fbImage.toString());

        showProgress();

        App.graph().apiClient().register(parameters, container -> AbstractFormFragment.this.onAuthenticationResult(container));
    }

    /**
     * Shows the social-login error text inside a localized message and logs it.
     */
    @Override
    public void handleFacebookError(String errorInfo) {
        final String info = getString(R.string.error_facebook_login, errorInfo);
        Timber.e(info);
        DialogUtils.showAlert(getActivity(), R.string.whoops, info, null);
    }

    /**
     * Passes the result to the social-login manager before the superclass handles it, so that
     * manager sees the login outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        App.graph().facebookManager().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
    }

    /**
     * Publishes the updated user info and leaves the form if the fragment is still attached.
     * Progress is hidden in finally, so it clears on both outcomes.
     */
    private void onUserInfoUpdated(ResponseContainer<UserInfo> container) {
        try {
            UserInfoLiveData.updateUserInfo(container.getData());

            if (isAdded()) {
                popBackStackSafely();
            }
        } catch (DataRequestException e) {
            Timber.e(e);
            DialogUtils.showAlert(getActivity(), R.string.whoops, R.string.request_failed);
        } finally {
            hideProgress();
        }
    }

    /**
     * Thanks the user and leaves the form on success; on failure it shows an alert and the form
     * stays open.
     */
    private void onFeedbackSent(ResponseContainer<PermissionCheckContent> container) {
        hideProgress();

        try {
            // Called only so that a failed request throws here, skipping the toast and going to
            // the alert.
            container.getData();

            DialogUtils.showShortToast(getActivity(), R.string.thank_you_feedback);

            if (isAdded()) {
                popBackStackSafely();
            }
        } catch (DataRequestException e) {
            Timber.e(e);
            DialogUtils.showAlert(getActivity(), R.string.whoops, R.string.request_failed);
        }
    }

    /**
     * Marks each field's error state and counts errors. Required fields must be non-empty, "match"
     * fields must equal the field just before them in fields, and "email" fields must match the
     * platform email pattern. A later rule overwrites the error state set by an earlier one on the
     * same field. A null fields list counts as invalid.
     */
    private boolean checkValidData() {
        Timber.d("checkValidData");
        if (fields == null)
            return false;

        int index = 0;
        int errorCount = 0;
        boolean invalid = false;
        for (CodesFieldLayout field: fields) {
            if (field.row != null) {
                if (!field.row.isOptional()) {
                    invalid = field.isTextEmpty();
                    field.showError(invalid);
                }

                // The first field has no predecessor, so "match" is not checked for it. Example: a
                // confirm-password row right after the password row fails when the two texts
                // differ.
                if (field.row.getValidation() != null && field.row.getValidation().equalsIgnoreCase("match")) {
                    if (index > 0) {
                        CodesFieldLayout prevField = fields.get(index - 1);
                        boolean isMatch = field.getText().equals(prevField.getText());
                        invalid = !isMatch;
                        field.showError(invalid);
                    }
                }

                if (field.row.getValidation() != null && field.row.getValidation().equalsIgnoreCase("email")) {
                    boolean isMatch = Patterns.EMAIL_ADDRESS.matcher(field.getText()).matches();
                    invalid = !isMatch;
                    field.showError(invalid);
                }

                if (invalid) {
                    errorCount++;
                }
            }
            index++;
        }
        return errorCount == 0;
    }

    /**
     * Picker callback; it has no effect when the form has no date row.
     */
    @Override
    public void onDateSelected(String date) {
        if (dateField != null)
            dateField.setText(date);
    }
}
