package elnoria.android.chronometer;

/**
 * A separate subclass gives the stopwatch its own service, keeping MyService behaviour unchanged.
 */
public class MyStopwatchService extends MyService
{

}
