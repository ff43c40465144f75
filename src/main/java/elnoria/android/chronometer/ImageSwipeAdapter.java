/*
 * Supplies a ViewPager with one ImageView for each preview drawable. Each view is built when the
 * pager asks for a page and removed when the pager drops it. The view is also the key that
 * instantiateItem returns, so isViewFromObject matches a page to its key by identity alone.
 */
package elnoria.android.chronometer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page for each theme, in ThemeManager's order, showing that theme's preview.
 */
public class ImageSwipeAdapter extends PagerAdapter {

    /**
     * The page position indexes this array directly, so the array's order is the page order and
     * its length is the page count.
     */
    private static final int[] PREVIEWS = {R.drawable.theme1, R.drawable.theme2, R.drawable.theme3,
            R.drawable.theme4, R.drawable.theme5, R.drawable.theme6, R.drawable.theme7,
            R.drawable.theme8, R.drawable.theme9, R.drawable.theme10};

    private final Context context;

    public ImageSwipeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PREVIEWS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(PREVIEWS[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
