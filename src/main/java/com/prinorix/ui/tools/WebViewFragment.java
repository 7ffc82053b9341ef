/*
 * Loads the page from its url argument into a WebView with JavaScript on. It keeps the page
 * history across recreation through the saved state, and on back it steps through that history
 * before leaving.
 */
package com.prinorix.ui.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinorix.R;

/**
 * Shows a web page in a WebView; links open inside it. Back goes back in its history, then closes it.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    private WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load in this view instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        // Loads the url argument only when there is no saved state or restoring it fails.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(requireArguments().getString(ARG_URL));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null when the view was never created.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        FragmentManager fm = requireFragmentManager();
        // With no back-stack entry, the fragment removes itself directly.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            fm.beginTransaction().remove(this).commit();
        }
    }
}
