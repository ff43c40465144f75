package elnoria.android.chronometer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer service that sends ticks to its client and raises the countdown
 * alarm once the time has run out.
 */
public class MyService extends AbstractService {

    private static final String LOGTAG = "MyService";

    /* server local variable section start */
    private Timer timer = new Timer();

    SharedPreferences settings;

    // Execution counter
    private int counter = 1;

    // Execution incremental step
    private int incrementby = 0;

    // Execution timer interval
    private long rate = 1000;

    // Start time
    private long startTime = 0;

    // Set execution interval to 1s
    private long tickRate = 1000;

    boolean isPopupNotification;

    boolean isActionBarNotification;

    boolean isVibrationNotification;

    boolean isSoundNotification;

    PendingIntent pendingIntent;

    NotificationManager notificationManager;

    Notification notification;
    Vibrator vibrator;



    /**
     * Only set in onTimerTick and never cleared, so one service instance raises the alarm at most
     * once.
     */
    private boolean isAlarmTriggered;

    public static final int MSG_INCREMENT = 1;

    public static final int MSG_COUNTER = 2;

    TimerTask timerTask;

    /* server local variable section end */

    @Override
    public void onStartService() {
        // Start sending updates to client.
        scheduleTimer(TickRate.getTickRate());
    }

    @Override
    public void onStopService() {
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * MSG_INCREMENT sets the factor applied to the elapsed time. MSG_COUNTER sets the start time
     * from arg1, an int. Other what values are ignored.
     */
    @Override
    public void onReceiveMessage(Message message) {
        // Message received from client
        if (message.what == MSG_INCREMENT) {
            // Incremental step
            incrementby = message.arg1;
        }

        if (message.what == MSG_COUNTER) {
            // Initial time
            startTime = counter = message.arg1;
        }
    }

    /**
     * Runs on the Timer thread each tick. It echoes the increment to the client, raises the alarm
     * once elapsed turns negative, and stops the service once it is more than 500 ms below zero.
     */
    private void onTimerTick() {
        try {

            // Sent on every tick whatever the elapsed value; the client gets the increment as
            // arg1.
            send(Message.obtain(null, MSG_INCREMENT, incrementby, 0));

            // Calculate elapsed time
            int millis = ((int) System.currentTimeMillis() - (int) startTime);
            int elapsed = millis * incrementby;

            if (elapsed < 0) {
                // Check to see if we have elapsed into negative time, if we
                // have and we have not set the alarm trigger yet, trigger the
                // alarm.
                if (!isAlarmTriggered) {
                    // Set alarm trigger
                    isAlarmTriggered = true;
                    triggerAlarm();
                }

                if (elapsed < -500) {
                    // We have reached a negative time of more than 500 ms, stop
                    // timer.
                    TickRate.setTickRate(11);

                    this.stopSelf();
                    // Clears the started and resumed flags in the "countdown" preferences; apply
                    // writes them in the background.
                    SharedPreferences.Editor editor = getSharedPreferences("countdown", 0).edit();
                    editor.putBoolean("is_started", false);
                    editor.putBoolean("is_resumed", false);
                    editor.apply();
                }
            }

        } catch (Throwable t) { // you should always ultimately catch all
            // exceptions in timer tasks.
            Log.e("TimerTick", "Timer Tick Failed.", t);
        }
    }

    public void scheduleTimer(long rate) {

        // Cancelling the old task first keeps only one task ticking when the rate changes.
        if (timerTask != null)
        {
            timerTask.cancel();
        }

        Log.i("TickRate", String.valueOf(rate));
        this.timerTask = new MyTimerTask();
        // The first run is immediate. At a fixed rate, late ticks run back to back to catch up.
        // Once onStopService has cancelled timer, this call throws IllegalStateException.
        timer.scheduleAtFixedRate(this.timerTask, 0, rate);
    }

    class MyTimerTask extends TimerTask {

        // run is a abstract method that defines what
        // the task performs
        public void run() {
            MyService.this.onTimerTick();
        }
    }

    private void triggerAlarm() {
        // Check for vibration, check for enabled sound, check for message.

        getSharedPreferences();

        // Vibration also needs the hardware; devices without a vibrator skip it even when it is
        // enabled.
        if (isVibrationNotification && Vibration.getVibrator().hasVibrator()) {
            Vibration.vibrate(Vibration.VibrationType.PATTERN);
        }

        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);


        if (isSoundNotification) {
            Audio.play(Audio.SoundType.ALARM);

        }

        // The status bar notification is only posted while MyActivity is not visible.
        if (isActionBarNotification && !MyActivity.isActivityVisible()) {
            notify("Chronometer", "Time is up!");
        }

    }

    /**
     * Read at every alarm, so settings changed while the timer ran still apply. Defaults: sound
     * and notification on, vibration off.
     */
    private void getSharedPreferences() {
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Is timer alarm sound set.
        isSoundNotification = settings.getBoolean("timer_alarm_sound", true);

        // Is timer alarm vibrate set.
        isVibrationNotification = settings.getBoolean("timer_alarm_vibration", false);

        isActionBarNotification = settings.getBoolean("timer_alarm_notification", true);
    }

    long[] vibrator_pattern = {0, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200};


    /**
     * A fixed notification id makes a later alarm replace the earlier notification instead of
     * adding one. Tapping it opens MyActivity and dismisses it.
     */
    private void notify(String title, String message) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, MyActivity.class),
                        0
                );

        Notification notification  = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(resultPendingIntent)
        .setAutoCancel(true)
        .build();

        //Send the notification.
        notificationManager.notify(3141516, notification);
    }

}
