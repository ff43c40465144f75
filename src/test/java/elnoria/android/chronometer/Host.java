package elnoria.android.chronometer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests. It plays the host's part for the timer services as Android would:
 * each service that the app starts is created, each that it stops or that stops itself is
 * destroyed, and every bind reaches the instance that runs at the time.
 */
@RunWith(RobolectricTestRunner.class)
abstract class Host {

    static final Map<Class<?>, AbstractService> running = new HashMap<>();

    Application app;

    @Before
    public void serve() {
        app = RuntimeEnvironment.getApplication();
        TickRate.setTickRate(11);
        for (final Class<? extends AbstractService> type : Arrays.asList(MyStopwatchService.class, MyCountdownService.class)) {
            Intent intent = new Intent(app, type);
            Messenger forward = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    try {
                        host();
                        if (running.containsKey(type)) {
                            new Messenger(running.get(type).onBind(null)).send(Message.obtain(message));
                        }
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            });
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), forward.getBinder());
        }
    }

    @After
    public void endAll() {
        for (Class<?> type : new ArrayList<>(running.keySet())) {
            running.remove(type).onDestroy();
        }
    }

    /** Ends each service that the app stopped, and creates each that it started. */
    void host() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            AbstractService service = running.remove(Class.forName(intent.getComponent().getClassName()));
            if (service != null) {
                service.onDestroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends AbstractService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(AbstractService.class);
            if (!running.containsKey(type)) {
                running.put(type, Robolectric.buildService(type, intent).get());
                running.get(type).onCreate();
            }
        }
    }

    /**
     * Does the host's part and runs the main looper. A service that stopped itself ends after the
     * app has taken the messages that it sent before.
     */
    void sync() throws Exception {
        host();
        idle();
        for (Class<?> type : new ArrayList<>(running.keySet())) {
            if (shadowOf(running.get(type)).isStoppedBySelf()) {
                running.remove(type).onDestroy();
            }
        }
        host();
        idle();
    }

    /** Lets the given time pass, and the services' ticks of that time reach the app. */
    void pass(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(150);
        sync();
    }

    /** Waits, as the app's services tick in real time, until the condition holds. */
    void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            sync();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ActivityController<MyActivity> launch() throws Exception {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        sync();
        return controller;
    }

    void click(View page, int id) throws Exception {
        page.findViewById(id).performClick();
        sync();
    }

    /** The view of page 0 (stopwatch), 1 (laps) or 2 (countdown). */
    static View page(MyActivity activity, int index) {
        return fragment(activity, index).getView();
    }

    /** Opens the countdown page's keypad and gives its view. */
    View keypad(MyActivity activity) throws Exception {
        activity.mViewPager.setCurrentItem(2);
        sync();
        shadowOf(activity).clickMenuItem(R.id.action_set_timer);
        sync();
        return activity.getFragmentManager().findFragmentByTag("fragment_edit_name").getView();
    }

    static Fragment fragment(MyActivity activity, int index) {
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The whole digital time that a page shows. */
    static String time(View page) {
        return text(page, R.id.tvTime) + text(page, R.id.tvMillis);
    }

    /** The whole seconds that a page's time shows. */
    static int seconds(View page) {
        String[] time = text(page, R.id.tvTime).split(":");
        return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
    }

    static int icon(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.fabStartPause)).getDrawable()).getCreatedFromResId();
    }

    static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** The sound pool's shadow, with every sound loaded. */
    static ShadowSoundPool sounds() {
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Audio.class, "soundPool"));
        pool.notifyResourceLoaded(R.raw.tick, true);
        return pool;
    }
}
