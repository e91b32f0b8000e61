/*
 * Plays a video ad end to end under Robolectric. Each test starts the SDK, preloads and shows a
 * video ad and plays the device's surface part by hand. It then checks the countdown, the skip or
 * close button, the click-through, the page after the video and the cached file. Time moves only
 * through elapse, and player is the last media player the SDK created.
 */
package com.beltenor.android.apphype.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.beltenor.android.apphype.util.AdCode;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends SdkTestBase {
	/**
	 * Ten seconds, so the remaining count reads "9" after one second.
	 */
	private static final int Length = 10000;
	private MediaPlayer player;

	/** The device's part: the player knows the video's length, and the surface comes up. */
	@Before
	public void device() {
		// Robolectric's player needs media info for any source it is given, and here every source
		// is Length ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(Length, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	private VideoAdActivity showVideo() throws Exception {
		start("secret-key");
		preload(AdCode.Video);
		// The empty event is the ad request itself.
		received("");
		VideoAdActivity screen = show(AdCode.Video, VideoAdActivity.class);
		assertEquals("onShow Video", events.next());
		received("impression");
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow surface never comes up by itself, so each registered callback is called here
		// with a 320 by 470 size, as a device would.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(screen.videoView.videoSurface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		return screen;
	}

	private static ViewGroup controls(VideoAdActivity screen) {
		// In the controls, child 0 is the remaining-time text and child 2 is the skip or close
		// button.
		return (ViewGroup) screen.videoView.getChildAt(1);
	}

	/** The view on screen now: the video or the page after it. */
	private static View shown(VideoAdActivity screen) {
		return ((ViewGroup) content(screen)).getChildAt(0);
	}

	private static DataSource stream(VideoAdActivity screen) {
		return DataSource.toDataSource(screen, ((VideoAd) screen.currentAd).getStreamingUri());
	}

	private void elapse(long millis) throws InterruptedException {
		// The looper's clock moves first, the sleep lets the timer thread tick in real time, and
		// the last idle runs what those ticks posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(500); // ticks of the playback timer
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void preloadPlaySkipAndClose() throws Exception {
		VideoAdActivity screen = showVideo();
		String cached = ((VideoAd) screen.currentAd).getCachedPath();
		assertTrue(new File(cached).exists());
		assertTrue(player.isPlaying());
		assertNotEquals(stream(screen), shadowOf(player).getDataSource());

		TextView remaining = (TextView) controls(screen).getChildAt(0);
		Button skip = (Button) controls(screen).getChildAt(2);
		elapse(1000);
		assertEquals("9", remaining.getText().toString());
		assertEquals(View.GONE, skip.getVisibility());
		elapse(server.lockTime);
		// One second plus the lock time must leave "6" of ten, which holds for a lock time of 3000
		// ms.
		assertEquals("6", remaining.getText().toString());
		assertEquals(View.VISIBLE, skip.getVisibility());

		// A tap on the controls is a click: the server gets a click event and a view intent
		// starts.
		controls(screen).performClick();
		assertEquals("click", received("click").getString("event"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

		skip.performClick();
		assertFalse(player.isPlaying());
		InterstitialWebView page = (InterstitialWebView) shown(screen);
		assertTrue(shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("AppHypeVideo"));

		// A touch down on the page's child 1 closes the ad, which must also delete the cached
		// file.
		page.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("onHide Video", events.next());
		assertFalse(new File(cached).exists());
	}

	@Test
	public void withoutSkipTheCloseButtonHides() throws Exception {
		server.allowSkip = false;
		server.allowHide = true;
		VideoAdActivity screen = showVideo();
		Button close = (Button) controls(screen).getChildAt(2);
		assertEquals("Close", close.getText().toString());
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		assertFalse(player.isPlaying());
		assertTrue(shown(screen) instanceof InterstitialWebView);
	}

	@Test
	public void aTapIsNoClickWhenTheAdForbidsIt() throws Exception {
		server.allowClick = false;
		VideoAdActivity screen = showVideo();

		controls(screen).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void noVideoSizeOrATickAfterCloseIsNoCrash() throws Exception {
		VideoAdActivity screen = showVideo();
		// A 0 by 0 video size, and a tick after close, must only not throw.
		screen.videoView.onVideoSizeChanged(0, 0);

		AppHype.closeAd();
		assertEquals("onHide Video", events.next());
		screen.videoView.onVideoTick();
	}

	@Test
	public void aMissingCachedFileFallsBackToTheStream() throws Exception {
		start("secret-key");
		preload(AdCode.Video);
		// The file goes between preload and show, so the ad must fall back to its stream URI.
		new File(((VideoAd) ApphypeController.getInstance().getAd("campaign-1")).getCachedPath()).delete();
		VideoAdActivity screen = show(AdCode.Video, VideoAdActivity.class);

		assertEquals(stream(screen), shadowOf(player).getDataSource());
	}
}
