/*
 * Most tests launch MyActivity through Host and drive it with clicks, each followed by a sync. The
 * last test builds the countdown service by hand and feeds it messages directly. It also registers
 * the service in Host's running map, so endAll destroys it after the test.
 */
package elnoria.android.chronometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The rules that the jobs rest on: time strings, themes, the keypad, laps and their report, the
 * finish label and the countdown service's alarm.
 */
public class RulesTest extends Host {

    @Test
    public void timeStringsPadEachPartAndLetHoursGrow() {
        // 3723456 ms is 1 h, 2 min, 3 s and 456 ms; each part is zero-padded, and the millis are
        // kept in a separate string.
        assertArrayEquals(new String[] {"01:02:03", ".456"}, Chronometer.getTimeString(3723456));
        // 5 and 50 ms check that the millis pad on the left to three digits, giving .005 and .050
        // rather than .5.
        assertArrayEquals(new String[] {"00:00:00", ".005"}, Chronometer.getTimeString(5));
        assertArrayEquals(new String[] {"00:00:00", ".050"}, Chronometer.getTimeString(50));
        // 360000000 ms is 100 hours, so the hours field widens past two digits instead of
        // wrapping.
        assertArrayEquals(new String[] {"100:00:00", ".000"}, Chronometer.getTimeString(360000000));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved to one with a half-hour offset, so the check passes only if
        // formatTime's text does not shift with the local zone; the old zone is put back
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("01:02:03.045", Chronometer.formatTime(new Timestamp(3723045)));
        TimeZone.setDefault(zone);
    }

