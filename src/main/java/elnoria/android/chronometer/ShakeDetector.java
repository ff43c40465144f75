package elnoria.android.chronometer;

/**
 * StopwatchFragment only declares a field of this type; nothing creates or calls one.
 */
public class ShakeDetector {
}
