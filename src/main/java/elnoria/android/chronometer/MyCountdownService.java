/*
 * Declares a countdown service that inherits all of its timer and alarm behavior from MyService.
 */
package elnoria.android.chronometer;

public class MyCountdownService extends MyService
{

}
