package elnoria.android.chronometer;

import android.content.Context;
import android.os.Vibrator;

/**
 * Utility class for helping with the vibration.
 */
public class Vibration {
    /**
     * Holds the vibrator
     */
    private static Vibrator vibrator;

    /**
     * vibrateOnce sets this and nothing here clears it, so later vibrateOnce calls do nothing
     * until plays is reset.
     */
    static boolean plays = false;

    /**
     * Holds the vibration pattern
     */
    private static long[] vibrator_pattern = {
            0,200, 500,200, 500,200, 500,200, 500,200, 500,200, 500,200, 500,200
    };

    /**
     * Represents different kinds of vibration patterns
     */
    public enum VibrationType{ SHORT, LONG, PATTERN };

    /**
     * Initializes the vibrator
     * @param context Activity context
     */
    public static void initialize(Context context){
        // Must run before vibrate, which uses this static field.
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
    }

    /**
     * Fires a vibration if not already fired
     * @param type the vibration type
     */
    public static void vibrateOnce(VibrationType type){
        if(!plays) {
            vibrate(type);
            plays = true;
        }
    }

    /**
     * Fires a vibration
     * @param type the vibration type
     */
    public static void vibrate(VibrationType type){
            switch(type) {
                case SHORT:
                    vibrator.vibrate(20);
                    break;
                case LONG:
                    vibrator.vibrate(500);
                    break;
                case PATTERN:
                    // The pattern alternates wait and on times in ms, starting with no wait: eight
                    // 200 ms pulses 500 ms apart, about 5.1 s in all. -1 plays it once.
                    vibrator.vibrate(vibrator_pattern, -1);
                    break;
            }
    }

    /**
     * Gets and returns the vibrator
     * @return The vibrator
     */
    public static Vibrator getVibrator(){
        return vibrator;
    }

}
