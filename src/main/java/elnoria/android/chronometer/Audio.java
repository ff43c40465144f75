/*
 * Static sound player built on one SoundPool on the music stream. initialize must run before any
 * play call, because it creates the pool, reads the volume and starts loading the four samples.
 * The plays flag is shared by all methods: playOnce and playLoop set it and record their stream,
 * pause and stop clear it, and while it is set every play method stays silent.
 */
package elnoria.android.chronometer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public final class Audio {

    static int counter;

    static int soundTick ;
    static int soundAction;
    static int soundAlarm;
    static int soundShot;
    // The stream that playOnce or playLoop started, which pause and stop act on.
    static int stream;

    private static SoundPool soundPool;

    /**
     * volume is the music stream's current level divided by its maximum, read once in initialize;
     * a level of 9 out of 15 gives 0.6.
     */
    static float actVolume, maxVolume, volume;

    static boolean plays, loaded;

    static Context context;
    static AudioManager audioManager;

    public enum SoundType {
        TICK,
        ACTION,
        ALARM,
        SHOT
    }

    public static void initialize(Context c) {
        context = c;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = actVolume / maxVolume;
        counter = 0;
        // Allows as many simultaneous streams as there are SoundType values, which is four.
        soundPool = new SoundPool(SoundType.values().length, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set on the first completion callback for any sample, whatever its status, so the
                // other samples may still be loading.
                loaded = true;
            }
        });
        soundTick = soundPool.load(context, R.raw.tick, 1); // in 1st param of play method 0 disables the sound
        soundAction = soundPool.load(context, R.raw.single_beep, 1);
        soundAlarm = soundPool.load(context, R.raw.alarm_beep2, 1);
        soundShot = soundPool.load(context, R.raw.handgun, 1);

    }
    public static void play(SoundType sound) {
        int s = getSoundID(sound);
        if (loaded && !plays) {
            soundPool.play(s, volume, volume, 1, 0, 1f);
            counter++;
        }
    }

    private static int getSoundID(SoundType sound) {
        // Stays 0 if no case matches.
        int id = 0;
        switch (sound) {
            case TICK:
                id = soundTick;
                break;
            case SHOT:
                id = soundShot;
                break;
            case ACTION:
                id = soundAction;
                break;
            case ALARM:
                id = soundAlarm;
                break;
        }
        return id;
    }

    public static void playOnce(SoundType sound) {
        int s = getSoundID(sound);

        if (loaded && !plays) {
            // The sound ID is passed as the priority argument. plays stays set after the sound
            // ends, until pause or stop clears it.
            stream = soundPool.play(s, volume, volume, s, 0, 1f);
            counter++;
            plays = true;
        }
    }

    public static void playLoop(SoundType sound) {
        int s = getSoundID(sound);
        if (loaded && !plays) {
            // A loop count of -1 repeats the sound until stop or pause.
            stream = soundPool.play(s, volume, volume, 1, -1, 1f);
            counter++;
            plays = true;
        }
    }

    /**
     * The sound argument is not used; pause and stop act on the stream saved by the last playOnce
     * or playLoop.
     */
    public static void pause(SoundType sound) {
        if (plays) {
            soundPool.pause(stream);
            plays = false;
        }
    }

    public static void stop(SoundType sound) {
        if (plays) {
            soundPool.stop(stream);
            plays = false;
        }
    }
}
