/*
 * Binds a list of lap records to rows of three text views, one row for each HashMap in the list.
 * Rows are recycled through a ViewHolder stored as the view's tag, so findViewById runs only when
 * a new row is inflated.
 */
package elnoria.android.chronometer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MyListViewAdapter extends BaseAdapter
{

    Activity activity;
    /**
     * Public and held by reference, so callers can change it and then notify the adapter; each map
     * needs non-null "lap", "elapsed_time" and "lap_time" values, or toString in getView throws.
     */
    public List<HashMap> list;

    public MyListViewAdapter(Activity act, List<HashMap> list)
    {
        activity = act;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int i)
    {
        return list.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        View vi = view;
        ViewHolder holder;

        // A null view means no recycled row is available, so a new row is inflated and its holder
        // is attached as the tag.
        if (view == null)
        {
            vi = activity.getLayoutInflater().inflate(R.layout.rowview_my, null);
            holder = new ViewHolder();

            holder.tvLap = (TextView) vi.findViewById(R.id.tvLap);
            holder.tvElapsedTime = (TextView) vi.findViewById(R.id.tvElapsedTime);
            holder.tvLapTime = (TextView) vi.findViewById(R.id.tvLapTime);

            vi.setTag(holder);
        } else
        {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap map = list.get(i);
        holder.tvLap.setText(map.get("lap").toString());
        holder.tvElapsedTime.setText(map.get("elapsed_time").toString());
        holder.tvLapTime.setText(map.get("lap_time").toString());

        return vi;
    }

    private class ViewHolder
    {
        TextView tvLap;
        TextView tvElapsedTime;
        TextView tvLapTime;
    }

}
