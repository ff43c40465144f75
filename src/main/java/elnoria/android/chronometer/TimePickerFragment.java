/*
 * Shows a dialog keypad for entering a duration as six digits of hours, minutes and seconds, and
 * hands the result to the host activity. Each digit key shifts the digits already shown one place
 * left and enters the new digit at the right end, while the back key shifts them right again; the
 * shared cursor field counts the digits in place and is pulled back into 0 to 6 after each key.
 * The set key reads the six digit views back as milliseconds, reports them through the listener
 * captured in onAttach, and closes the dialog. init must run from onCreateView before any key is
 * pressed, since it fills the digit list the other methods index.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TimePickerFragment extends DialogFragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ImageButton ibBack, ibSetTime;
    Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;

    private String mParam1;
    private String mParam2;

    List<TextView> tvDigits;
    /**
     * Number of digits entered so far; each digit key raises it before dial runs and the back key
     * lowers it before dialBack runs, and each of those methods pulls it back into range.
     */
    int cursor = 0;

    private OnFragmentInteractionListener mListener;

    public TimePickerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TimePickerFragment.
     */
    public static TimePickerFragment newInstance(String param1, String param2) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Drops the dialog's title bar and makes the window background transparent, so only the
        // inflated layout is drawn.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_time_picker, container, false);
        // init wires the click listeners and builds tvDigits, so it has to run before the view is
        // returned and any key can be pressed.
        init(view);
        return view;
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
            // Keeps the host as the receiver of onSetTime; a host without the interface fails
            // here, with a message naming it, rather than at the first callback.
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
    public void onClick(View v) {
        // Stays 0 for the zero key; the back and set keys return before it is used.
        int keyPress = 0;
        switch (v.getId()){
            case R.id.btn0: {
                keyPress = 0;
                cursor++;
                break;
            }
            case R.id.btn1:
                keyPress = 1;
                cursor++;
                break;
            case R.id.btn2:
                keyPress = 2;
                cursor++;
                break;
            case R.id.btn3:
                keyPress = 3;
                cursor++;
                break;
            case R.id.btn4:
                keyPress = 4;
                cursor++;
                break;
            case R.id.btn5:
                keyPress = 5;
                cursor++;
                break;
            case R.id.btn6:
                keyPress = 6;
                cursor++;
                break;
            case R.id.btn7:
                keyPress = 7;
                cursor++;
                break;
            case R.id.btn8:
                keyPress = 8;
                cursor++;
                break;
            case R.id.btn9:
                keyPress = 9;
                cursor++;
                break;
            case R.id.ibBack:
                // The cursor is lowered first so it points at the leftmost filled digit, which
                // dialBack then clears.
                cursor--;
                dialBack();
                return;
            case R.id.ibSetTime:
                // The display is read before dismiss; mListener is the activity stored in
                // onAttach.
                mListener.onSetTime(getTime());
                dismiss();
                return;
        }

        if(cursor < 0)
            cursor = 0;
        dial(keyPress);
    }
    private long getTime(){
        // Each unit joins its tens view and ones view as text, so tvDigits 1 and 0 give seconds, 3
        // and 2 minutes, 5 and 4 hours. A display of 01:30:45 gives 45 + 30*60 + 1*3600 = 5445 s,
        // returned as 5445000 ms.
        long time =
                (Long.valueOf(tvDigits.get(1).getText().toString() + tvDigits.get(0).getText().toString()) +
                        Long.valueOf(tvDigits.get(3).getText().toString() + tvDigits.get(2).getText().toString())  * 60 +
                        Long.valueOf(tvDigits.get(5).getText().toString() + tvDigits.get(4).getText().toString()) * 60 * 60)  * 1000;
         // MAX_MILLIS is 99:59:59. Entries such as 99:99:99 (362439 s) would exceed it, so they
         // are capped here.
         if(time > Chronometer.MAX_MILLIS){
             time = Chronometer.MAX_MILLIS;
         }
        return time;
    }
    /**
     * Shifts each filled digit one place toward the hours end and writes the new digit into the
     * seconds ones place. Typing 1, 2, 3 raises the cursor to 1, 2, 3 and shows 00:00:01, then
     * 00:00:12, then 00:01:23.
     */
    private void dial(int number) {


        // All six digits are already filled: ignore further input
        if(cursor > 6) {
            cursor = 6;
            return;
        }

        // Runs from the cursor downward so each view is read before it is overwritten; the i < 6
        // test keeps index 6 out of the six-entry list when the cursor is 6.
        for (int i = cursor; i > 0; i--) {
            if( i < 6)
                tvDigits.get(i).setText(String.valueOf(tvDigits.get(i - 1).getText()));
        }
        tvDigits.get(0).setText(String.valueOf(number));

    }
    /**
     * Reverses dial: each digit below the cursor takes the value of its left neighbour and the
     * place at the cursor is set to 0. From 00:01:23 with the cursor lowered to 2, the display
     * becomes 00:00:12. A cursor that went negative from a back press with no digits entered is
     * reset to 0 and nothing changes.
     */
    private void dialBack() {

        if(cursor < 0){
            cursor = 0;
            return;
        }

        // Runs upward so each view is read before it is overwritten.
        for (int i = 0; i < cursor; i++) {
            if (i < 6)
                tvDigits.get(i).setText(String.valueOf(tvDigits.get(i + 1).getText()));
        }

        if(cursor < 6)
          tvDigits.get(cursor).setText("0");

    }

    /**
     * Routes the ten digit buttons and both image buttons to this fragment's onClick and gives
     * buttons and digit views the same asset font, loading a new Typeface for each view.
     */
    public void init(View view){

        // Set font to all buttons
        btn1 = (Button) view.findViewById(R.id.btn1);
        btn1.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn1.setOnClickListener(this);
        btn2 = (Button) view.findViewById(R.id.btn2);
        btn2.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn2.setOnClickListener(this);
        btn3 = (Button) view.findViewById(R.id.btn3);
        btn3.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn3.setOnClickListener(this);
        btn4 = (Button) view.findViewById(R.id.btn4);
        btn4.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn4.setOnClickListener(this);
        btn5 = (Button) view.findViewById(R.id.btn5);
        btn5.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn5.setOnClickListener(this);
        btn6 = (Button) view.findViewById(R.id.btn6);
        btn6.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn6.setOnClickListener(this);
        btn7 = (Button) view.findViewById(R.id.btn7);
        btn7.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn7.setOnClickListener(this);
        btn8 = (Button) view.findViewById(R.id.btn8);
        btn8.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn8.setOnClickListener(this);
        btn9 = (Button) view.findViewById(R.id.btn9);
        btn9.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn9.setOnClickListener(this);
        btn0 = (Button) view.findViewById(R.id.btn0);
        btn0.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        btn0.setOnClickListener(this);

        ibBack = (ImageButton) view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        ibSetTime = (ImageButton) view.findViewById(R.id.ibSetTime);
        ibSetTime.setOnClickListener(this);

        // Order matters: index 0 is the seconds ones digit and index 5 the hours tens digit, the
        // right-to-left order that dial, dialBack and getTime rely on.
        tvDigits = new ArrayList<>();
        tvDigits.add((TextView) view.findViewById(R.id.tvSeconds2));
        tvDigits.add((TextView) view.findViewById(R.id.tvSeconds1));
        tvDigits.add((TextView) view.findViewById(R.id.tvMinutes2));
        tvDigits.add((TextView) view.findViewById(R.id.tvMinutes1));
        tvDigits.add((TextView) view.findViewById(R.id.tvHours2));
        tvDigits.add((TextView) view.findViewById(R.id.tvHours1));

        //Set regular font to all the digits
        for (int i = 0; i < 6; i++) {
            tvDigits.get(i).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        }

    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this by casting.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the chosen duration in milliseconds, at most Chronometer.MAX_MILLIS.
         */
        void onSetTime(long time);
    }

}
