/*
 * Plays a Vimeo video in a full-screen web view. The static starter puts the video id into an
 * intent extra, and onCreate reads it back, appends it to the player base address and makes the
 * Html5WebView's root the whole content view.
 */
package com.quaritra.compliance.android.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaritra.compliance.android.gui.views.Html5WebView;

public class VimeoActivity extends Activity {

    /**
     * The key's text mentions a URL, but the extra carries only the video id; onCreate builds the
     * full address.
     */
    private static final String EXTRA_VIDEO_ID = "com.quaritra.compliance.android.intent.extra.URL";
    private static final String URL = "http://player.vimeo.com/video/";

    public static void startActivity(Context context, String vimeoId) {
        Intent intent = new Intent(context, VimeoActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, vimeoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        Html5WebView webView = new Html5WebView(this);
        webView.loadUrl(URL + id);
        setContentView(webView.getRoot());
    }
}
