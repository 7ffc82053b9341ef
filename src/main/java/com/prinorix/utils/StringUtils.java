package com.prinorix.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import com.prinorix.manager.configuration.Network;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public final class StringUtils {

    public static final String SIGNATURE_PARAMETER = "signature";

    private static final Pattern HASH_TAG_OR_MENTION = Pattern.compile("([#@])(\\w+)");

    /**
     * Gets the link of a tapped span: "hashtag://<tag>", "user://<name>" or a web url.
     */
    public interface OnSpanClickListener {
        void onSpanClick(String link);
    }

    private StringUtils() {
    }

    /**
     * @return The text with its #hashtags, @mentions and web links in the color, each one clickable
     */
    public static CharSequence makeSpannable(String text, OnSpanClickListener listener, int color) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher tags = HASH_TAG_OR_MENTION.matcher(text);
        while (tags.find()) {
            String link = ("#".equals(tags.group(1)) ? "hashtag://" : "user://") + tags.group(2);
            addLinkSpan(spannable, tags.start(), tags.end(), link, listener, color);
        }
        Matcher urls = Patterns.WEB_URL.matcher(text);
        while (urls.find()) {
            String url = urls.group();
            addLinkSpan(spannable, urls.start(), urls.end(), url.contains("://") ? url : "http://" + url, listener, color);
        }
        return spannable;
    }

    private static void addLinkSpan(SpannableString spannable, int start, int end, String link,
                                    OnSpanClickListener listener, int color) {
        if (spannable.getSpans(start, end, ClickableSpan.class).length > 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onSpanClick(link);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends "signature=<hex HMAC-SHA256 of the url under the network's signing key>" to the url.
     * Without a url or a signing key the url is returned as it is.
     */
    public static String getSignedMediaUrl(String url, Network network) {
        if (TextUtils.isEmpty(url) || network == null || TextUtils.isEmpty(network.getSigningKey())) {
            return url;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(network.getSigningKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            for (byte b : mac.doFinal(url.getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format(Locale.US, "%02x", b));
            }
            return url + (url.contains("?") ? "&" : "?") + SIGNATURE_PARAMETER + "=" + signature;
        } catch (GeneralSecurityException e) {
            Timber.e(e, "media url left unsigned");
            return url;
        }
    }

    /**
     * @return The first {@code max} items joined by ", ", e.g. (["a", "b", "c"], 2) gives "a, b"
     */
    public static String toCommaSeparatedString(List<?> items, int max) {
        if (items == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size() && i < max; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(items.get(i));
        }
        return text.toString();
    }

    /**
     * @return The text with its first letter in upper case, e.g. "sign in" gives "Sign in"
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * @return The name of a language code in the device language, e.g. "fr" gives "French"; the
     * code itself when it names no language
     */
    public static String getLanguageName(String languageCode) {
        String name = new Locale(languageCode).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? languageCode : capitalize(name);
    }
}
