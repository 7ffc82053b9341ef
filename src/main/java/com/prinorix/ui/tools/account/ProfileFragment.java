package com.prinorix.ui.tools.account;

import android.os.Bundle;

/**
 * The profile screen: the sign-in form while signed out, else the profile form, which the server
 * permits by a form token.
 */
public class ProfileFragment extends FormFragment {
    static final String FORM_LOGIN = "login";
    static final String FORM_PROFILE = "profile";

    public static ProfileFragment newInstance(boolean signedOut) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FORM_NAME, signedOut ? FORM_LOGIN : FORM_PROFILE);
        args.putBoolean(PARAM_FORM_USE_TOKEN, !signedOut);
        fragment.setArguments(args);
        return fragment;
    }
}
