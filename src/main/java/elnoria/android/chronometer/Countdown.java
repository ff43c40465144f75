/*
 * Runs a countdown on top of the shared Chronometer base by giving it an increment of -1, and adds
 * a label showing the clock time at which the countdown will end. start, resume, pause, reset and
 * setDisplay each call the base first and then refresh that label. A Handler passed to the
 * countdown service turns MSG_INCREMENT ticks into remaining time for the digital and analogue
 * displays. Once nothing remains, it puts the displays back to the configured duration and marks
 * the countdown not started.
 */
package elnoria.android.chronometer;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Countdown extends Chronometer {

	private static final int INCREMENT = -1;

	/**
	 * Configured duration in milliseconds. start does nothing while it is 0, and both reset and
	 * expiry redraw the displays with it.
	 */
	private long time;
	private TextView tvFinishTime;
	private TextView tvTimeOfFinishLabel;

	private long millis;

	public Countdown(View v) {
		super(v);
		super.setIncrement(INCREMENT);
		// The layout's lap views are reused here as the finish-time label and its value.
		tvTimeOfFinishLabel = (TextView) v.findViewById(R.id.tvLap);
		tvFinishTime = (TextView) v.findViewById(R.id.tvLapTime);

		if (isPortrait()) {
			tvTimeOfFinishLabel.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Lato-Bold.ttf"));
			tvFinishTime.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Lato-Bold.ttf"));
		} else {
			tvTimeOfFinishLabel.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
			tvFinishTime.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
		}

	}

	/*
	 * onClick START 
	 */
	@Override
	public void start() {

		if (time == 0) {
			return;
		}

		super.start();

		// The start time is set to the moment the countdown ends, duration plus getSystemTime(),
		// so remaining time is start time minus system time; e.g. a 60,000 ms timer begun at
		// system time 1,000,000 gets start time 1,060,000.
		setStartTime(time + getSystemTime());
		
		getTvFinishTime().setText(getTimeOfFinish(getStartTime() - System.currentTimeMillis()));

	}

	@Override
	public void resume() {
		super.resume();
		getTvFinishTime().setText(getTimeOfFinish(getStartTime() - System.currentTimeMillis()));
	}

	@Override
	public void pause() {
		super.pause();
		// While paused the label shows the unknown string; resume recomputes it from the start
		// time.
		getTvFinishTime().setText(getContext().getString(R.string.unknown));

	}

	@Override
	public void reset() {
		super.reset();
		setDigitalTimeDisplay(time);
		setAnalogueTimeDisplay(time, true);
		getTvFinishTime().setText(getContext().getString(R.string.unknown));
	}

	@Override
	public void setDisplay() {
		super.setDisplay();
		// Only a started and running countdown has a finish time to show; stopped or paused states
		// get the unknown string.
		if (isStarted() && isResumed()) {
			getTvFinishTime().setText(getTimeOfFinish(getStartTime() - System.currentTimeMillis()));
		} else {
			getTvFinishTime().setText(getContext().getString(R.string.unknown));
		}
	}

	/**
	 * E.g. 1 h, 2 min, 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
	 */
	public long getTimerMillis(long hours, long minutes, long seconds) {
		return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
	}

	@Override
	protected ServiceManager createService() {
		return new ServiceManager(getContext(), MyCountdownService.class, new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case MyService.MSG_COUNTER:
						if (getService().isRunning()) {
							getTvTime().setText(String.valueOf(message.arg1));
						}
						// This returns rather than breaks, so MSG_COUNTER never reaches
						// super.handleMessage; MSG_INCREMENT and all others do.
						return;
					case MyService.MSG_INCREMENT:
						if (getService().isRunning()) {
							// With the increment of -1 this is start time minus system time, the
							// remaining ms: in the start example, at system time 1,045,000 it
							// gives 15,000.
							long millis = getIncrement() * (getSystemTime() - getStartTime());
							if (isTickSound()) {
								tickEachSecond(millis);
							}

							// At or past zero the displays go back to the configured duration and
							// the countdown is marked not started, so the next start begins from
							// the full duration.
							if (millis <= 0) {
								setDigitalTimeDisplay(time);
								setAnalogueTimeDisplay(time, true);
								setStarted(false);
								resetStartButton();
							} else {
								String[] strTimer = Chronometer.getTimeString(millis);
								getTvTime().setText(strTimer[0]);
								getTvMillis().setText(strTimer[1]);
								setAnalogueTimeDisplay(millis, false);
							}

						}
						break; 
					default:
						break;
				}
				super.handleMessage(message);
			}
		});
	}

	@Override
	public void sendMessageToService(int startTime, int sign) {
		try {
			// MSG_COUNTER, carrying the start time, is always sent before MSG_INCREMENT, carrying
			// the sign.
			getService().send(Message.obtain(null, MyService.MSG_COUNTER, startTime, 0));
			getService().send(Message.obtain(null, MyService.MSG_INCREMENT, sign, 0));
		} catch (RemoteException e) {
			// In this case the service has crashed before we could even do	anything with it
			// Do nothing
		}
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public TextView getTvFinishTime() {
		return tvFinishTime;
	}

	public void setTvFinishTime(TextView tvFinishTime) {
		this.tvFinishTime = tvFinishTime;
	}

	@Override
	public void onServiceConnected() {
		// The start time is narrowed to int to fit the message's arg1, and INCREMENT is sent as
		// the sign.
		sendMessageToService((int) getStartTime(), INCREMENT);
	}

	/**
	 * Adds the remaining time to the current clock time unit by unit, carrying overflow upward.
	 * E.g. at 23:50:30 with 0:15:45 left: seconds 75, minutes 50+15+1=66, hours 23+0+1=24, so days
	 * is 1 and the result is the tomorrow string, the at string and 00:06:15.
	 */
	private String getTimeOfFinish(long time) {
		int todaySeconds, todayMinutes, todayHours, todayDays;
		int seconds, minutes, hours, days;

		Calendar calendar = Calendar.getInstance();

		//Today
		todaySeconds = calendar.get(Calendar.SECOND);
		todayMinutes = calendar.get(Calendar.MINUTE);
		todayHours = calendar.get(Calendar.HOUR_OF_DAY);
		todayDays = calendar.get(Calendar.DAY_OF_YEAR);

		//Countdown
		int[] timeCountdown = getTime(time);

		days = 0;
		hours = timeCountdown[0];
		minutes = timeCountdown[1];
		seconds = timeCountdown[2];

		// Add the countdown to the current time, carrying overflow into the next unit
		seconds = todaySeconds + seconds;
		minutes = todayMinutes + minutes + (seconds / 60);
		hours = todayHours + hours + (minutes / 60);

		days = days + (hours / 24);
		seconds = seconds % 60;
		minutes = minutes % 60;
		hours = hours % 24;

		String strHour;
		if (hours < 10) {
			strHour = "0" + hours;
		} else {
			strHour = hours + "";
		}

		String strMinutes;
		if (minutes < 10) {
			strMinutes = "0" + minutes;
		} else {
			strMinutes = minutes + "";
		}

		String strSeconds;
		if (seconds < 10) {
			strSeconds = "0" + seconds;
		} else {
			strSeconds = seconds + "";
		}

		// Two or more days ahead, the calendar is moved by that many days and formatted as
		// M/d/yyyy for getTextDate.
		String strDay = "";
		if (days == 0) {
			strDay = getContext().getString(R.string.today);
		} else if (days == 1) {
			strDay = getContext().getString(R.string.tomorrow);
		} else {
			calendar.add(Calendar.DATE, days);
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
			String strDate = sdf.format(calendar.getTime());
			strDay = getTextDate(strDate);
		}

		return strDay + " " + getContext().getString(R.string.at) + " " + strHour + ":" + strMinutes + ":" + strSeconds;
	}

	/**
	 * Splits the M/d/yyyy string, takes month_names[month-1] and appends a day_suffix entry inside
	 * sup tags. Html.fromHtml(...).toString() then drops the tags, leaving plain text of month
	 * name, day with suffix, and year.
	 */
	private String getTextDate(String strDate) {
		String[] arrayDate = strDate.split("/");
		String[] months = getContext().getResources().getStringArray(R.array.month_names);
		String month = months[Integer.valueOf(arrayDate[0]) - 1];
		String[] sufixes = getContext().getResources().getStringArray(R.array.day_suffix);
		String day = Integer.valueOf(arrayDate[1]) + "<html><sup>" + sufixes[getDaySuffixIndex(Integer.valueOf(arrayDate[1]))] + "</sup></html>";
		strDate = month + " " + day + " " + arrayDate[2];
		return Html.fromHtml(strDate).toString();
	}

	/**
	 * Days 1, 2 and 3 map to suffix indices 0, 1 and 2; every other day maps to 3.
	 */
	private int getDaySuffixIndex(int day) {
		int index;
		switch (day) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 3:
				index = 2;
				break;
			default:
				index = 3;
				break;
		}
		return index;
	}
	
}
