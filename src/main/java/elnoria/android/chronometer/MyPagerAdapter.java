/*
 * Hands a pager the given fragments by position. It labels page i with the i-th title string, read
 * through MyActivity's static resources, so those resources must be set before any title is asked
 * for.
 */
package elnoria.android.chronometer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the stopwatch, laps and countdown fragments in their list order, each with its title.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are matched by position, so the fragment list must not hold more than three entries
     * or getPageTitle runs past this array.
     */
    private static final int[] TITLES = {R.string.title_stopwatch, R.string.title_laps, R.string.title_countdown};

    private final List<Fragment> fragments;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MyActivity.resources.getString(TITLES[position]);
    }
}
