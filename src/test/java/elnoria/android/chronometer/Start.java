package elnoria.android.chronometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts MyActivity as a user would and prints its screen: the title, then the stopwatch before
 * and after it has run for a second and a half. This class plays the host's part for the
 * stopwatch's service.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyStopwatchService.class);
        MyStopwatchService service = Robolectric.buildService(MyStopwatchService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MyStopwatchService.class), service.onBind(intent));

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        print(activity);
        activity.findViewById(R.id.fabStartPause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        service.onDestroy();
    }

    private static void print(MyActivity activity) {
        System.out.println(activity.getTitle() + "  "
                + ((TextView) activity.findViewById(R.id.tvTime)).getText()
                + ((TextView) activity.findViewById(R.id.tvMillis)).getText() + "  "
                + ((TextView) activity.findViewById(R.id.tvLap)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tvLapTime)).getText());
    }
}
