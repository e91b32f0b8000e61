/*
 * Plays one video ad through the public API. The Robolectric media player reports a fixed
 * duration, and the test makes the video surface come up by hand. The main looper is then run
 * forward so the playback controls show their state. After Skip is pressed, the page that follows
 * the video is closed, which ends with onHide.
 */
package com.beltenor.android.apphype.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.sdk.VideoAdActivity;
import com.beltenor.android.apphype.util.AdCode;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * An app showing a video ad from the stand-in ad server, under Robolectric, which also does the
 * device's part (the player and the surface): mvn test -Dtest=ExampleVideo
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleVideo {

	@Test
	public void video() throws Exception {
		// Every media source reports a 10000 ms duration and no preparation delay, so the player
		// is ready without any real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ExampleHost app = new ExampleHost();
		AppHype.setAppHypeListener(app);
		AppHype.enableLogs();
		AppHype.intialize(app.activity, ExampleHost.ApiKey, ExampleHost.SecretKey);

		AppHype.preLoadAd(AdCode.Video);
		app.await("onAdAvailable");
		System.out.println("app asks isAvailable(Video): " + AppHype.isAvailable(AdCode.Video));

		AppHype.showAd(app.activity, AdCode.Video);
		VideoAdActivity screen = app.startRequestedScreen(VideoAdActivity.class);
		app.await("onShow");
		app.awaitServer("impression");

		// the player gets ready and the surface comes up
		shadowOf(Looper.getMainLooper()).idle();
		// The video container's child 0 is the SurfaceView and child 1 is the control layer.
		ViewGroup video = (ViewGroup) ((ViewGroup) ExampleHost.adView(screen)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.getChildAt(0)).getFakeSurfaceHolder();
		// Robolectric never creates a surface by itself, so each registered callback is told of
		// creation and given a 320 by 470 size, which lets the player draw.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}

		ViewGroup controls = (ViewGroup) video.getChildAt(1);
		// Advances the paused main looper's clock by the server's lockTime plus 500 ms, running
		// each task posted within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.server.lockTime + 500));
		// The sleep gives background threads time to post their results, and the next idle runs
		// those posts.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("video plays, seconds left: " + ((TextView) controls.getChildAt(0)).getText());
		// Child 2 is the first button added after the label and the bar.
		System.out.println("user taps " + ((TextView) controls.getChildAt(2)).getText());
		controls.getChildAt(2).performClick();

		// Once the video ends, the screen's content is read again, because what sits at child 0 is
		// now the page and no longer the video.
		ViewGroup page = (ViewGroup) ((ViewGroup) ExampleHost.adView(screen)).getChildAt(0);
		System.out.println("the page after the video is shown; user taps its close button");
		ExampleHost.tap(page.getChildAt(1));
		app.await("onHide");
		app.server.stop();
	}
}
