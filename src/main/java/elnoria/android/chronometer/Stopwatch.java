/*
 * Counts up from a start time read from the system clock and redraws the digital and analogue
 * displays on each increment message from the stopwatch service. Messages only redraw while the
 * stopwatch is started and resumed. It keeps the lap number and the elapsed time at the last lap,
 * so each new lap can show just its own share of the time.
 */
package elnoria.android.chronometer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * Stopwatch variant of Chronometer. The increment of +1 turns the time since the start into the
 * elapsed time, and each lap shows its number and its own duration.
 */
public class Stopwatch extends Chronometer {

	private static final int INCREMENT = 1;

	private int lap;
	private TextView tvLap;
	private TextView tvLapTime;
	private long lastElapsedLapTime;
	private boolean startingPistol;

	public Stopwatch(View v) {
		super(v);
		super.setIncrement(INCREMENT);
		tvLap = (TextView) v.findViewById(R.id.tvLap);
		tvLapTime = (TextView) v.findViewById(R.id.tvLapTime);
	}

	@Override
	public void start() {
		super.start();
		setStartTime(getSystemTime());
	}

	@Override
	public void reset() {
		super.reset();
		setDigitalTimeDisplay(0);
		setAnalogueTimeDisplay(0, true);
		lap = 0;
		lastElapsedLapTime = 0;
		tvLap.setText(getContext().getString(R.string.lap) + " 0");
		tvLapTime.setText("00:00:00.000");
	}

	@Override
	protected ServiceManager createService() {
		return new ServiceManager(getContext(), MyStopwatchService.class, new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == MyService.MSG_INCREMENT && isStarted() && isResumed()) {
					// The shown time is capped at MAX_MILLIS, so a very long run stops advancing
					// on screen at that value instead of growing past it.
					long millis = Math.min(getLapTime(), MAX_MILLIS);
					if (isTickSound()) {
						tickEachSecond(millis);
					}
					setDigitalTimeDisplay(millis);
					setAnalogueTimeDisplay(millis, false);
				}
			}
		});
	}

	public long getLapTime() {
		// With the increment of 1 this is the plain elapsed time: a start at 10000 read at 12500
		// gives 1 × 2500 = 2500 ms.
		return getIncrement() * (getSystemTime() - getStartTime());
	}

	/**
	 * Shows the lap's number and its own duration, the time since the previous lap.
	 */
	public void addLap(long elapsedLapTime) {
		lap++;
		tvLap.setText(getContext().getString(R.string.lap) + " " + lap);
		// Laps at elapsed 1000 and then 3001 show 00:00:01.000 and then 3001 − 1000 = 2001 ms,
		// which is 00:00:02.001.
		String[] lapTime = getTimeString(elapsedLapTime - lastElapsedLapTime);
		tvLapTime.setText(lapTime[0] + lapTime[1]);
		// This is stored only after the display is set, so the next lap subtracts this one's
		// elapsed time and not the one before it.
		lastElapsedLapTime = elapsedLapTime;
	}

	public int getLap() {
		return lap;
	}

	public void setLap(int lap) {
		this.lap = lap;
	}

	public TextView getTvLap() {
		return tvLap;
	}

	public TextView getTvLapTime() {
		return tvLapTime;
	}

	public long getLastElapsedLapTime() {
		return lastElapsedLapTime;
	}

	public void setLastElapsedLapTime(long lastElapsedLapTime) {
		this.lastElapsedLapTime = lastElapsedLapTime;
	}

	public boolean isStartingPistol() {
		return startingPistol;
	}

	public void setStartingPistol(boolean startingPistol) {
		this.startingPistol = startingPistol;
	}
}
