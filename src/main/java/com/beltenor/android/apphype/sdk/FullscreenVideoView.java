package com.beltenor.android.apphype.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.beltenor.android.apphype.util.AppHypeLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

class FullscreenVideoView extends FrameLayout {
	private Context context;
	private MediaPlayer mediaPlayer;
	private MediaPlayerListener mpListener;
	private VideoControlView controlView;
	private ApphypeActivity.AdActionListener listener;
	// view container
	public SurfaceView videoSurface;
	private int totalDuration = 0;
    public Boolean allowSkip = false;
    public Boolean allowHide = true;
    public Boolean allowClick = true;
    public Integer waitMillisBeforeSkipShow = 1;
    public ProgressDialog loadingSpinner;
    public Timer playbackTimer;
    public int bufferProgress = 0;
    private int playbackDuration = 0;

    
    public FullscreenVideoView(Context _context , ApphypeActivity.AdActionListener listener) {
		super(_context);
		this.context = _context;
		setFocusable(true);
        setFocusableInTouchMode(true);
        this.listener = listener;
        this.playbackTimer = new Timer();

        buildMediaPlayer();

        // transparent until playback starts
        this.setBackgroundColor(0);

		// create the surface that will contain the video
		videoSurface = new SurfaceView(_context);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoSurface.getHolder().addCallback(new VideoSurfaceViewCallback());

		// hide by default
		videoSurface.setVisibility(View.GONE);
		
		// add surface to view
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		addView(videoSurface, lp);

		// create a new video control view to capture  gestures
		controlView = new VideoControlView(getContext(), null);
	    controlView.setOnActionListener(new OnVideoActionListener());
		addView(controlView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// start with the controls showing
		showControls();
	}
	
	
	/**
	 * Create the MediaPlayer and attach the listeners
	 */
	private void buildMediaPlayer() { 
		mediaPlayer = new MediaPlayer();
		mpListener = new MediaPlayerListener();
		mediaPlayer.setOnBufferingUpdateListener(mpListener);
		mediaPlayer.setOnCompletionListener(mpListener);
		mediaPlayer.setOnErrorListener(mpListener);
		mediaPlayer.setOnPreparedListener(mpListener);
		mediaPlayer.setOnVideoSizeChangedListener(mpListener);
		mediaPlayer.setScreenOnWhilePlaying(true);
	}
	
	/**
	 * Hide the controls
	 */
	@SuppressLint("NewApi")
	public void hideControls() {
		controlView.setVisibility(View.GONE);
	}
	

	/**
	 * Display the controls with a fade-in
	 */
	void showControls() {
		Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    	anim.setDuration(150);
		controlView.setVisibility(View.VISIBLE);
		controlView.startAnimation(anim);

	}
	

	/**
	 * Handles skip, hide and click actions from the control view
	 */
	private class OnVideoActionListener implements VideoControlView.OnActionListener {
		@Override
		public void onSkip() {
			onHide();
		}
		
		@Override
		public void onHide() {
			if(listener != null) {
				if(mediaPlayer.isPlaying()) {
					int position = mediaPlayer.getCurrentPosition();
					// Keeps the furthest position reached, so pausing after a seek back never
					// lowers the reported playback duration.
					if (position > playbackDuration) {
						playbackDuration = position;
					}
					mediaPlayer.pause();
					listener.hide();
				}else {
					listener.hide();
				}
			}
		}
		
		@Override
		public void onClick() {
			if (allowClick && listener != null) {
				listener.click();
			}
		}
	 }
	
	/**
	 * Called when the timer task detects a tick in the current media playback
	 */
    void onVideoTick() {
    	// Returns early when the player is paused, so the scrubber freezes instead of jumping while
    	// paused, or already released by clear.
    	if (mediaPlayer == null || ! mediaPlayer.isPlaying()) return;

		// Remaining time in ms and the played fraction, e.g. 30000 ms long at 12000 ms gives 18000
		// ms left and offset 0.4.
		int durationMs = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
		float offset = (float)mediaPlayer.getCurrentPosition() / (float)mediaPlayer.getDuration();

		controlView.updateScrubber(durationMs, offset);
    }    
    
    /**
     * Called when video playback is prepared: shows the surface, starts the playback timer
     * and adds the skip or hide button
     */
    public void onVideoStart() {
    	if (listener != null) {
    		listener.show();
    	}

		// show the screen
		setBackgroundColor(Color.BLACK);
		
		totalDuration = mediaPlayer.getDuration();
    	videoSurface.setVisibility(View.VISIBLE);

		// A timer left from an earlier start is dropped before a new one is scheduled, so ticks
		// are never doubled.
		if(playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer.purge();
			playbackTimer = null;
		}
		
		this.playbackTimer = new Timer();
		// Runs on the timer's own thread every 100 ms from the first moment; each tick is posted to
		// the UI thread, where clear releases the player, so onVideoTick never reads a released one.
		this.playbackTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				post(new Runnable() {
					public void run() {
						onVideoTick();
					}
				});
			}}, 0, 100);
		
		if(allowSkip) {
	    	if(waitMillisBeforeSkipShow > 0){
	    		controlView.addSkipButton(true, waitMillisBeforeSkipShow);
	    	}else {
	    		controlView.addSkipButton(false , 0);
	    	}
	    }else if(allowHide) {
	    	controlView.addHideButton();
	    }
    }
        
    /**
     * Called when the size of the video becomes available.
     * @param width
     * @param height
     */
    void onVideoSizeChanged(int width, int height) {
    	// The player reports 0 by 0 while the size is unknown or when there is no video.
    	if (width == 0 || height == 0) return;
    	int screenWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getHeight();
    	int newWidth = -1, newHeight = -1;
		int videoHeight = mediaPlayer.getVideoHeight();
		int videoWidth = mediaPlayer.getVideoWidth();
		// Integer division happens before the cast, so 1280/720 gives 1.0, not 1.78.
		Float fRatio = (float) (mediaPlayer.getVideoWidth()/mediaPlayer.getVideoHeight());
		if(videoWidth > videoHeight && fRatio > 1.6)
		{
			// newHeight and newWidth are computed with integer division but never applied; the
			// layout below always sets both sides to fill the parent.
			newHeight = height / width*screenWidth;
			newWidth = -1;
		}
		else
		{
			
			newHeight = -1;
			newWidth = width / height*screenHeight;
		}
		// the surface and the control view always fill the parent
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		videoSurface.setLayoutParams(lp);
		controlView.setLayoutParams(lp);
	}

	Boolean render(Uri fUri){
		try {
			// The spinner stays up until onPrepared or onError dismisses it.
			loadingSpinner = ProgressDialog.show(getContext(), "", "Loading...", true);
			mediaPlayer.setDataSource(this.context, fUri);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();	
			if (loadingSpinner != null) loadingSpinner.dismiss();
			return false;
		}
		return true;
	}
	
	/**
	 * Attempts to render the video file from the given path on disk. Returns false if it fails.
	 * @param absPath
	 * @return
	 */
	boolean render(String absPath) {
		// The stream is closed in finally once setDataSource has taken the descriptor, whether or
		// not preparation succeeds.
		FileInputStream is = null;
		try {
			File video = new File(absPath);
			if(!video.exists()) throw new Exception("File does not exist.");
            is = new FileInputStream(video);
			mediaPlayer.setDataSource(is.getFD());

			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Reports the error here as well as returning false, so a failed local file notifies
			// the listener before the stream fallback.
			if(this.listener != null) this.listener.error();
			return false;
		}finally {
			if (is != null) {
				try {
                    is.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
			}
		}
		
		return true;
	}
	
	/**
	 * Attempts to render the video file from local cache first, then falls back to stream.
	 * @param ad
	 * @return Returns false if playback fails.
	 */
	Boolean render(VideoAd ad) {
		try {
			String abspath = ad.getCachedPath();
			
			try{
				// A missing cached path is signalled with the message "local" so that case is not
				// logged as a stack trace.
				if(abspath == null) throw new Exception("local");
				if(!render(abspath)) throw new Exception("load");
			}catch(Exception e) {
				if(!e.getMessage().equals("local")) e.printStackTrace();
				AppHypeLog.log("Local file not found. Falling back to stream and cancelling download.");

				// Stream fallback; only a failure here returns false, while an exception outside
				// the inner block still returns true after reporting an error.
				if(!render(ad.getStreamingUri())) return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(this.listener != null) this.listener.error();
		}
		return true;
	}
	
	/**
	 * Stop and clean the MediaPlayer and surface object
	 */
	void clear() {
		// cancel stops future ticks; purge drops the cancelled tasks from the timer's queue.
		if (playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer.purge();
		}
		
		if (mediaPlayer != null) {
			// After release the player is null, so later calls such as restart must not run after
			// clear.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
    }
    
    /**
     * Stop playback
     */
    void stop() {
    	if (mediaPlayer != null) {
    		mediaPlayer.pause();
    	}
    }

    
	/**
	 * Close and release all handles
	 */
	void hide(Boolean notify) {
		if (playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer.purge();
		}
		
		// Only a playing player is stopped and reset here; clear resets and releases it in every
		// case.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		
		clear();
		// Passing false tears down silently without telling the listener.
		if (notify && listener != null) {
			listener.hide();
		}
	}
	
	/**
	 * Handle media player and activity callbacks from the OS
	 */
	private class MediaPlayerListener implements 
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnErrorListener, 
		MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnVideoSizeChangedListener
	{
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(loadingSpinner != null && loadingSpinner.isShowing()) {
				loadingSpinner.dismiss();
			}
			onVideoStart();
		}
		
		@Override
		public boolean onError(MediaPlayer player, int arg1, int arg2) {
			if(loadingSpinner != null) {
				loadingSpinner.dismiss();
				loadingSpinner = null;
			}

			// Assumes the timer is non-null, which holds because the constructor always creates
			// one.
			playbackTimer.cancel();
			playbackTimer.purge();

			String what = "Unknown";
			switch(arg1) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED: 		what = "Server Died.";	break;
			}    
			String extra = "Unknown.";
			switch(arg2) {
				case MediaPlayer.MEDIA_ERROR_IO: 				extra = "Error IO.";	break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED: 		extra = "Malformed.";	break;
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: extra = "Not Valid for Progressive Playback."; break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT: 		extra = "Timed Out.";	break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: 		extra = "Unsupported.";	break;
			}
			AppHypeLog.log("MediaPlayer Error! What: " + what + " Extra: " + extra);
			if(listener != null) listener.error();
			// Returning true marks the error handled so onCompletion does not follow.
			return true; // return true on error to prevent the oncompletion from being called
		}
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferProgress = percent;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			playbackTimer.cancel();
			playbackTimer.purge();

			if(listener != null) listener.completed();
		}
		
		@Override
		public void onVideoSizeChanged(MediaPlayer arg0, int width, int height) {
			FullscreenVideoView.this.onVideoSizeChanged(width , height);
		}
	}

	/**
	 * Override surface callbacks to start media when the surface is ready
	 */
	private class VideoSurfaceViewCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder sh, int f, int w, int h) {
			// start runs on every surface change, so a resize also resumes playback.
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder sh) {
			try {
				mediaPlayer.setDisplay(sh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder sh) {
			try {
				if(mediaPlayer != null && mediaPlayer.isPlaying()) 
				{
				    mediaPlayer.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			// With no player or a paused one, back closes at once; otherwise the checks below decide.
			if(mediaPlayer == null || !mediaPlayer.isPlaying()) {
				hide(true);
			}
			else if(allowSkip && mediaPlayer != null && mediaPlayer.isPlaying()) {
				// The skip delay is compared with the playback position in ms, so back is ignored
				// until that point has been passed.
				if(waitMillisBeforeSkipShow == 0 || (waitMillisBeforeSkipShow > 0
						&& mediaPlayer.getCurrentPosition() > waitMillisBeforeSkipShow)) {
					hide(true);
				}
			}else if(allowHide) {
				hide(true);
			}
			// Back is always consumed, even when no branch hides the view.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Restarts the video from the beginning
	 */
	public void restart() {
		mediaPlayer.seekTo(0);
	}

	public int getPlaybackDuration() {
		return playbackDuration;
	}

	public int getTotalVideoDuration() {
		return totalDuration;
	}
}
