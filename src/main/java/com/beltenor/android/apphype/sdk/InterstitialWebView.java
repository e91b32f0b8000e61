/*
 * Presents an HTML ad in a transparent WebView with a close button pinned to the top right. render
 * fills the ad's HTML template by replacing separator-wrapped placeholders with the image URL and
 * four icon URLs, pointing each at a file in the app cache when one exists. It then loads the
 * result on the UI thread. Touches on the page report clicks to the listener, while the close
 * button and the back key report hide; clear blanks the page.
 */
package com.beltenor.android.apphype.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;
import com.beltenor.android.apphype.util.Utils;

import java.io.File;

class InterstitialWebView extends RelativeLayout {

    private CustomWebView wrapperView;
    private ApphypeActivity.AdActionListener listener;

    private Button closeButton;
    private Context context;


    /**
     * The context must be an Activity, since render casts the web view's context to one. The close
     * button is built before setTouchListener runs, so its null check passes and its hide listener
     * gets attached.
     */
    public InterstitialWebView(Context context, ApphypeActivity.AdActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // Colour 0 is fully transparent, so whatever lies behind the layout shows through until
        // the page draws.
        this.setBackgroundColor(0);
        wrapperView = getCustomView(context);


        addView(wrapperView);

        buildCrossButton();


        setFocusable(true);
        setFocusableInTouchMode(true);

        setupWebview();
        setTouchListener();
    }

    private void buildCrossButton() {
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the close button to the top right corner, drawn over the web view because it is
        // added after it.
        rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = new Button(getContext());
        // The framework's delete icon is the close button image.
        closeButton.setBackgroundResource(android.R.drawable.ic_delete);
        closeButton.setGravity(Gravity.RIGHT);
        closeButton.setShadowLayer(0.01f, -2, 2, Color.GRAY);
        closeButton.setLayoutParams(new RelativeLayout.LayoutParams(Utils.dpToPx(getContext() , 45), Utils.dpToPx(getContext() , 45)));
        addView(closeButton, rparams);
    }

