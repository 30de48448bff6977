/*
 * Builds a WebView with JavaScript, DOM storage and autoplay without a gesture enabled, and wraps
 * it in a FrameLayout together with a hidden container. When the page asks for a full-screen view,
 * the chrome client puts it in the container, shows the container and hides the WebView. When the
 * page ends it, the view is removed, the WebView is shown again and the page's callback is told.
 * Only one such view is held at a time.
 */
package com.quaritra.compliance.android.gui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView for HTML5 pages and video. getRoot() is the view to show: it holds this WebView and a
 * container that takes the page's full-screen view (video full screen) while there is one.
 */
public class Html5WebView extends WebView {

    private final FrameLayout root;
    private final FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Shared by every addView here, so the WebView, the container and each full-screen view fill
     * the root.
     */
    private static final FrameLayout.LayoutParams MATCH_PARENT = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    @SuppressLint("SetJavaScriptEnabled")
    public Html5WebView(Context context) {
        super(context);

        root = new FrameLayout(context);
        customViewContainer = new FrameLayout(context);
        customViewContainer.setVisibility(View.GONE);
        // The WebView gets its parent here, so callers must place getRoot() in their layout;
        // adding this view directly would fail because a view can have only one parent.
        root.addView(this, MATCH_PARENT);
        // Added second, so the container lies above the WebView in the frame.
        root.addView(customViewContainer, MATCH_PARENT);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        setWebChromeClient(new ChromeClient());
        // links are opened in this view, not in another app
        setWebViewClient(new WebViewClient());
    }

    public View getRoot() {
        return root;
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while one view is shown is refused at once by reporting it hidden
            // through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            customViewContainer.addView(view, MATCH_PARENT);
            customViewContainer.setVisibility(View.VISIBLE);
            Html5WebView.this.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // With nothing shown, a hide request does nothing, so the callback is never told
            // twice.
            if (customView == null) {
                return;
            }
            customViewContainer.removeView(customView);
            customViewContainer.setVisibility(View.GONE);
            customView = null;
            // The page is told only after the view is out of the container, so it can return to
            // inline display.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            Html5WebView.this.setVisibility(View.VISIBLE);
        }
    }
}
