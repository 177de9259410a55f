/*
 * Helpers for the feedback tests. signIn logs a user in through UserModule with the token "token-"
 * plus the name. api builds a GET URL to TestServer that carries that same user id and token form,
 * then parses the JSON reply. clickText searches a view tree depth-first for a TextView with the
 * given text and clicks it.
 */
package com.midero.feedbacklib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigo.usermodule.business.UserModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvatec.easysport.TestServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the feedback tests: sign in, read the stand-in server, tap a view by its text.
 */
final class FeedbackTesting {
    private FeedbackTesting() {
    }

    /**
     * Signs in a user of the data file (alice has an answered session, bob none); each test class
     * starts the server afresh.
     */
    static String signIn(String user) {
        UserModule.getInstance().login(user, "token-" + user);
        return user;
    }

    /**
     * The whole body is read. An error status such as 404 makes openStream throw, so no body is
     * returned for it.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return StandInServer.readAll(in);
        }
    }

    /**
     * Calls a feedback endpoint of the stand-in server as the given user; pairs are name, value.
     */
    static JsonObject api(String user, String api, String... pairs) throws Exception {
        StringBuilder url = new StringBuilder(TestServer.url("/feedback/" + api))
                .append("?userId=").append(user).append("&token=token-").append(user);
        // Pairs are read two at a time, and an odd count throws on the last name. Only values are
        // URL-encoded as UTF-8, so ("content", "反馈1") appends "&content=" plus percent-escaped
        // bytes. Names and the user id go in as they are.
        for (int i = 0; i < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return JsonParser.parseString(new String(get(url.toString()), "UTF-8")).getAsJsonObject();
    }

    static void clickText(View root, String text) {
        View view = findText(root, text);
        // The text is the failure message. The assertion fails when no view matches, or when
        // performClick finds no click listener and returns false.
        assertTrue(text, view != null && view.performClick());
    }

    private static View findText(View view, String text) {
        // The whole text must match, compared as characters, so a view whose text only contains
        // the string is passed over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are visited in index order and the first match wins, so of two views with the
        // same text the earlier one in the tree is clicked.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
