/*
 * Lets the user browse theme previews in a ViewPager and pick one. The saved "theme" index sets
 * both this activity's own theme and the starting page. Previous and next buttons step one page at
 * a time and hide at either end. The floating button stores the current page index as the new
 * theme and starts MyActivity. The stored index is the same one ThemeManager maps to a style, so
 * page order has to match its switch.
 */
package elnoria.android.chronometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class ThemeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ImageSwipeAdapter imageSwipeAdapter;
    private ViewPager mViewPager;
    private Button btnPrevious;
    private Button btnNext;
    /**
     * Saved page index, read in getPreferences; onResume moves the pager to it.
     */
    private int themePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(ThemeManager.getTheme(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);

        getPreferences();

        imageSwipeAdapter = new ImageSwipeAdapter(this);

        /*
         * The {@link ViewPager} which will be used for scrolling through each
         * of the sections of the activity.
         */
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(imageSwipeAdapter);
        mViewPager.setOnPageChangeListener(this);
        /*
         * Keep all pages in memory to avoid reloading them.
         */
        int mNumberOfPagesToKeepInMemory = imageSwipeAdapter.getCount();
        // With the limit equal to the page count, no preview page is destroyed and rebuilt while
        // swiping.
        mViewPager.setOffscreenPageLimit(mNumberOfPagesToKeepInMemory);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings =PreferenceManager.
                        getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // commit writes synchronously, so the new index is stored before MyActivity is
                // started.
                editor.putInt("theme", mViewPager.getCurrentItem());
                editor.commit();

                Intent it = new Intent(ThemeActivity.this, MyActivity.class);
                startActivity(it);
                // finish closes the picker, so going back does not return to it.
                finish();
            }
        });

        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The bounds checks keep the index between 0 and count - 1.
                if(mViewPager.getCurrentItem() > 0)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

            }
        });
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(mViewPager.getCurrentItem() < imageSwipeAdapter.getCount() - 1)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        setLateralButtonsVisibility();
    }

    private void getPreferences() {
        SharedPreferences settings = PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext());
        themePosition = settings.getInt("theme", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setLateralButtonsVisibility();
        // Jumping to the saved page fires onPageSelected whenever the page actually changes, which
        // refreshes the buttons again.
        mViewPager.setCurrentItem(themePosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page change re-evaluates which arrows show.
        setLateralButtonsVisibility();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setLateralButtonsVisibility() {
        // For example, with 10 pages, index 0 hides previous and index 9 hides next; a single page
        // hides both.
        if(mViewPager.getCurrentItem() <= 0) {
            btnPrevious.setVisibility(View.INVISIBLE);
        } else
            btnPrevious.setVisibility(View.VISIBLE);

        if(mViewPager.getCurrentItem() >= imageSwipeAdapter.getCount() - 1) {
            btnNext.setVisibility(View.INVISIBLE);
        } else
            btnNext.setVisibility(View.VISIBLE);
    }
}
