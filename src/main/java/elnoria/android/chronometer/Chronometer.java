/*
 * Runs the stopwatch's screen state: it holds the digital text views, the analogue Hands and the
 * start/pause button, and drives MyService through a ServiceManager created in the constructor.
 * start, pause, resume and reset keep the start, pause and resume times and start or stop the
 * service, and resume shifts the start time so that paused spans do not count. setDisplay turns
 * these times into the position of the analogue hands, while static helpers format milliseconds
 * into "HH:MM:SS" and ".mmm" strings for the text views. start leaves startTime unchanged, so
 * callers set it through setStartTime.
 */
package elnoria.android.chronometer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.sql.Timestamp;

public class Chronometer implements ServiceManager.ServiceConnectedListener {

    /**
     * 359,999,000 ms, which the formatters show as 99:59:59.000.
     */
    public static final long MAX_MILLIS = 360000000 - 1000;
    String LOGTAG = "Chronometer";
    private ServiceManager service;
    private long startTime;
    private long pauseTime;
    private long resumeTime;
    private Context context;
    /**
     * Multiplier applied to the elapsed time in setDisplay.
     */
    private int increment;
    private boolean isStarted;
    private boolean isResumed;
    private TextView tvTime, tvMillis;
    private Hands hands;
    private boolean tickSound;
    private boolean actionFeedbackSound;
    /**
     * The last whole second seen by tickEachSecond, so the tick plays only once each time the
     * second changes.
     */
    private long secsBuffer;
    private FloatingActionButton fabStartPause;

