/*
 * Shows an HTML interstitial ad. When the base activity reports the ad prepared, it builds an
 * InterstitialWebView for the current ad and returns it as the content view. It relays the view's
 * show, hide and click events back to the base activity.
 */
package com.beltenor.android.apphype.sdk;

import android.view.View;

public class InterstitialAdActivity extends ApphypeActivity{

    private InterstitialWebView webview;

    @Override
    public Boolean onPrepared() {
        webview = new InterstitialWebView(this, new WebViewActionListener());
        // currentAd must be a FullScreenAd, or this cast throws.
        webview.render((FullScreenAd)currentAd);

        return true;
    }

    @Override
    public View getContentView() {
        return webview;
    }

	@Override
	protected void onDestroy(){
		
		super.onDestroy();
	}

    private class WebViewActionListener implements AdActionListener {
        public WebViewActionListener() {
        }

        @Override
        public void show() {
            onShow();
        }

        @Override
        public void hide() {
            // The page is swapped for an empty one before the base activity handles the hide.
            webview.clear();
            onHide();
        }

        @Override
        public void completed() {
        }

        @Override
        public void click() {
            onClick();
        }

        @Override
        public void error() {
        }

        @Override
        public void restart() {
        }
    }
}
