/*
 * Drives MyActivity's stopwatch, lap list and countdown through button clicks, volume keys and
 * activity restarts, moves time with pass, and checks the resulting texts, icons, sounds,
 * vibration, notifications and stored state. Each test starts its own activity with launch(), and
 * settings committed before launch change how that activity behaves. Pages are addressed by index:
 * 0 is the stopwatch, 1 the lap list and 2 the countdown.
 */
package elnoria.android.chronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Map;

/**
 * The timers' jobs, driven through MyActivity as a user drives them. Robolectric's clock also moves
 * while views animate, so times are checked to the second, or as bounds.
 */
public class TimersTest extends Host {

    /**
     * The start/pause button toggles the stopwatch, so 1.5 s running, then 3 s paused, then 1 s
     * running must show 2 whole seconds, not 5.
     */
    @Test
    public void stopwatchStartsPausesResumesAndResets() throws Exception {
        MyActivity activity = launch().get();
        View stopwatch = page(activity, 0);
        click(stopwatch, R.id.fabStartPause);
        pass(1500);
        assertEquals(1, seconds(stopwatch));
        assertEquals(R.drawable.ic_pause, icon(stopwatch));
        Hands hands = ((Stopwatch) field(fragment(activity, 0), "stopwatch")).getHands();
        // After about 1.5 s, secondsBuffer is checked only against the open bounds 6 and 12,
        // because the clock also moves during animations.
        assertTrue(hands.secondsBuffer > 6 && hands.secondsBuffer < 12);

        click(stopwatch, R.id.fabStartPause);
        // The reading is taken right after the pause click, so an equal reading after 3000 ms
        // shows that nothing advanced while paused.
        String paused = time(stopwatch);
        pass(3000);
        assertEquals(paused, time(stopwatch));
        assertEquals(R.drawable.ic_play, icon(stopwatch));

        click(stopwatch, R.id.fabStartPause);
        pass(1000);
        assertEquals(2, seconds(stopwatch));

        // A reset while paused returns the stopwatch to zero and keeps the play icon.
        click(stopwatch, R.id.fabReset);
        assertEquals("00:00:00.000", time(stopwatch));
        assertEquals(R.drawable.ic_play, icon(stopwatch));
    }

    /**
     * Laps taken at 1 s and at 3 s give lap 2 a lap time of 2 s and an elapsed time of 3 s, and a
     * mean of (1 + 2) / 2 = 1.5 s.
     */
    @Test
    public void lapsShowOnTheStopwatchAndListNewestFirst() throws Exception {
        MyActivity activity = launch().get();
        View stopwatch = page(activity, 0);
        click(stopwatch, R.id.fabStartPause);
        pass(1000);
        click(stopwatch, R.id.fabLap);
        pass(2000);
        click(stopwatch, R.id.fabLap);
        assertEquals("Lap 2", text(stopwatch, R.id.tvLap));
        assertTrue(text(stopwatch, R.id.tvLapTime).startsWith("00:00:02."));

        // The adapter behind page 1's list holds one map per lap, with the newest lap at index 0.
        Adapter laps = ((ListView) page(activity, 1).findViewById(R.id.lvList)).getAdapter();
        assertEquals(2, laps.getCount());
        Map newest = (Map) laps.getItem(0);
        assertEquals("2", newest.get("lap"));
        assertTrue(((String) newest.get("elapsed_time")).startsWith("00:00:03."));
        assertTrue(((String) newest.get("lap_time")).startsWith("00:00:02."));
        assertEquals("1", ((Map) laps.getItem(1)).get("lap"));
        assertTrue(text(page(activity, 1), R.id.tvMeanLapTime).startsWith("00:00:01."));

        // Reset also clears the lap list, the lap counter and the mean lap time.
        click(stopwatch, R.id.fabReset);
        assertEquals(0, laps.getCount());
        assertEquals("Lap 0", text(stopwatch, R.id.tvLap));
        assertEquals("00:00:00.000", text(page(activity, 1), R.id.tvMeanLapTime));
    }

    /**
     * The state that must survive a destroyed activity is the running stopwatch with one lap, the
     * running 60 s countdown, and the current page 2.
     */
    @Test
    public void aNewActivityRestoresTheTimersLapsAndPage() throws Exception {
        ActivityController<MyActivity> first = launch();
        click(page(first.get(), 0), R.id.fabStartPause);
        pass(1000);
        click(page(first.get(), 0), R.id.fabLap);
        first.get().onSetTime(60000);
        click(page(first.get(), 2), R.id.fabStartPause);
        first.get().mViewPager.setCurrentItem(2);
        pass(1000);
        // The stopwatch seconds are recorded just before the first activity is destroyed, so the
        // later check measures time that passed with no activity alive.
        int stopwatchSeconds = seconds(page(first.get(), 0));
        first.pause().stop().destroy();
        sync();

        MyActivity activity = launch().get();
        pass(2000);
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals("Countdown", activity.getTitle().toString());
        // After 2000 ms in the new activity, a stopwatch that kept running must read at least 2 s
        // more than the recorded value.
        assertTrue(seconds(page(activity, 0)) >= stopwatchSeconds + 2);
        assertEquals(R.drawable.ic_pause, icon(page(activity, 0)));
        assertEquals("Lap 1", text(page(activity, 0), R.id.tvLap));
        assertEquals(1, ((ListView) page(activity, 1).findViewById(R.id.lvList)).getAdapter().getCount());
        // The countdown started at 60 s and ran for at least 1 s plus 2 s, so at most 57 s remain.
        assertTrue(seconds(page(activity, 2)) <= 57);
        assertEquals(R.drawable.ic_pause, icon(page(activity, 2)));
    }

