/*
 * Holds one shared tick value, 11 at start, behind a static getter and setter; instantiation is
 * blocked.
 */
package elnoria.android.chronometer;

public final class TickRate {

    private static long tickRate = 11;

    private TickRate() {
        // avoid class instantiation
    }

    public static final long getTickRate(){
        return tickRate;
    }

    public static final void setTickRate(long tickRate) {
        TickRate.tickRate = tickRate;
    }
}
