/*
 * Shows each GeofenceBean as a row with its name and address, passing the click and long-click
 * listeners into every GeofenceViewHolder. setData swaps the list and refreshes the view, and
 * getItemCount returns 0 until a list is set.
 */
package linktop.bw.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kidproject.R;

import java.util.ArrayList;

import utils.objects.GeofenceBean;
import utils.viewholders.BaseViewHolder;
import utils.viewholders.GeofenceViewHolder;

public class GeofenceRecyclerAdapter extends RecyclerView.Adapter<GeofenceViewHolder> {

    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    private BaseViewHolder.RecyclerItemLongClickListener itemLongClickListener;

    /**
     * Listeners are read only when holders are created, so set both before the RecyclerView builds
     * its rows; holders that already exist keep the old ones.
     */
    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListerner(BaseViewHolder.RecyclerItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setData(ArrayList<GeofenceBean> arrayList) {
        // Keeps the caller's list itself; later changes made to that list appear only after
        // another notify.
        data = arrayList;
        notifyDataSetChanged();
    }

    private ArrayList<GeofenceBean> data;

    @Override
    public GeofenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.geofence_recycler_list_item, viewGroup, false);
        GeofenceViewHolder holder = new GeofenceViewHolder(v, itemClickListener, itemLongClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(GeofenceViewHolder viewHolder, int position) {
        GeofenceBean geofenceBean = data.get(position);
        // A null entry still takes up a row, but its text is not set, so a recycled holder keeps
        // the previous geofence's name and address.
        if (geofenceBean != null) {
            viewHolder.geoTitle.setText(geofenceBean.getGeofenceName());
            viewHolder.geoAddr.setText(geofenceBean.getGeofenceAddr());
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

}