    public Chronometer(View view) {
        // The context is set first because createService reads the context field.
        setContext(view.getContext());
        // Create a connection to the service that we can use to send
        // it messages.

        service = createService();
        service.addOnServiceConnectedListener(this);

        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvMillis = (TextView) view.findViewById(R.id.tvMillis);

        tvTime.setText("00:00:00");
        tvTime.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(),  "fonts/Lato-Regular.ttf"));

        tvMillis.setText(".000");
        tvMillis.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(),  "fonts/Lato-Bold.ttf"));

        setHands(new Hands(view));
        fabStartPause = (FloatingActionButton) view.findViewById(R.id.fabStartPause);
        setHandsVisibility(false); //so that animation is not played initially
    }

    /**
     * Clears the pause and resume times and marks the chronometer as running.
     */
    public void start() {
        //initial setting of instance times
        setPauseTime(0);
        setResumeTime(0);
        getService().start();
        setStarted(true);
        setResumed(true);
    }

    public void pause() {
        // The moment of the pause is kept so that resume can work out how long the pause lasted.
        setPauseTime(getSystemTime());
        getService().stop();
        setResumed(false);
    }

    public void resume() {
        setResumeTime(getSystemTime());
        // Moves the start forward by the paused span. Example: started at 1000, paused at 5000 and
        // resumed at 8000 gives a start of 4000, so at 9000 the elapsed time is 5000, that is 4000
        // before the pause and 1000 after it.
        setStartTime(getStartTime() + getResumeTime() - getPauseTime());
        getService().start();
        setResumed(true);
    }

    /**
     * Stops the service and puts the play icon back on the button; the stored times stay as they
     * were.
     */
    public void reset() {
        getService().stop();
        setStarted(false);
        resetStartButton();
    }

    /**
     * Acts only while the service runs: it stops the service, stores the new rate, and restarts it
     * so the rate takes effect. When the service is stopped, the rate is left unchanged.
     */
    public void changeTicksRate(long tickRate) {
        if (getService().isRunning()) {
            getService().stop();
            TickRate.setTickRate(tickRate);
            getService().start();
        }
    }

    /**
     * Catches Throwable, so a failed unbind is only logged.
     */
    protected void unbindService() {
        try {
            service.unbind();
        } catch (Throwable t) {
            Log.e(LOGTAG, "Failed to unbind from the service", t);
        }
    }

    public boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    protected ServiceManager createService() {
        // A Handler built without arguments uses the looper of the thread that calls this method,
        // so replies from the service are handled on that thread.
        return new ServiceManager(context, MyService.class, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // MSG_COUNTER carries a value in arg1. It is shown only while the service runs.
                    case MyService.MSG_COUNTER:
                        if (service.isRunning()) {
                            tvTime.setText(String.valueOf(msg.arg1));
                        }
                        break;
                    case MyService.MSG_INCREMENT:
                        service.isRunning();
                        super.handleMessage(msg);
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        });
    }

    /**
     * Both values travel in arg1 of their messages.
     */
    public void sendMessageToService(int startTime, int sign) {
        try {
            // The start time (MSG_COUNTER) is sent before the sign (MSG_INCREMENT). A
            // RemoteException skips the rest.
            getService().send(Message.obtain(null, MyService.MSG_COUNTER, startTime, 0));
            getService().send(Message.obtain(null, MyService.MSG_INCREMENT, sign, 0));
        } catch (RemoteException e) {
            // There is nothing special we need to do if the service has crashed.
        }
    }

    /**
     * Shows or hides all three hand images together.
     */
    public void setHandsVisibility(boolean visible) {
        if (visible) {
            hands.getIvSeconds().setVisibility(View.VISIBLE);
            hands.getIvMinutes().setVisibility(View.VISIBLE);
            hands.getIvHours().setVisibility(View.VISIBLE);
        }
        else {
            hands.getIvSeconds().setVisibility(View.INVISIBLE);
            hands.getIvMinutes().setVisibility(View.INVISIBLE);
            hands.getIvHours().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the timestamp as an elapsed time in any time zone; hours may pass 24. For example,
     * 3723045 ms gives "01:02:03.045". Milliseconds are padded to three digits.
     */
    public static final String formatTime(Timestamp timestamp) {
        String hours, minutes, seconds, milliseconds;
        int intHours, intMinutes, intSeconds, intMilliseconds;
        intHours = (int) (timestamp.getTime() / 3600000);
        intMinutes = (int) (timestamp.getTime() / 60000 % 60);
        intSeconds = (int) (timestamp.getTime() / 1000 % 60);
        // getNanos holds the fraction of the second, so the milliseconds come from it rather than
        // from getTime.
        intMilliseconds = timestamp.getNanos() / 1000000;

        hours = intHours < 10 ? "0" + String.valueOf(intHours) : String.valueOf(intHours);
        minutes = intMinutes < 10
                ? "0" + String.valueOf(intMinutes)
                : String.valueOf(intMinutes);
        seconds = intSeconds < 10
                ? "0" + String.valueOf(intSeconds)
                : String.valueOf(intSeconds);
        milliseconds =  intMilliseconds < 10
                ? "00" + String.valueOf(intMilliseconds)
                : intMilliseconds >= 100 ? String.valueOf(intMilliseconds) : "0" + String.valueOf(intMilliseconds);
        return hours + ":" + minutes + ":" + seconds + "." + milliseconds;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the remainder; hours do not
     * wrap. 3723045 gives 3723 s, which is 1 hour, 2 minutes and 3 seconds.
     */
    public static final int[] getTime(long time) {
        long temp = time / 1000;
        int seconds = (int) (temp % 60);
        int minutes = (int) ((temp / 60) % 60);
        int hours = (int) (temp / 3600);
        return new int[]{hours, minutes, seconds};
    }

    /**
     * Returns two strings, the "HH:MM:SS" part and the ".mmm" part, with each number zero-padded;
     * 100 hours or more print with three digits. 65007 gives "00:01:05" and ".007".
     */
    public static final String[] getTimeString(long time) {

        int [] timeInt = getTime(time);
        int hours= timeInt[0];
        int minutes = timeInt[1];
        int seconds = timeInt[2];
        long milliseconds = time % 1000;
        return new String[] { (hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours))
                + ":" + (minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes))
                + ":" + (seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds)),
                "." + (milliseconds < 10 ? "00" + String.valueOf(milliseconds) :
                (milliseconds >= 100 ? String.valueOf(milliseconds) : "0" + String.valueOf(milliseconds))) };
    }

    public void setDigitalTimeDisplay(long time) {
        String[] timeString = getTimeString(time);
        tvTime.setText(timeString[0]);
        tvMillis.setText(timeString[1]);
    }

    public void resetStartButton() {
        fabStartPause.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play));
    }

    /**
     * Expects the two-element form that getTimeString and getDigitalTimeDisplay produce.
     */
    public void setDigitalTimeDisplay(String[] time) {
        tvTime.setText(time[0]);
        tvMillis.setText(time[1]);
    }

    public void setAnalogueTimeDisplay(long time, boolean animate) {
        hands.rotate(time, animate);
    }

    public String[] getDigitalTimeDisplay() {
        return new String[] {
               tvTime.getText().toString(),
                tvMillis.getText().toString()
        };
    }

    /**
     * While running, the elapsed time is measured up to now; while paused, up to the pause moment;
     * in both cases it is scaled by increment. With increment 1, a start of 4000 and now at 9000,
     * the hands show 5000 ms. When the chronometer is not started, this calls reset, which stops
     * the service and restores the play icon.
     */
    public void setDisplay() {
        if (isStarted())
            setAnalogueTimeDisplay(isResumed() ? getIncrement() * (getSystemTime() - getStartTime()) :
                    getIncrement() * (getPauseTime() - getStartTime()), false);
        else
            reset();
    }

    /**
     * Integer division gives the whole second, so 1999 ms and 2001 ms fall in seconds 1 and 2 and
     * the second call can play a tick; repeated calls within the same second do nothing.
     */
    public void tickEachSecond(long time) {
        long actualTime = time / 1000;
        if (actualTime != secsBuffer) {
            if (TickRate.getTickRate() == 11.0f) {
                Audio.play(Audio.SoundType.TICK);
            }
            secsBuffer = actualTime;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Wall-clock time; pause, resume and setDisplay all read this clock, so changing the device
     * clock shifts the elapsed value they work out.
     */
    public long getSystemTime() {
        return System.currentTimeMillis();
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public ServiceManager getService() {
        return service;
    }

    public ServiceManager setService(ServiceManager service) {
        this.service = service;
        return service;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    public boolean isResumed() {
        return isResumed;
    }

    public void setResumed(boolean resumed) {
        isResumed = resumed;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    public void setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
    }

    public TextView getTvMillis() {
        return tvMillis;
    }

    public void setTvMillis(TextView tvMillis) {
        this.tvMillis = tvMillis;
    }

    public Hands getHands() {
        return hands;
    }

    public void setHands(Hands hands) {
        this.hands = hands;
    }

    public boolean isTickSound() {
        return tickSound;
    }

    public void setTickSound(boolean tickSound) {
        this.tickSound = tickSound;
    }

    public boolean isActionFeedbackSound() {
        return actionFeedbackSound;
    }

    public void setActionFeedbackSound(boolean actionFeedbackSound) {
        this.actionFeedbackSound = actionFeedbackSound;
    }

    @Override
    public void onServiceConnected() {
    }
}
