/*
 * Overlays the video with a remaining-seconds label at bottom left and a thin progress bar along
 * the bottom, both added in the constructor, plus Skip or Close buttons at top right added on
 * demand. Children are added in a fixed order: label at index 0, bar at 1, then buttons from index
 * 2 on. Code that reaches into this view by index relies on that order. All user actions go to one
 * listener, which may be unset.
 */
package com.beltenor.android.apphype.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltenor.android.apphype.util.Utils;

/**
 * Control layer over the video: a skip or close button, the remaining seconds and the played part;
 * a tap anywhere else is reported as a click.
 */
class VideoControlView extends FrameLayout {

	interface OnActionListener {
		void onSkip();

		void onHide();

		void onClick();
	}

	/**
	 * Sets the bar's resolution: playedFraction 0.25 becomes progress 250 out of 1000.
	 */
	private static final int ScrubberMax = 1000;
	/**
	 * Stays null until setOnActionListener is called, so every callback checks it first.
	 */
	private OnActionListener actionListener;
	private TextView remainingView;
	private ProgressBar scrubber;

	public VideoControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		remainingView = new TextView(context);
		remainingView.setTextColor(Color.WHITE);
		remainingView.setShadowLayer(2, 1, 1, Color.BLACK);
		addView(remainingView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

		scrubber = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		scrubber.setMax(ScrubberMax);
		// The bar's height is 4 dp, converted to pixels for this device.
		addView(scrubber, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(context, 4), Gravity.BOTTOM));

		// Only taps on the layer itself land here; a tap on a button is handled by that button's
		// own listener.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onClick();
				}
			}
		});
	}

	void setOnActionListener(OnActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Adds the Skip button, shown after waitMillis when delayed, at once otherwise.
	 */
	void addSkipButton(boolean delayed, int waitMillis) {
		final Button skip = addButton("Skip", Color.rgb(0x15, 0x65, 0xC0), Color.rgb(0x0D, 0x47, 0xA1), true);
		if (delayed) {
			// GONE hides the button without reserving its space. The posted runnable runs on this
			// view's UI thread once waitMillis has passed.
			skip.setVisibility(View.GONE);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					skip.setVisibility(View.VISIBLE);
				}
			}, waitMillis);
		}
	}

	void addHideButton() {
		addButton("Close", Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0x8E, 0x00, 0x00), false);
	}

	/**
	 * The skip flag picks which callback a tap reaches: true sends it to onSkip, false to onHide.
	 */
	private Button addButton(String word, int colour, int pressedColour, final boolean skip) {
		Button button = new Button(getContext());
		button.setText(word);
		button.setTextColor(Color.WHITE);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColour));
		// The empty state set matches every state, so it must come after the pressed entry,
		// because StateListDrawable uses the first entry that matches.
		background.addState(new int[0], new ColorDrawable(colour));
		button.setBackgroundDrawable(background);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener == null) {
					return;
				}
				if (skip) {
					actionListener.onSkip();
				} else {
					actionListener.onHide();
				}
			}
		});
		// Skip and Close both sit at top right of the layer.
		addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return button;
	}

	/**
	 * Called on the UI thread, where the video view posts each playback tick.
	 */
	void updateScrubber(int remainingMs, float playedFraction) {
		// Rounds up to whole seconds: 1 ms and 1000 ms both show 1, 1001 ms shows 2, and 0 shows
		// 0.
		remainingView.setText(String.valueOf((remainingMs + 999) / 1000));
		// Scales the fraction onto the bar, so 0.5 gives progress 500.
		scrubber.setProgress((int) (playedFraction * ScrubberMax));
	}
}