    @Test
    public void themeIndexesMapOntoTheTenThemesAndOthersOntoTheFirst() {
        int[] themes = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4, R.style.AppTheme5,
                R.style.AppTheme6, R.style.AppTheme7, R.style.AppTheme8, R.style.AppTheme9, R.style.AppTheme10};
        // Indexes 0 to 9 map in order onto AppTheme1 to AppTheme10.
        for (int i = 0; i < themes.length; i++) {
            ThemeManager.setTheme(app, i);
            assertEquals(themes[i], ThemeManager.getTheme(app));
        }
        // An index past the last theme falls back to the first one.
        ThemeManager.setTheme(app, 10);
        assertEquals(R.style.AppTheme1, ThemeManager.getTheme(app));
    }

    @Test
    public void theKeypadTakesSixDigitsBackOnAnEmptyEntryAndCapsAt99Hours() throws Exception {
        MyActivity activity = launch().get();
        View keypad = keypad(activity);
        // Back on an empty entry must do nothing rather than fail.
        click(keypad, R.id.ibBack);
        // Seven digits are keyed; the seventh is dropped because the entry holds only six.
        for (int key : new int[] {R.id.btn9, R.id.btn9, R.id.btn9, R.id.btn9, R.id.btn9, R.id.btn9, R.id.btn1}) {
            click(keypad, key);
        }
        assertEquals("999999", text(keypad, R.id.tvHours1) + text(keypad, R.id.tvHours2) + text(keypad, R.id.tvMinutes1)
                + text(keypad, R.id.tvMinutes2) + text(keypad, R.id.tvSeconds1) + text(keypad, R.id.tvSeconds2));
        // The entry 99:99:99 sets 99:59:59.000, so minutes and seconds over 59 are held at 59
        // instead of carrying into more hours.
        click(keypad, R.id.ibSetTime);
        assertEquals("99:59:59.000", time(page(activity, 2)));
    }

    @Test
    public void lapTimesAreTheDifferencesAndTheMeanTruncates() throws Exception {
        MyActivity activity = launch().get();
        TimesFragment laps = (TimesFragment) fragment(activity, 1);
        // Elapsed times 1000 and 3001 give lap times of 1000 and 2001 ms; adapter row 0 holds the
        // newest lap.
        laps.addLap(1000);
        laps.addLap(3001);
        assertEquals("00:00:02.001", ((java.util.Map) laps.adapter.getItem(0)).get("lap_time"));
        // The mean is 3001 / 2 = 1500.5 ms, shown as 00:00:01.500, so the fraction of a
        // millisecond is dropped.
        assertEquals("00:00:01.500", text(page(activity, 1), R.id.tvMeanLapTime));
    }

    @Test
    public void withNoLapsTheReportIsEmpty() throws Exception {
        MyActivity activity = launch().get();
        activity.mViewPager.setCurrentItem(1);
        sync();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // With no laps saved, the share intent still goes out, carrying an empty text.
        assertEquals("", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFinishLabelReadsTomorrowOrTheDate() throws Exception {
        MyActivity activity = launch().get();
        View countdown = page(activity, 2);
        // A countdown of 24 hours ends on the next day, so the label names the end as tomorrow.
        activity.onSetTime(24 * 3600000L);
        click(countdown, R.id.fabStartPause);
        assertTrue(text(countdown, R.id.tvLapTime).startsWith("Tomorrow at "));

        click(countdown, R.id.fabReset);
        // A countdown of 72 hours ends three days out, so the label starts with the month name
        // from resources and the day of the month.
        activity.onSetTime(72 * 3600000L);
        click(countdown, R.id.fabStartPause);
        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.DATE, 3);
        String month = app.getResources().getStringArray(R.array.month_names)[finish.get(Calendar.MONTH)];
        assertTrue(text(countdown, R.id.tvLapTime).startsWith(month + " " + finish.get(Calendar.DAY_OF_MONTH)));

        Countdown timer = field(fragment(activity, 2), "countdown");
        // Days 1, 2, 3 and 11 must take st, nd, rd and th, with 11 not taking st; the private
        // getTextDate is reached by reflection.
        String[] dates = {"1/1/2027", "1/2/2027", "1/3/2027", "1/11/2027"};
        String[] texts = {"January 1st 2027", "January 2nd 2027", "January 3rd 2027", "January 11th 2027"};
        for (int i = 0; i < dates.length; i++) {
            assertEquals(texts[i], ReflectionHelpers.callInstanceMethod(timer, "getTextDate", ClassParameter.from(String.class, dates[i])));
        }
    }

    @Test
    public void theCountdownServiceAlarmsOnceAndStopsItselfHalfASecondPastZero() throws Exception {
        Audio.initialize(app);
        Vibration.initialize(app);
        ShadowSoundPool sounds = sounds();
        // These flags mark a started and resumed countdown; the test later checks that the service
        // clears both when it stops.
        app.getSharedPreferences("countdown", 0).edit().putBoolean("is_started", true).putBoolean("is_resumed", true).commit();
        MyCountdownService service = Robolectric.buildService(MyCountdownService.class).create().get();
        running.put(MyCountdownService.class, service);
        Messenger messenger = new Messenger(service.onBind(null));
        // The counter message carries, as its first argument, a clock time 100 ms in the past.
        messenger.send(Message.obtain(null, MyService.MSG_COUNTER, (int) (ShadowSystem.currentTimeMillis() - 100), 0));
        messenger.send(Message.obtain(null, MyService.MSG_INCREMENT, -1, 0));
        idle();

        // Polls every 50 ms, up to 100 rounds, until the alarm sound has played.
        await(() -> sounds.wasResourcePlayed(R.raw.alarm_beep2));
        Thread.sleep(100);
        // Right after the alarm the service must still be running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Moving the clock 500 ms on crosses the half-second mark past zero, after which the
        // service may stop itself.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        await(() -> shadowOf(service).isStoppedBySelf());
        Thread.sleep(100);
        // The alarm played exactly once, even though the service kept ticking between the alarm
        // and its stop.
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.alarm_beep2).size());
        // The reads default to true, so a missing key fails the check just as a key left set
        // would.
        assertFalse(app.getSharedPreferences("countdown", 0).getBoolean("is_started", true));
        assertFalse(app.getSharedPreferences("countdown", 0).getBoolean("is_resumed", true));
    }
}
