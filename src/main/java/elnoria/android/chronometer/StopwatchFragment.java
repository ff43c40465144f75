/*
 * Drives the stopwatch screen. It builds a Stopwatch over the inflated view and routes button taps
 * and volume keys to start, pause, resume, lap and reset. Laps and resets are reported to the host
 * activity through OnFragmentInteractionListener. Session state lives in the Stopwatch while the
 * view exists; it is saved to the "stopwatch" preferences file on pause and read back on resume,
 * so a running or paused session survives the fragment being rebuilt. init must run before
 * onResume, onClick or a key call, since it creates the Stopwatch and loads the settings. Unpaid
 * builds also get a get-pro menu entry and a +1 button.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.plus.PlusOneButton;

import java.util.regex.Pattern;

public class StopwatchFragment
        extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String LOGTAG = "StopwatchFragment";

    /**
     * Once true, the +1 button stays hidden. It is persisted under "plus_one_clicked" and forced
     * true for paid builds.
     */
    private boolean plusOneClicked = false;
    private static final int REQUEST_CODE = 0;
    private static String APPURL;

    private String mParam1;
    private String mParam2;

    private Stopwatch stopwatch;
    private FloatingActionButton fabStartPause;
    private FloatingActionButton fabLap;
    private FloatingActionButton fabReset;
    LinearLayout lLapTimes;
    /**
     * Default shared preferences, assigned in getPreferences and read by onClick for the vibration
     * toggle, so it is null until init has run.
     */
    SharedPreferences settings;
    /**
     * Store id of the paid variant, derived in onCreate. It is static, so every instance shares
     * it.
     */
    public static String PRO_PACKAGE_NAME;

    private PlusOneButton mPlusOneButton;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    private View view;
    private OnFragmentInteractionListener mListener;

    public StopwatchFragment() {
    }

    /**
     * Packs both strings into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static StopwatchFragment newInstance(String param1, String param2) {
        StopwatchFragment fragment = new StopwatchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swaps every "free" in this package name for "paid", e.g. a.b.free becomes a.b.paid.
        PRO_PACKAGE_NAME = getActivity().getApplicationContext().getPackageName()
                .replace("free", "paid");

        // Only unpaid builds enable the options menu, so the get-pro entry never shows in a paid
        // build. The cast requires the host to be MyActivity.
        if( !((MyActivity) getActivity()).isPaid() )
            setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_stopwatch, container, false);
        init(v);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id .action_get_pro:
                try {
                    // Tries the store app through the market scheme first; if no app handles that
                    // URI, it opens the web page for the same package instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" +
                                    PRO_PACKAGE_NAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    PRO_PACKAGE_NAME)));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.get_pro, menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener. A failed cast is rethrown with a message
            // naming the activity, so the mistake shows up at attach time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onClick and addLap call mListener without a null check, so they must not run after
        // detach.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the value 11 that onPause replaced with 1000, then reloads the saved session
        // and settings.
        stopwatch.changeTicksRate(11);
        getPreferences();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopwatch.changeTicksRate(1000);
        // Saves the session each time the fragment leaves the foreground, so getPreferences can
        // rebuild it on the next resume or view creation.
        setPreferences();
    }

    @Override
    public void onDestroy(){
        try {
            // Any failure while unbinding is logged and swallowed, so super.onDestroy still runs.
            stopwatch.unbindService();
        }
        catch (Throwable t) {
            Log.e(LOGTAG, "Failed to unbind from the service", t);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Vibration defaults to on when the setting has never been saved.
        if(settings.getBoolean("action_feedback_vibration_checkbox", true))
            Vibration.vibrate(Vibration.VibrationType.SHORT);
        playClickButtonSound();

        switch (view.getId()){
            case R.id.fabStartPause:
                // The first tap starts the stopwatch and plays the pistol shot if that option is
                // on; later taps flip between pause and resume.
                if (!stopwatch.isStarted()) {
                    stopwatch.start();
                    if(stopwatch.isStartingPistol())
                        Audio.play(Audio.SoundType.SHOT);
                } else {
                    if (stopwatch.isResumed())
                        stopwatch.pause();
                    else
                        stopwatch.resume();
                }

                setBtnStartPauseMode();
                break;
            case R.id.fabLap:
                addLap();
                break;
            case R.id.fabReset:
                // The host is told of the reset only after the stopwatch itself is reset, and the
                // icon is then refreshed to match the new state.
                stopwatch.reset();
                mListener.onReset();
                setBtnStartPauseMode();
                break;
            default:
                break;
        }
    }

    /**
     * Volume up acts like the start/pause button and volume down like the lap button. The click
     * sound plays for every key, even ones with no case here.
     */
    public void OnKeyDown(int keyCode) {
        playClickButtonSound();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                pauseResume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                addLap();
                break;
        }
    }

    /**
     * Same start, pause and resume logic as the start/pause button, without the vibration.
     */
    private void pauseResume() {
        if (!stopwatch.isStarted()) {
            stopwatch.start();
            if(stopwatch.isStartingPistol())
                Audio.play(Audio.SoundType.SHOT);
        } else {
            if (!stopwatch.isResumed())
                stopwatch.resume();
            else
                stopwatch.pause();
        }
        setBtnStartPauseMode();
    }

    private void addLap() {
        // Laps are recorded only while running, so a press while stopped or paused does nothing.
        // The lap time is read once and passed to both the host and the stopwatch, so both get the
        // same value.
        if (stopwatch.isStarted() && stopwatch.isResumed()) {
            long elapsedLapTime = stopwatch.getLapTime();
            mListener.onAddLap(elapsedLapTime);
            stopwatch.addLap(elapsedLapTime);
        }
    }

    private void playClickButtonSound() {
        if(stopwatch.isActionFeedbackSound())
            Audio.play(Audio.SoundType.ACTION);
    }

    /**
     * Shows play when not started or paused, and pause while running.
     */
    private void setBtnStartPauseMode() {
        if (!stopwatch.isStarted()) {
            fabStartPause.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_play));
        } else if (stopwatch.isStarted() && stopwatch.isResumed()) {
            fabStartPause.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_pause));
        } else if(stopwatch.isStarted() && !stopwatch.isResumed()) {
            fabStartPause.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Must receive the freshly inflated view before anything touches stopwatch or the buttons. It
     * wires all three buttons to this fragment's onClick.
     */
    public void init(View v) {
        view = v;
        fabStartPause = (FloatingActionButton) v.findViewById(R.id.fabStartPause);
        fabStartPause.setOnClickListener(StopwatchFragment.this);
        fabLap = (FloatingActionButton) v.findViewById(R.id.fabLap);
        fabLap.setOnClickListener(StopwatchFragment.this);
        fabReset = (FloatingActionButton) v.findViewById(R.id.fabReset);
        fabReset.setOnClickListener(StopwatchFragment.this);
        lLapTimes = (LinearLayout) v.findViewById(R.id.lLapTimes);

        stopwatch = new Stopwatch(v);

        // Preferences load before the +1 button is set up, so the stored plusOneClicked decides
        // whether the button shows.
        getPreferences();
        setPlusOneButton();
    }

    private void setPlusOneButton() {
        APPURL = "https://play.google.com/store/apps/details?id=" + MyActivity.PACKAGE_NAME;

        mPlusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
        // Initialize the PlusOneButton with a URL to the page you're talking about.
        mPlusOneButton.initialize(APPURL, REQUEST_CODE);

        mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent) {
                // A null intent starts nothing. Otherwise the +1 flow launches and the button is
                // hidden from then on through plusOneClicked.
                if(intent != null) {
                    startActivityForResult(intent, REQUEST_CODE);
                    plusOneClicked = true;
                    mPlusOneButton.setVisibility(View.GONE);
                }
            }
        });

        if (((MyActivity) getActivity()).isPaid())
            plusOneClicked = true;

        if(plusOneClicked)
            mPlusOneButton.setVisibility(View.GONE);
        else
            mPlusOneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores every value setPreferences writes. When nothing was saved, the defaults describe a
     * fresh, stopped session. It also refreshes the display and the start/pause icon, and loads
     * the sound and vibration settings.
     */
    private void getPreferences(){
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "stopwatch", Context.MODE_PRIVATE);
        stopwatch.setStartTime(prefs.getLong("start_time", 0));
        stopwatch.setPauseTime(prefs.getLong("pause_time", 0));
        stopwatch.setLap(prefs.getInt("lap_number", 0));
        stopwatch.getTvLap().setText(
                prefs.getString("lap", getResources().getString(R.string.lap) + " 0"));
        stopwatch.getTvLapTime().setText(
                prefs.getString("lap_time", "00:00:00.000"));
        stopwatch.setLastElapsedLapTime(prefs.getLong("last_elapsed_lap_time", 0));
        stopwatch.setStarted(prefs.getBoolean("is_started", false));
        stopwatch.setResumed(prefs.getBoolean("is_resumed", false));
        // The display is saved as two parts joined by "-", so it is split back the same way; the
        // quoted pattern makes the split treat "-" literally. The default "00:00:00-.000" gives
        // "00:00:00" and ".000".
        stopwatch.setDigitalTimeDisplay(prefs.getString("time", "00:00:00-.000")
                .split(Pattern.quote("-")));
        plusOneClicked = prefs.getBoolean("plus_one_clicked", false);
        stopwatch.setDisplay();
        stopwatch.setHandsVisibility(true);

        setBtnStartPauseMode();

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity().
                getApplicationContext());
        stopwatch.setTickSound(settings.getBoolean("tick_sound_checkbox", true));
        stopwatch.setActionFeedbackSound(settings.getBoolean("action_feedback_sound_checkbox", true));
        stopwatch.setStartingPistol(settings.getBoolean("starting_pistol_checkbox",false));
    }

    private void setPreferences() {
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "stopwatch", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("start_time", stopwatch.getStartTime());
        edit.putLong("pause_time", stopwatch.getPauseTime());
        edit.putInt("lap_number", stopwatch.getLap());
        edit.putString("lap", stopwatch.getTvLap().getText().toString());
        edit.putString("lap_time", stopwatch.getTvLapTime().getText().toString());
        edit.putLong("last_elapsed_lap_time", stopwatch.getLastElapsedLapTime());
        edit.putBoolean("is_started", stopwatch.isStarted());
        edit.putBoolean("is_resumed", stopwatch.isResumed());
        edit.putString("time", stopwatch.getDigitalTimeDisplay()[0] +
                "-" +
                stopwatch.getDigitalTimeDisplay()[1]);
        edit.putBoolean("plus_one_clicked", plusOneClicked);
        // apply queues the write instead of waiting for it to finish.
        edit.apply();
    }

    /**
     * Callbacks the host must supply: onAddLap receives each lap time before the stopwatch records
     * it, and onReset follows each reset.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onAddLap(long lapTime);
        void onReset();
    }
}
