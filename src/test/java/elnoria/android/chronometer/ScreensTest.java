/*
 * Each test launches MyActivity through Host, which creates and ends the timer services. It then
 * works the menus, clicks and pages, and checks what the user would see or the intents,
 * preferences and logs that result. When a test needs a starting state, preferences are written
 * before launch. Intents that the app starts are read back in order from the application's shadow,
 * and dialogs from ShadowDialog.
 */
package elnoria.android.chronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The screens' jobs: launch and pages, sharing laps, the keypad, settings, themes, the free
 * build's extras and the lap rows' font, each driven as a user drives it.
 */
public class ScreensTest extends Host {

    @Test
    public void launchesInTheSavedThemeAndPageAndTheTitleFollowsTheSwipe() throws Exception {
        // Theme index 3 is the fourth theme and page 2 is the countdown page; both are read from
        // the default preferences at launch.
        settings().putInt("theme", 3).putInt("page", 2).commit();
        ActivityController<MyActivity> controller = launch();
        MyActivity activity = controller.get();
        assertEquals(R.style.AppTheme4, activity.getThemeId());
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals("Countdown", activity.getTitle().toString());
        // The keep-screen-on switch is on by default, so the window flag is set without any saved
        // setting.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Swiping to page 1 retitles the activity at once, without a sync.
        activity.mViewPager.setCurrentItem(1);
        assertEquals("Laps", activity.getTitle().toString());

        settings().putBoolean("keep_screen_on_checkbox", false).commit();
        // The switch is read again on resume, so pausing and resuming clears the flag.
        controller.pause().resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void theLapsPageSharesTheLapReport() throws Exception {
        // Lap data holds tab-ended lap durations, here 1000 and 2500 ms.
        app.getSharedPreferences("times", 0).edit().putString("lap_data", "1000\t2500\t").commit();
        MyActivity activity = launch().get();
        activity.mViewPager.setCurrentItem(1);
        sync();
        shadowOf(activity).clickMenuItem(R.id.action_save);

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Only the start of the subject is fixed; the rest of it varies.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("My times "));
        // Columns are left-aligned to widths 7, 15 and 15, and rows run newest first. Elapsed time
        // is the running sum, so lap 2 shows 1000 + 2500 = 3500 ms. After a CRLF comes the mean,
        // 3500 / 2 = 1750 ms.
        assertEquals(String.format("%-7s %-15s %-15s%n", "Lap", "Elapsed time", "Lap time")
                + String.format("%-7s %-15s %-15s%n", "2", "00:00:03.500", "00:00:02.500")
                + String.format("%-7s %-15s %-15s%n", "1", "00:00:01.000", "00:00:01.000")
                + "\r\nMean lap: 00:00:01.750", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theKeypadSetsTheCountdown() throws Exception {
        MyActivity activity = launch().get();
        View view = keypad(activity);
        // Keys 1, 3 and 0 fill from the right; back removes the 0 and a second 0 restores it, so
        // 130 reads as 1 min 30 s.
        for (int key : new int[] {R.id.btn1, R.id.btn3, R.id.btn0, R.id.ibBack, R.id.btn0}) {
            click(view, key);
        }
        assertEquals("000130", text(view, R.id.tvHours1) + text(view, R.id.tvHours2) + text(view, R.id.tvMinutes1)
                + text(view, R.id.tvMinutes2) + text(view, R.id.tvSeconds1) + text(view, R.id.tvSeconds2));
        click(view, R.id.ibSetTime);
        assertEquals("00:01:30.000", time(page(activity, 2)));
        // Setting the time also closes the keypad dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    @Test
    public void settingsShowEachSwitchWithItsDefaultAndTheThemeEntry() throws Exception {
        MyActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // With nothing saved yet, each switch shows its default: these seven are on and the two in
        // the next loop are off.
        String[] on = {"keep_screen_on_checkbox", "use_volume_buttons_checkbox", "tick_sound_checkbox",
                "action_feedback_sound_checkbox", "action_feedback_vibration_checkbox", "timer_alarm_sound",
                "timer_alarm_notification"};
        for (String key : on) {
            assertTrue(key, ((SwitchPreference) settings.findPreference(key)).isChecked());
        }
        for (String key : new String[] {"starting_pistol_checkbox", "timer_alarm_vibration"}) {
            assertFalse(key, ((SwitchPreference) settings.findPreference(key)).isChecked());
        }
        // The theme entry is the screen's first preference and opens ThemeActivity.
        Preference theme = settings.getPreferenceScreen().getPreference(0);
        assertEquals(ThemeActivity.class.getName(), theme.getIntent().getComponent().getClassName());
    }

    @Test
    public void theThemeChooserPagesSavesAndReopensMyActivityInTheChosenTheme() throws Exception {
        ActivityController<MyActivity> first = launch();
        ThemeActivity chooser = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        View previous = chooser.findViewById(R.id.btnPrevious);
        View next = chooser.findViewById(R.id.btnNext);
        // On the first of the ten pages the previous button is hidden; nine forward clicks reach
        // the last page, where next hides instead.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        for (int i = 0; i < 9; i++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());

        chooser.findViewById(R.id.fab).performClick();
        // The current page index, 9, is saved as the theme; the chooser then finishes and starts
        // MyActivity, which comes up in AppTheme10.
        assertEquals(9, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("theme", 0));
        assertTrue(chooser.isFinishing());
        assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.style.AppTheme10, launch().get().getThemeId());

        // The activity that was already open notices the changed theme on resume, finishes and
        // starts MyActivity again.
        first.pause().resume();
        assertTrue(first.get().isFinishing());
        assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getProOpensThePaidPackagesStorePageOrItsWebPage() throws Exception {
        MyActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_get_pro);
        // Activities are not checked yet, so the store link counts as started.
        assertEquals(Uri.parse("market://details?id=elnoria.android.chronometer.paid"), shadowOf(app).getNextStartedActivity().getData());

        // Only the web link gets a resolving activity. Once activities are checked, starting the
        // store link fails and the app falls back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=elnoria.android.chronometer.paid"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_get_pro);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void theRatePromptComesFromTheFifthLaunchAndRatingEndsIt() throws Exception {
        // The first four launches show no prompt; the launch count persists in preferences across
        // launches.
        for (int i = 0; i < 4; i++) {
            launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Button 0 rates: it opens the free build's store page and dismisses the dialog.
        buttons(dialog).getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=elnoria.android.chronometer.free"), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());

        // The dialog record is cleared so the check below sees only what a later launch brings,
        // which is no prompt.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackAndNoThanksEndThePromptsToo() throws Exception {
        for (int button : new int[] {1, 2}) {
            // Each round resets the prompt's preferences with four launches counted, so the next
            // launch is the fifth and shows the prompt.
            app.getSharedPreferences("apprater", 0).edit().clear().putLong("launch_count", 4).commit();
            launch();
            // Button 1 is feedback and button 2 is no thanks; either one sets the never-again
            // flag.
            buttons(ShadowDialog.getLatestDialog()).getChildAt(button).performClick();
            assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        }
        // The first activity started is the feedback button's mail intent, addressed through a
        // mailto link.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void thePlusOneButtonShowsInTheFreeBuildAndHidesOnceClicked() throws Exception {
        ActivityController<MyActivity> first = launch();
        View button = page(first.get(), 0).findViewById(R.id.plus_one_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The click hides the button and opens the free build's store page for a result.
        click(page(first.get(), 0), R.id.plus_one_button);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=elnoria.android.chronometer.free"),
                shadowOf(app).getNextStartedActivityForResult().intent.getData());
        // Destroying this instance and launching again shows that the hidden state outlives one
        // activity.
        first.pause().stop().destroy();

        MyActivity activity = launch().get();
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.plus_one_button).getVisibility());
    }

    @Test
    public void theBannerAsksForAnAdAndTheTrackerRecordsTheScreenAndTheActivity() throws Exception {
        launch().pause().stop();
        // The ad view and the analytics tracker are checked only through what they log; the ad
        // view's first entry must be its load request.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.startsWith("loadAd"));
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            log += item.msg + "\n";
        }
        // The tracker records one screen view at launch, then the activity's start and stop, in
        // that order.
        assertEquals("hit elnoria.android.chronometer.MyActivity {type=screenview}\n"
                + "start elnoria.android.chronometer.MyActivity\n"
                + "stop elnoria.android.chronometer.MyActivity\n", log);
    }

    @Test
    public void theLapRowsTakeTheirFontFromTheLayout() throws Exception {
        app.getSharedPreferences("times", 0).edit().putString("lap_data", "1000\t").commit();
        MyActivity activity = launch().get();
        ListView list = page(activity, 1).findViewById(R.id.lvList);
        // The row is built straight from the adapter, without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        // Weight 700 is bold and 400 is normal, so the lap number is bold and the lap time plain,
        // as the row layout sets them.
        assertEquals(700, ((TextView) row.findViewById(R.id.tvLap)).getTypeface().getWeight());
        assertEquals(400, ((TextView) row.findViewById(R.id.tvLapTime)).getTypeface().getWeight());
    }

    /**
     * Reaches the prompt's button row: the content view's first child, then that child's second
     * child. These indexes follow the prompt's layout, and the buttons are picked from the row by
     * position.
     */
    private static ViewGroup buttons(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }
}