    /**
     * The load is posted to the UI thread, so render may be called from any thread; the template
     * is filled inside the posted task.
     */
    void render(final ApphypeAd abstractAd) {
        Activity activity = (Activity) wrapperView.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                setBackgroundColor(0);
                wrapperView.loadDataWithBaseURL("", getFormattedHtml(abstractAd), "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * The main image placeholder is swapped first, then the four icon placeholders. Every
     * occurrence of each placeholder is replaced.
     */
    private String getFormattedHtml(ApphypeAd ad) {
        String dir = getBaseDir(ad);
        String html = ad.getHtmlData();
        String url = ad.getImageUrl();
        html = html.replace(getReplaceString(Constants.ImageUrl.getValue()), getImagePath(ad, dir, Constants.ImageName.getValue(), url));
        html = getIconHtml(ad, dir, html);
        return html;
    }

    /**
     * Video ads look for cached assets under the video subfolder of the app cache directory; every
     * other ad code uses the image subfolder.
     */
    private String getBaseDir(ApphypeAd ad) {
        String dir;
        if (ad.getAdCode() == AdCode.Video.getCode()) {
            dir = context.getCacheDir() + "/" + DeviceParams.DirVideo.getValue();
        } else {
            dir = context.getCacheDir() + "/" + DeviceParams.DirImage.getValue();
        }
        return dir;
    }

    /**
     * Needs at least four icon URLs, since indexes 0 to 3 are read unconditionally; fewer makes
     * get throw IndexOutOfBoundsException.
     */
    private String getIconHtml(ApphypeAd ad, String dir, String html) {
        html = html.replace(getReplaceString(Constants.IconUrl1.getValue()), getIconPath(ad, dir, Constants.IconUrl1.getValue(), ad.getIconsUrl().get(0)));
        html = html.replace(getReplaceString(Constants.IconUrl2.getValue()), getIconPath(ad, dir, Constants.IconUrl2.getValue(), ad.getIconsUrl().get(1)));
        html = html.replace(getReplaceString(Constants.IconUrl3.getValue()), getIconPath(ad, dir, Constants.IconUrl3.getValue(), ad.getIconsUrl().get(2)));
        html = html.replace(getReplaceString(Constants.IconUrl4.getValue()), getIconPath(ad, dir, Constants.IconUrl4.getValue(), ad.getIconsUrl().get(3)));
        return html;
    }

    /**
     * A placeholder is the constant name with the separator on both sides.
     */
    private String getReplaceString(String var) {
        return Constants.Separator.getValue() + var + Constants.Separator.getValue();
    }

    /**
     * The cache file name is the placeholder name, an underscore, the campaign id, the required
     * orientation and the extension, so name N, campaign C and orientation O give N_CO plus the
     * extension. A cached file is used without any check of its contents.
     */
    private String getIconPath(ApphypeAd ad, String dir, String name, String url) {
        String _name = name + "_" + ad.getCampaignId() + ad.getRequiredOrientation() + Constants.Extension.getValue();
        File cachedFile = new File(dir, _name);
        if (cachedFile.exists()) {
            url = "file://" + dir + "/" + _name;
        }
        return url;
    }

    /**
     * Uses the same naming as getIconPath, but a cached file that exists yet cannot be decoded
     * falls back to the remote URL.
     */
    private String getImagePath(ApphypeAd ad, String dir, String name, String url) {
        String _name = name + "_" + ad.getCampaignId() + ad.getRequiredOrientation() + Constants.Extension.getValue();
        File cachedFile = new File(dir, _name);
        String imagePath = url;
        if (cachedFile.exists()) {
            imagePath = "file://" + dir + "/" + _name;
            if (!isImageValid(cachedFile.getPath())) {
                imagePath = url;
            }
        }
        return imagePath;
    }

    /**
     * inJustDecodeBounds reads only the header, so no bitmap is allocated. When decoding fails,
     * BitmapFactory leaves both dimensions at -1, which counts as invalid.
     */
    private boolean isImageValid(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth == -1 || options.outHeight == -1) {
            return false;
        }
        return true;
    }

    /**
     * Unlike render, this runs on the calling thread.
     */
    void clear() {
        wrapperView.loadDataWithBaseURL(null, "<html></html>", "text/html", null, null);
    }

    @SuppressLint("NewApi")
    private void setupWebview() {
        wrapperView.getSettings().setJavaScriptEnabled(true);
        wrapperView.getSettings().setLoadsImagesAutomatically(true);
        wrapperView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wrapperView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wrapperView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Wide viewport with overview mode scales the page so its full width fits the view.
        wrapperView.getSettings().setLoadWithOverviewMode(true);
        wrapperView.getSettings().setUseWideViewPort(true);
        wrapperView.getSettings().setAllowFileAccess(true);

        wrapperView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        wrapperView.getSettings().setUseWideViewPort(true);

        setWebClients();
    }

    private void setWebClients() {

        WebViewClient webViewClient = new WebViewClient() {

            // Links followed inside the ad load in this same view; returning true tells the
            // WebView the navigation is already handled.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load rather than proceeding.
                handler.cancel();
            }
        };

        WebChromeClient chromeClient = new WebChromeClient() {
            // Forwards the page's console output to the SDK log with its source and line.
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                AppHypeLog.log("Console Message", message, lineNumber, sourceID);
            }
        };

        wrapperView.setWebViewClient(webViewClient);
        wrapperView.setWebChromeClient(chromeClient);
    }

    private void setTouchListener() {

        wrapperView.setOnTouchListener(new View.OnTouchListener() {

            // Every touch event on the page is reported as a click and consumed while a listener
            // is set. With no listener, the event goes to the page as usual.
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.click();
                    return true;
                }
                return false;
            }
        });

        if (closeButton != null) {
            closeButton.setOnTouchListener(new View.OnTouchListener() {

                // Each touch event on the close button reports hide to the listener.
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener != null) {
                        listener.hide();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed even without a listener, so it never reaches the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (listener != null) {
                listener.hide();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scroll bars are off and the background is transparent, so only the ad content shows.
     */
    private CustomWebView getCustomView(Context context) {
        CustomWebView mWebView = new CustomWebView(context);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setBackgroundColor(0);
        return mWebView;
    }

    private class CustomWebView extends WebView {

        public CustomWebView(Context c) {
            super(c);
            this.setBackgroundColor(0);
        }

        // key events are handled by the enclosing layout
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Forwards keys to the enclosing layout so back still hides the ad while the web view
            // holds focus.
            return InterstitialWebView.this.onKeyDown(keyCode, event);
        }
    }
}
