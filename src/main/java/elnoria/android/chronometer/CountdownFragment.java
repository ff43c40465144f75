/*
 * Hosts a Countdown on the inflated countdown layout and routes input to it. The start/pause and
 * reset buttons and the volume-up key drive start, pause, resume and reset. The menu opens a
 * TimePickerFragment, and setTime applies a new duration. onCreateView builds the Countdown
 * through init, so later callbacks rely on it existing. onResume restores the countdown's state
 * from the private "countdown" preferences and reads the user settings, onPause writes the state
 * back, and onDestroy unbinds the countdown's service.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

public class CountdownFragment extends Fragment implements OnClickListener {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	private FloatingActionButton fabStartPause, fabReset;
	private Countdown countdown;
	LinearLayout lLapTimes;

	String LOGTAG = "CountdownFragment";
	private View view;
	
	/**
	 * Default app preferences, assigned in getPreferences during onResume; onClick reads the
	 * vibration flag from it, so it depends on onResume having run first.
	 */
	SharedPreferences settings;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment CountdownFragment.
	 */
	public static CountdownFragment newInstance(String param1, String param2) {
		// Both strings travel in the arguments bundle so onCreate can read them back, including
		// after the system recreates the fragment.
		CountdownFragment fragment = new CountdownFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CountdownFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the set-timer item never appears.
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shows the time picker as a dialog under the tag fragment_edit_name and consumes the
		// event; other items go to the superclass.
		if (item.getItemId() == R.id.action_set_timer) {

			FragmentManager fm = getFragmentManager();
			TimePickerFragment fragment = TimePickerFragment.newInstance(null, null);
			fragment.show(fm, "fragment_edit_name");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_countdown, container, false);
		init(view);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_timer, menu);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails at attach time with a message
			// naming that host.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground sets the tick rate and reloads state and settings; onPause
		// sets the rate to 1000 and saves state.
		countdown.changeTicksRate(11);
		getPreferences();
	}

	@Override
	public void onPause() {
		super.onPause();
		countdown.changeTicksRate(1000);
		setPreferences();
	}

	@Override
	public void onDestroy() {
		// Throwable is caught so a failed unbind is only logged and super.onDestroy still runs.
		try {
			countdown.unbindService();
		} catch (Throwable t) {
			Log.e(LOGTAG, "Failed to unbind from the service", t);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Vibration defaults to on when the setting was never saved.
		if(settings.getBoolean("action_feedback_vibration_checkbox",   true)){
			Vibration.vibrate(Vibration.VibrationType.SHORT);
		}
		playClickButtonSound();
		// Start/pause cycles through the states: not started starts, running pauses, paused
		// resumes; the icon is refreshed afterwards.
		switch (v.getId()) {
			case R.id.fabReset:
				countdown.reset();
				setBtnStartPauseMode();
				break;
			case R.id.fabStartPause:
				if (!countdown.isStarted()) {
					countdown.start();
				} else {
					if (countdown.isResumed()) {
						countdown.pause();
					} else {
						countdown.resume();
					}
				}
				setBtnStartPauseMode();
				break;
			default:
				break;
		}
	}

	public void OnKeyDown(int keyCode) {
		// The click sound plays for any key passed in, but only volume-up toggles the countdown.
		playClickButtonSound();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			pauseResume();
		}
	}

	private void pauseResume() {
		if (!countdown.isStarted()) {
			countdown.start();
		} else {
			if (!countdown.isResumed()) {
				countdown.resume();
			} else {
				countdown.pause();
			}
		}
		setBtnStartPauseMode();
	}

	private void playClickButtonSound() {
		if(countdown.isActionFeedbackSound()){
			Audio.play(Audio.SoundType.ACTION);
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
		public void onReset();
	}

	/**
	 * Play icon when stopped or paused, pause icon only while running.
	 */
	private void setBtnStartPauseMode() {
		if (!countdown.isStarted()) {
			fabStartPause.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_play));
		} else if (countdown.isStarted() && countdown.isResumed()) {
			fabStartPause.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_pause));
		} else if (countdown.isStarted() && !countdown.isResumed()) {
			fabStartPause.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_play));
		}
	}

	public void setTime(long time) {
		// Reset runs before the new duration is stored, so a running countdown stops and the new
		// value replaces what reset just drew.
		countdown.reset();
		countdown.setTime(time);
		countdown.setDigitalTimeDisplay(time);
		countdown.setAnalogueTimeDisplay(time, true);
	}

	public void init(View v) {

		// Kept for setBtnStartPauseMode, which needs a context to load the drawables.
		view = v;
		fabStartPause = (FloatingActionButton) v.findViewById(R.id.fabStartPause);
		fabStartPause.setOnClickListener(this);
		fabReset = (FloatingActionButton) v.findViewById(R.id.fabReset);
		fabReset.setOnClickListener(this);
		lLapTimes = (LinearLayout) v.findViewById(R.id.lLapTimes);
		// The Countdown is given the whole layout and looks up its own views in it.
		countdown = new Countdown(v);
	}

	private void getPreferences() {

		SharedPreferences prefs = getActivity().getSharedPreferences("countdown", Context.MODE_PRIVATE);

		// Missing keys fall back to a zero duration, not started, not resumed, and a display
		// string in the two-part form setPreferences writes.
		countdown.setStartTime(prefs.getLong("start_time", 0));
		countdown.setPauseTime(prefs.getLong("pause_time", 0));
		countdown.setTime(prefs.getLong("timer", 0));
		countdown.setStarted(prefs.getBoolean("is_started", false));
		countdown.setResumed(prefs.getBoolean("is_resumed", false));
		String time = prefs.getString("time", "00:00:00-.000");
		// The saved string is split on a literal '-' back into its two display parts; the default
		// becomes "00:00:00" and ".000".
		countdown.setDigitalTimeDisplay(time.split(Pattern.quote("-")));
		// Runs only after every field is restored, since it and setBtnStartPauseMode read the
		// started and resumed flags.
		countdown.setDisplay();
		setBtnStartPauseMode();
		countdown.setHandsVisibility(true);
		
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		countdown.setTickSound(settings.getBoolean("tick_sound_checkbox", true));
		countdown.setActionFeedbackSound(settings.getBoolean("action_feedback_sound_checkbox", true));
	}

	private void setPreferences() {
		SharedPreferences prefs = getActivity().getSharedPreferences("countdown", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("start_time", countdown.getStartTime());
		editor.putLong("pause_time", countdown.getPauseTime());
		editor.putLong("timer", countdown.getTime());
		editor.putBoolean("is_started", countdown.isStarted());
		editor.putBoolean("is_resumed", countdown.isResumed());
		// Both display parts are joined with '-' so getPreferences can split them again.
		editor.putString("time", countdown.getDigitalTimeDisplay()[0] + "-" + countdown.getDigitalTimeDisplay()[1]);
		// apply updates the preferences in memory at once and writes to disk in the background.
		editor.apply();
	}

}
