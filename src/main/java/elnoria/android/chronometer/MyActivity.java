/*
 * Hosts a three-page ViewPager with the stopwatch, lap times and countdown fragments, and relays
 * fragment callbacks between them by looking each fragment up in the fragment manager by pager id
 * and position. onCreate applies the saved theme, builds the fragments, runs init for ads, audio,
 * vibration and tracking, then wires up the adapter. onResume reloads settings and returns to the
 * page that onStop saved. When enabled in settings, volume keys are routed to the fragment on the
 * current page. Static fields expose the package name, app name, resources and visibility to other
 * classes, and MyService reads the visibility flag before it posts its alarm notification.
 */
package elnoria.android.chronometer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyActivity extends AppCompatActivity
        implements
        ActionBar.TabListener,
        ViewPager.OnPageChangeListener,
        StopwatchFragment.OnFragmentInteractionListener,
        TimesFragment.OnFragmentInteractionListener,
        CountdownFragment.OnFragmentInteractionListener,
        TimePickerFragment.OnFragmentInteractionListener,
        ActionBar.OnNavigationListener
{
    //
    //  Fields
    //
    public static String APP_NAME, PACKAGE_NAME;

    public enum NavigationMode
    {
        TABS, SPINNER
    }

    private AdView adView;

    /**
     * Set in onCreate so code without a Context can reach resources; it stays null until the first
     * onCreate runs.
     */
    public static Resources resources;

    NavigationMode navigationMode = NavigationMode.TABS;

    MyPagerAdapter mPagerAdapter;

    ViewPager mViewPager;

    List<Fragment> fragments;

    /**
     * Page index loaded from the "page" preference in getPreferences and applied to the pager in
     * onResume.
     */
    private int page;

    private Typeface typeface;

    /**
     * Read from "use_volume_buttons_checkbox" (default true) on each resume; onKeyDown checks it
     * before handling volume keys.
     */
    public boolean useVolumeButtons;

    String LOGTAG = "MyActivity";

    /**
     * Theme resource id captured in onCreate; getPreferences compares it with the current id to
     * detect a theme change made in settings.
     */
    int currentId;

    /**
     * Static so MyService can check it through isActivityVisible(); it is set true in onCreate and
     * onResume and false in onPause.
     */
    static boolean isActivityVisible;

    ServiceManager service;

    //
    //  Methods
    //
    public String getPackageName()
    {
        // Resolved through the application context; onCreate stores the result in the static
        // PACKAGE_NAME.
        return this.getApplicationContext().getPackageName();
    }

    public String getAppName()
    {
        return getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes);
    }

    StopwatchFragment stopwatchFragment;
    CountdownFragment countdownFragment;
    TimesFragment timesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(ThemeManager.getTheme(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my);

        // Recorded after the theme is applied, so a theme change made later in settings shows up
        // as a different id in getPreferences.
        currentId = getThemeId();

        Log.i("EVENT", LOGTAG + " onCreate");

        MyActivity.PACKAGE_NAME = getPackageName();
        MyActivity.APP_NAME = getAppName();
        resources = getResources();

        // The fragments are created here and handed to the adapter, and their order in the list
        // fixes pages 0, 1 and 2, which the tag lookups below depend on.
        stopwatchFragment = (StopwatchFragment) Fragment.instantiate(this, StopwatchFragment.class.getName());
        timesFragment = (TimesFragment) Fragment.instantiate(this, TimesFragment.class.getName());
        countdownFragment = (CountdownFragment) Fragment.instantiate(this, CountdownFragment.class.getName());

        fragments = new ArrayList<Fragment>();
        fragments.add(stopwatchFragment);
        fragments.add(timesFragment);
        fragments.add(countdownFragment);

        // init looks up the ad view in the layout, so it must run after setContentView.
        init();

        isActivityVisible = true;

        // Reports a screen view for this activity each time it is created.
        Tracker t = ((ApplicationController) getApplication()).getTracker(
                ApplicationController.TrackerName.APP_TRACKER);
        t.setScreenName(getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);

        getActionBar();

        // Create the adapter that will return a fragment for each of the
        // three
        // primary sections of the activity.
        mPagerAdapter = new MyPagerAdapter(getFragmentManager(), fragments);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);

        // A limit of 3 on a three-page pager keeps every page attached, so the tag lookups in
        // onSetTime, onAddLap, onReset and sendKeyCodeToFragment find their fragment whichever
        // page is on screen.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // Update the title when swiping between sections.
        mViewPager
                .setOnPageChangeListener(this);
    }



    @Override
    protected void onResume()
    {
        if (adView != null)
            adView.resume();
        super.onResume();
        // Runs after super.onResume. It may finish and relaunch the activity on a theme change,
        // and it loads page, which the following setCurrentItem applies.
        getPreferences();
        isActivityVisible = true;
        mViewPager.setCurrentItem(page);
        Log.i("EVENT", LOGTAG + " onResume");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Log.i("EVENT", LOGTAG + " onStart");
    }

    @Override
    protected void onPause()
    {
        if (adView != null)
            adView.pause();
        super.onPause();
        isActivityVisible = false;
        Log.i("EVENT", LOGTAG + " onPause");
    }


    @Override
    public void onDestroy()
    {
        if (adView != null)
            adView.destroy();
        super.onDestroy();

        Log.i("EVENT", LOGTAG + " onDestroy");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves the current page so the next onResume restores it, including after a theme
        // restart.
        setPreferences();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        Log.i("EVENT", LOGTAG + " onStop");

    }

// menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        // The settings item is not consumed here; the call still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the title in step with swipes; tab selections move the pager too, so they end up
        // here as well.
        setTitle(mPagerAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction)
    {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction)
    {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction)
    {

    }

    @Override
    public boolean onNavigationItemSelected(int i, long l)
    {
        mViewPager.setCurrentItem(i);
        // Sets the title directly, and onPageSelected sets it again whenever the page actually
        // changes.
        setTitle(mPagerAdapter.getPageTitle(i));
        return false;
    }


    // Test Fragment
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber)
        {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_my, container,
                    false);
            return rootView;
        }
    }


    @Override
    public void onFragmentInteraction(Uri uri)
    {
        Toast.makeText(this, "Wheeee!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSetTime(long time)
    {
        // Position 2 is the countdown page; the tag is built from the pager view id and that
        // position.
        CountdownFragment countdownFragment = (CountdownFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        countdownFragment.setTime(time);
    }


    @Override
    public void onAddLap(long time)
    {
        // Laps recorded by the stopwatch go to the times page at position 1.
        TimesFragment timesFragment1 = (TimesFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        timesFragment1.addLap(time);
    }

    @Override
    public void onReset()
    {
        // A stopwatch reset also clears the lap list on the times page.
        TimesFragment timesFragment1 = (TimesFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        timesFragment1.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When volume buttons are off, every key, including the volume keys, gets the default
        // handling.
        if (!useVolumeButtons)
        {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendKeyCodeToFragment(keyCode);
                // Returning true consumes the key, so the system volume does not change.
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendKeyCodeToFragment(keyCode);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void sendKeyCodeToFragment(int keyCode)
    {

        // On page 0 and on page 1 the key goes to the stopwatch fragment at position 0, and on
        // page 2 it goes to the countdown fragment; any other position does nothing.
        switch (mViewPager.getCurrentItem())
        {
            case 0: {
                StopwatchFragment stopwatchFragment = (StopwatchFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
                stopwatchFragment.OnKeyDown(keyCode);
            }
            break;
            case 1: {
                StopwatchFragment stopwatchFragment = (StopwatchFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
                stopwatchFragment.OnKeyDown(keyCode);
            }
            break;

            case 2: {
                CountdownFragment countdownFragment = (CountdownFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
                countdownFragment.OnKeyDown(keyCode);
            }
            break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Volume key releases are consumed whether or not useVolumeButtons is set, so fragments
        // only ever see key-down events.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    private void init()
    {
        // Obtain the shared Tracker instance.
        ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerName.APP_TRACKER);

        // A quick check for the Google Play Services.
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        Audio.initialize(this.getApplicationContext());
        Vibration.initialize(this.getApplicationContext());

        AppRater.app_launched(this);

        adView = (AdView) findViewById(R.id.adView);
        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A paid build hides the ad view and requests no ad; any other build loads a new ad
        // request each time the activity is created.
        if (isPaid())
        {
            adView.setVisibility(View.GONE);
        } else
        {

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Display the ad.
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }

    }



    private void getPreferences()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Get the activity theme
        setTheme(ThemeManager.getTheme(this));

        // Recreate the activity on theme change.
        if (currentId != getThemeId())
        {
            setTheme(ThemeManager.getTheme(this));
            // Finishing and relaunching with the same intent recreates the activity under the new
            // theme.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        // Defaults to page 0 when nothing has been saved yet.
        page = settings.getInt("page", 0);
        setTitle(mPagerAdapter.getPageTitle(page));

        useVolumeButtons = settings.getBoolean("use_volume_buttons_checkbox", true);

        /*
        Sets if the screen should stay on when the chronometer is in view.
         */
        Boolean keepScreenOn = settings.getBoolean("keep_screen_on_checkbox", true);
        // Defaults to on. The flag is added or cleared on every resume, so a change made in
        // settings takes effect as soon as the user returns.
        if (keepScreenOn)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    private void setPreferences()
    {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Stores the pager position that onResume later reads back through getPreferences.
        editor.putInt("page", mViewPager.getCurrentItem());
        editor.commit();

    }

    int getThemeId()
    {
        try
        {
            // Reads getThemeResId through reflection; any failure is logged and yields 0.
            Method m = Context.class.getMethod("getThemeResId");
            m.setAccessible(true);
            return (Integer) m.invoke(this);
        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isPaid()
    {
        // Paid status comes only from the package name: a name ending in ".paid", for example,
        // contains "paid" and returns true.
        if (getPackageName().toString().contains("paid"))
        {
            return true;
        }
        return false;
    }

    public static boolean isActivityVisible()
    {
        return isActivityVisible;
    }
}
