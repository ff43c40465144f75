/*
 * Counts app launches in the "apprater" preferences and, once enough launches have passed, shows a
 * rating dialog that is built in code. app_launched reads and increments the counter, stores the
 * first-launch time, may call showRateDialog with its still-uncommitted editor, and then commits.
 * The dialog's three buttons share that editor: each writes "dontshowagain" and commits it, and
 * from then on every later app_launched returns before counting. The dialog is shown without
 * blocking, so the launch count is committed before the user presses anything.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater extends Activity {
    /**
     * At 0 the time check below only asks that the clock is not earlier than the stored first
     * launch.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * The prompt first appears on the fifth launch: counts 1 to 4 return without a dialog, and
     * count 5 and every later launch show it until the flag is set.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    private static final String APP_TITLE = MyActivity.APP_NAME;
    private static final String APP_PACKAGE_NAME = MyActivity.PACKAGE_NAME;
    /**
     * Meant to run once per launch; it does nothing after any of the dialog's buttons has stored
     * the flag.
     */
    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so the first call takes the
        // current time and saves it together with the counter.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The day count is converted to milliseconds; with DAYS_UNTIL_PROMPT at 0 it adds
            // nothing, so the fifth launch prompts at once.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    /**
     * Builds a vertical layout that holds the message text above a horizontal row of three
     * buttons, and shows it in a Dialog styled with R.style.Dialog. The click listeners keep the
     * editor and commit the flag long after this method has returned.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        dialog.setTitle("Rate " + APP_TITLE);

        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density  = metrics.density;

        // Scales 140 density-independent units to pixels; at density 2.0 the buttons are 280 px
        // tall.
        final int buttonHeight = (int)(140 * density);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        // These padding values, and the ones on the text view, are raw pixels and are not scaled
        // by density.
        ll.setPadding(10, 10, 10, 30);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.app_rater_1);
        // getDimension already returns pixels, so the PX unit is used and the size is not scaled a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.medium_text));
        tv.setTextColor(mContext.getResources().getColor(R.color.colorText));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 40, 40, 40);
        ll.addView(tv);

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(3.0f);
        // With a weight sum of 3 and a weight of 1 in these shared params, each of the three
        // buttons takes a third of the row.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                buttonHeight, 1.0f);
        parms.setMargins(5, 5, 5, 5);
        parms.gravity = Gravity.CENTER;

        Button b1 = new Button(mContext);
        b1.setText(R.string.app_rater_2);
        b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text));
        b1.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        b1.setBackgroundColor(mContext.getResources().getColor(R.color.colorText));
        b1.setLayoutParams(parms);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store listing for this package.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(b1);

        final Button b3 = new Button(mContext);
        b3.setText(R.string.app_rater_3);
        b3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text));
        b3.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        b3.setBackgroundColor(mContext.getResources().getColor(R.color.colorText));
        b3.setLayoutParams(parms);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a mail app through a mailto URI addressed to the feedback address, with an
                // empty body and with the subject taken from app_rater_5 and percent-encoded by
                // Uri.encode.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
                        + "feedback@mail.example" + "?subject=" + Uri.encode(mContext.getText(R.string.app_rater_5).toString()) + "&body=" + Uri.encode("")));
                mContext.startActivity(emailIntent);
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();
            }
        });
        linearLayout.addView(b3);

        Button b2 = new Button(mContext);
        b2.setText(R.string.app_rater_4);
        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text));
        b2.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        b2.setBackgroundColor(mContext.getResources().getColor(R.color.colorText));
        b2.setLayoutParams(parms);
        // Declines without opening anything, but still stores the flag, so the prompt does not
        // come back.
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(b2);

        ll.addView(linearLayout);

        dialog.setContentView(ll);
        dialog.show();
    }

    void test () {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density  = metrics.density;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) (5 * density));


    }
}
