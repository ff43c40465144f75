/*
 * Turns a millisecond count into rotations of the hour, minute and second hand images, found by id
 * either in an Activity or in a given View. rotate computes each hand's angle and animates it from
 * the angle kept from the previous call. Consecutive calls therefore move the hands on from where
 * they last stopped.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class Hands {

	private Context context;
	private ImageView ivHours, ivMinutes, ivSeconds, ivMilliseconds;

	/**
	 * Last angle in degrees set for each hand, used as the next animation's starting angle; all
	 * start at 0.
	 */
	double secondsBuffer, minutesBuffer, hoursBuffer;

	public Hands(Context context) {
		setContext(context);
		// This constructor needs an Activity as context; any other Context makes the cast throw.
		Activity activity = (Activity) context;
		setIvSeconds((ImageView) activity.findViewById(R.id.ivSecondHand));
		setIvMinutes((ImageView) activity.findViewById(R.id.ivMinutesHand));
		setIvHours((ImageView) activity.findViewById(R.id.ivHoursHand));
	}

	public Hands(View view) {
		setContext(view.getContext());
		setIvSeconds((ImageView) view.findViewById(R.id.ivSecondHand));
		setIvMinutes((ImageView) view.findViewById(R.id.ivMinutesHand));
		setIvHours((ImageView) view.findViewById(R.id.ivHoursHand));
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ImageView getIvHours() {
		return ivHours;
	}

	public void setIvHours(ImageView ivHours) {
		this.ivHours = ivHours;
	}

	public ImageView getIvMinutes() {
		return ivMinutes;
	}

	public void setIvMinutes(ImageView ivMinutes) {
		this.ivMinutes = ivMinutes;
	}

	public ImageView getIvSeconds() {
		return ivSeconds;
	}

	public void setIvSeconds(ImageView ivSeconds) {
		this.ivSeconds = ivSeconds;
	}

	public ImageView getIvMilliseconds() {
		return ivMilliseconds;
	}

	public void setIvMilliseconds(ImageView ivMilliseconds) {
		this.ivMilliseconds = ivMilliseconds;
	}

	public void rotate(long millis, boolean animate) {

		// E.g. 3,725,500 ms gives 5 s, 2 min, 1 h and 500 ms, so seconds 6*5+0.006*500=33°,
		// minutes 12+0.5=12.5° and hours 30+1=31°. Hours wrap at 24 at 30° each, so 13 h gives
		// 390°, drawn like 30°.
		long totalSeconds = millis / 1000;
		long mod_seconds = totalSeconds % 60;
		long mod_minutes = (totalSeconds / 60) % 60;
		long mod_hours = (totalSeconds / 3600) % 24;
		long mod_milliseconds = millis % 1000;

		long speed = 500;
		// Non-animated calls use duration 0, so the hands jump straight to their angles.
		if (animate) {
			speed = 500;
		} else {
			speed = 0;
		}

		animate(getIvSeconds(), secondsBuffer, (6 * mod_seconds) + (0.006 * mod_milliseconds), speed);
		secondsBuffer = (6 * mod_seconds) + (0.006 * mod_milliseconds);

		animate(getIvMinutes(), minutesBuffer, (6 * mod_minutes) + (6.0 * mod_seconds) / 60, speed);
		minutesBuffer = (6 * mod_minutes) + (6.0 * mod_seconds) / 60;

		animate(getIvHours(), hoursBuffer, (30 * mod_hours) + (30.0 * mod_minutes) / 60, speed);
		hoursBuffer = (30 * mod_hours) + (30.0 * mod_minutes) / 60;
	}

	private void animate(View v, double from, double to, long duration) {
		// Pivots at the image centre, and fillAfter keeps the hand at the end angle after the
		// animation finishes.
		RotateAnimation rotate = new RotateAnimation((float) from, (float) to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		v.startAnimation(rotate);
	}

}
