/*
 * Keeps a list of recorded laps, shows it newest first with a running mean lap time, and can share
 * it as a plain-text report. addLap, given the total elapsed time at a lap, derives the lap
 * duration and updates two parallel lists: display rows for the ListView adapter and raw lap
 * durations in arrival order. The durations are saved to shared preferences as tab-separated text
 * on pause and replayed through addLap on resume, so the views and lists that init builds in
 * onCreateView must exist before either runs.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimesFragment extends Fragment{

    String LOGTAG = "TimesFragment";

    private ListView lvList;
    MyListViewAdapter adapter;
    /**
     * One map per shown row with keys lap, elapsed_time and lap_time, newest at index 0.
     */
    private List<HashMap> list;
    /**
     * Lap durations in milliseconds, oldest first; grows in addLap and clears in reset together
     * with list, so both hold the same number of laps.
     */
    private List<Long> lapTimes;

    TextView tvMeanTime;

    /**
     * Total elapsed time at the latest lap; 0 means no lap yet, which makes addLap treat the next
     * lap as the first.
     */
    long lastElapsedLapTime;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public TimesFragment() {
        // Required empty public constructor
    }


    public static TimesFragment newInstance(String param1, String param2) {
        TimesFragment fragment = new TimesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the framework calls onCreateOptionsMenu and passes the save item to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // The save item shares the report; returning true marks the item as handled.
            sendLaps();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the report to any app that accepts ACTION_SEND plain text; the subject joins the
     * my_times string, the current time formatted as yyyy/MM/dd HH:mm:ss and a .txt ending.
     */
    private void sendLaps() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        String dateStr = sdf.format(date);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_times) + " " + dateStr + ".txt");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getReport());

        startActivity(sendIntent);
    }

    /**
     * Builds a table with left-justified columns 7, 15 and 15 characters wide, one line per row in
     * display order so the newest lap comes first, then a blank line and the mean lap time. The
     * empty check also keeps getMeanTime from dividing by zero laps.
     */
    private String getReport() {
        if(list.size() == 0)
            return "";

        StringBuilder report = new StringBuilder();
        report.append(String.format("%-7s %-15s %-15s%n", getString(R.string.lap), getString(R.string.elapsed_time), getString(R.string.lap_time)));

        for (int i = 0; i < list.size(); i++) {
            report.append(String.format("%-7s %-15s %-15s%n", list.get(i).get("lap"), list.get(i).get("elapsed_time"), list.get(i).get("lap_time")));
        }

        report.append("\r\n");
        report.append(getString(R.string.mean_lap) + ": " + getMeanTime());

        return report.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_times, container, false);
        init(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.my_times, menu);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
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
        // Each resume replaces the shown laps with the ones setPreferences saved on the matching
        // pause.
        getPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        setPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * reset runs first so a later resume does not append the saved laps a second time. Saved text
     * "5000\t7000\t" trims to "5000\t7000", splits into two values and calls addLap(5000) then
     * addLap(12000), which yields lap durations of 5000 and 7000 again.
     */
    private void getPreferences(){
        SharedPreferences prefs = getActivity().getSharedPreferences("times", Activity.MODE_PRIVATE);

        reset();

        // Stored values are lap durations; rebuild the cumulative elapsed times
        String laps = prefs.getString("lap_data", "").trim();
        // The trim above removes the tab setPreferences leaves after the last value; an empty or
        // missing entry skips the loop.
        if(laps.length() > 0) {
            long time = 0;
            String[] slaps = laps.split("\t");
            for (int i = 0; i < slaps.length; i++) {
                time += Long.valueOf(slaps[i]);
                addLap(time);
            }
        }
    }

    /**
     * Writes each lap duration followed by a tab, so three laps become three values and a trailing
     * tab; commit writes synchronously before onPause returns.
     */
    private void setPreferences(){
        SharedPreferences prefs = getActivity().getSharedPreferences("times",Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        StringBuilder laps = new StringBuilder();
        String sep = "\t";
        for (long lp : lapTimes) {
            laps.append(String.valueOf(lp));
            laps.append(sep);
        }
        prefsEditor.putString("lap_data", laps.toString());

        prefsEditor.commit();
    }

    /**
     * Creates both lists and the adapter, so addLap, reset and the preference methods work only
     * after onCreateView has run.
     */
    private void init(View view){

        // Set font
        tvMeanTime = (TextView) view.findViewById(R.id.tvMeanLapTime);
        tvMeanTime.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        tvMeanTime.setText("00:00:00.000");
        ((TextView) view.findViewById(R.id.tvLapHeader)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        ((TextView) view.findViewById(R.id.tvElapsedTimeHeader)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        ((TextView) view.findViewById(R.id.tvLapTimeHeader)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        ((TextView) view.findViewById(R.id.tvMeanLap)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));

        lvList = (ListView) view.findViewById(R.id.lvList);
        list = new ArrayList<>();
        lapTimes = new ArrayList<>();
        adapter = new MyListViewAdapter(getActivity(), list);
        lvList.setAdapter(adapter);

    }

    /**
     * getReport reads rows back by these same three keys.
     */
    public HashMap getRow(String lap, String elapsedTime , String lapTime) {
        HashMap<String,String> row = new HashMap();
        row.put("lap", lap);
        row.put("elapsed_time", elapsedTime);
        row.put("lap_time", lapTime);

        return row;
    }

    /**
     * The lap duration is the difference from the previous elapsed time, or the whole elapsed time
     * for the first lap: addLap(5000) gives a lap of 5000, then addLap(12000) a lap of 7000.
     */
    public void addLap(long elapsedLapTime) {
        long lapTime;

        if (lastElapsedLapTime == 0) {
            lastElapsedLapTime = elapsedLapTime;
            lapTime = elapsedLapTime;
        } else {
            lapTime = elapsedLapTime - lastElapsedLapTime;
            lastElapsedLapTime = elapsedLapTime;

        }

        String[] aTime = Chronometer.getTimeString(elapsedLapTime);
        String[] alapTime = Chronometer.getTimeString(lapTime);

        // The lap number is counted before the row is added, so the first row is 1, and inserting
        // at index 0 puts the newest lap on top; each time string joins both parts returned by
        // Chronometer.getTimeString.
        HashMap row = getRow(String.valueOf(list.size() + 1) , aTime[0] + aTime[1], alapTime[0] + alapTime[1]);
        list.add(0, row);

        lapTimes.add(lapTime);
        tvMeanTime.setText(getMeanTime());

        adapter.notifyDataSetChanged();
    }

    /**
     * Sums the lap durations and uses integer division, dropping leftover milliseconds: laps of
     * 5000 and 7001 ms give 6000 ms. lapTimes must not be empty; addLap calls this only after
     * adding a lap, and getReport checks list first.
     */
    private String getMeanTime() {

        long elapsedLapsTimes = 0;
        for (int i = 0; i < lapTimes.size(); i++) {
            elapsedLapsTimes += lapTimes.get(i);
        }
        String[] sMeanTime = Chronometer.getTimeString(elapsedLapsTimes / lapTimes.size());
        return sMeanTime[0] + sMeanTime[1];
    }

    /**
     * Clearing lastElapsedLapTime makes the next addLap count its full elapsed time as the first
     * lap.
     */
    public void reset() {
        lastElapsedLapTime = 0;
        tvMeanTime.setText("00:00:00.000");
        lapTimes.clear();
        list.clear();
        adapter.notifyDataSetChanged();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