    @Test
    public void countdownRunsPausesResumesResetsAndStopsAtZero() throws Exception {
        MyActivity activity = launch().get();
        View countdown = page(activity, 2);
        activity.onSetTime(10000);
        click(countdown, R.id.fabStartPause);
        pass(3000);
        int remaining = seconds(countdown);
        // Starting from 10 s, 3000 ms of pass plus the time that animations also move the clock
        // leaves 5 or 6 whole seconds.
        assertTrue(remaining >= 5 && remaining <= 6);
        // While the countdown runs, tvLapTime shows the end time as "Today at ...". Once it is
        // paused, the end time is unknown.
        assertTrue(text(countdown, R.id.tvLapTime).startsWith("Today at "));

        click(countdown, R.id.fabStartPause);
        String paused = time(countdown);
        assertEquals("Unknown", text(countdown, R.id.tvLapTime));
        pass(2000);
        assertEquals(paused, time(countdown));

        click(countdown, R.id.fabStartPause);
        pass(1000);
        assertTrue(seconds(countdown) < remaining);
        assertTrue(text(countdown, R.id.tvLapTime).startsWith("Today at "));

        // Reset restores the set 10 s, not zero.
        click(countdown, R.id.fabReset);
        assertEquals("00:00:10.000", time(countdown));
        assertEquals("Unknown", text(countdown, R.id.tvLapTime));

        // Running 11 s on a 10 s countdown passes zero. The countdown then shows the set time
        // again with the play icon, so it stopped and reset itself.
        click(countdown, R.id.fabStartPause);
        pass(11000);
        assertEquals("00:00:10.000", time(countdown));
        assertEquals(R.drawable.ic_play, icon(countdown));
    }

    @Test
    public void aCountdownThatRunsOutAfterTheActivityWasLeftAlarmsAndAlarmsAgainForTheNext() throws Exception {
        // Vibration is switched on before launch so that the alarm can be checked for a vibration
        // pattern.
        settings().putBoolean("timer_alarm_vibration", true).commit();
        ActivityController<MyActivity> controller = launch();
        ShadowSoundPool sounds = sounds();
        View countdown = page(controller.get(), 2);
        controller.get().onSetTime(5000);
        click(countdown, R.id.fabStartPause);
        // Pausing and stopping the activity leaves the countdown to run out with no visible
        // activity.
        controller.pause().stop();
        sync();

        // 5200 ms carries the 5000 ms countdown past zero.
        pass(5200);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The condition is waited for instead of checked at once.
        await(() -> notifications.size() == 1);
        assertEquals("Time is up!", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
        assertTrue(sounds.wasResourcePlayed(R.raw.alarm_beep2));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length > 0);
        pass(500);
        await(() -> running.isEmpty());
        // The default true makes a missing "is_started" key fail the check, so the key must be
        // stored as false.
        assertFalse(app.getSharedPreferences("countdown", 0).getBoolean("is_started", true));

        // Bringing the activity back shows the countdown reset to 5 s and stopped. A second 5 s
        // run must then play the alarm a second time.
        controller.restart().resume();
        sync();
        assertEquals("00:00:05.000", time(countdown));
        assertEquals(R.drawable.ic_play, icon(countdown));
        click(countdown, R.id.fabStartPause);
        pass(6000);
        await(() -> sounds.getResourcePlaybacks(R.raw.alarm_beep2).size() == 2);
    }

    /**
     * With the pistol setting on, one start click must play both the handgun and the single beep
     * and vibrate for 20 ms. The tick sound follows within 1200 ms.
     */
    @Test
    public void timersTickClickVibrateAndFireTheStartingPistol() throws Exception {
        settings().putBoolean("starting_pistol_checkbox", true).commit();
        MyActivity activity = launch().get();
        ShadowSoundPool sounds = sounds();
        click(page(activity, 0), R.id.fabStartPause);
        assertTrue(sounds.wasResourcePlayed(R.raw.handgun));
        assertTrue(sounds.wasResourcePlayed(R.raw.single_beep));
        assertEquals(20, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        pass(1200);
        assertTrue(sounds.wasResourcePlayed(R.raw.tick));
    }

    /**
     * On the stopwatch page, volume up starts and volume down takes a lap. On page 2, the same
     * volume up key starts the countdown.
     */
    @Test
    public void volumeKeysDriveTheStopwatchAndTheCountdown() throws Exception {
        MyActivity activity = launch().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        pass(1000);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("Lap 1", text(page(activity, 0), R.id.tvLap));

        activity.onSetTime(10000);
        activity.mViewPager.setCurrentItem(2);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        pass(1000);
        assertTrue(seconds(page(activity, 2)) < 10);
    }

    @Test
    public void volumeKeysKeepTheirUseWhenTheSettingIsOff() throws Exception {
        // With the setting off, onKeyDown returns false, so the key keeps its system use and the
        // stopwatch never starts.
        settings().putBoolean("use_volume_buttons_checkbox", false).commit();
        MyActivity activity = launch().get();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        sync();
        assertEquals(R.drawable.ic_play, icon(page(activity, 0)));
    }
}
