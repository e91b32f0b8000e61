/*
 * Plays a VideoAd full screen and can follow it with the ad's HTML screen. onPrepared builds a
 * transparent container holding a video view configured from the ad's flags. The two listener
 * classes route video and web-view events back into the activity. When the video ends, is hidden
 * or fails, the activity swaps to the web view if the ad has HTML and otherwise closes.
 * currentScreen records which view is in the container, and switchToView relies on it to know
 * which view to remove.
 */
package com.beltenor.android.apphype.sdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.beltenor.android.apphype.util.Utils;

/**
 * [ApphypeActivity] Activity to handle {@link com.beltenor.android.apphype.sdk.VideoAd}
 */
public class VideoAdActivity extends ApphypeActivity {

	protected InterstitialWebView webView;
	protected FullscreenVideoView videoView;
	protected FrameLayout backgroundView;
	private final int VideoType = 2;
	private final int HtmlType = 1;
	/**
	 * 0 means neither view is shown, and switchToView does nothing from this state.
	 */
	private int currentScreen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Boolean onPrepared() {
		backgroundView = new FrameLayout(this);
		backgroundView.setBackgroundColor(0);
		webView = new InterstitialWebView(this, new WebViewActionListener());
		videoView = new FullscreenVideoView(this, new VideoActionListener());
		
		// The flags are copied before render so they apply to this playback; the lockout value is
		// in milliseconds.
		videoView.allowHide = ((VideoAd)currentAd).allowHide();
		videoView.allowSkip = ((VideoAd)currentAd).allowSkip();
		videoView.allowClick = ((VideoAd)currentAd).allowClick();
		videoView.waitMillisBeforeSkipShow = ((VideoAd)currentAd).getSkipLockoutTime();
		videoView.render((VideoAd)currentAd);
		
		backgroundView.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Marks the video view as current so that a later switch removes it.
		currentScreen = VideoType;
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View getContentView() {
		backgroundView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return backgroundView;
	}

	private Animation getAnimation() {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	private void switchToView(int whichView) {
		// Which from View
		View currentView = null;
		switch(currentScreen) {
		case VideoType:
			currentView = videoView;
			break;
		case HtmlType:
			currentView = webView;
			break;
		default:
			break;
		}
		
		// Which to View
		View nextView = null;
		switch(whichView) {
		case VideoType:
			nextView = videoView;
			break;
		case HtmlType:
			nextView = webView;
			webView.invalidate();
			break;
		default:
			break;
		}
		
		// Switch out views
		if (currentView != null && nextView != null) {
			webView.render(currentAd);
			backgroundView.addView(nextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			nextView.startAnimation(getAnimation());
			backgroundView.removeView(currentView);
			currentScreen = whichView;
		}
	}
	
	@Override
	public void onHide(){
		super.onHide();
		// Both views are cleared whichever one is on screen.
		webView.clear();
		videoView.clear();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRestart() {
		super.onRestart();
		// Only on versions before Honeycomb: coming back to the activity while the video is
		// current goes on to the HTML screen or closes, instead of resuming playback.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (currentScreen == VideoType) {
				if (((VideoAd)currentAd).showPostFullScreen()) {
					switchToView(HtmlType);
				} else {
					onHide();
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// videoView is set only in onPrepared, so it can still be null here.
		if (videoView != null) {
			videoView.stop();
		}
	}

	private class WebViewActionListener implements AdActionListener {

		public void show() {
			// Nothing
		}

		public void hide() {
			onHide();
		}

		public void restart() {
			// The view is swapped back first so that the replay is visible in the container.
			switchToView(VideoType);
			videoView.restart();
		}

		public void click() {
			onClick();
		}

		public void completed() {
			// Nothing
		}

		public void error() {
			// Nothing
		}
	}

	private class VideoActionListener implements AdActionListener {

		public void show() {
			// Nothing
		}

		public void hide() {
			if (!((VideoAd)currentAd).showPostFullScreen()) {
				onHide();
			} else {
				switchToView(HtmlType);
			}
		}

		public void restart() {
			// Nothing
		}

		public void click() {
			onClick();
		}

		public void completed() {
			// Marks the ad as shown; without HTML, the video view stays up until it is hidden.
			isAdShown = true;
			if (((VideoAd)currentAd).showPostFullScreen()) {
				switchToView(HtmlType);
			}
		}

		public void error() {
			// When the app is not in the foreground this goes through hide(), which makes the same
			// choice between the HTML screen and closing.
			if (!Utils.isApplicationOnTop(ApphypeController.applicationContext)) {
				hide();
			} else {
				if (((VideoAd)currentAd).showPostFullScreen()) {
					switchToView(HtmlType);
				} else {
					onHide();
				}
			}
		}
	}
}
