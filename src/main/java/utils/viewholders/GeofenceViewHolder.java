/*
 * Passes the row view and listeners to the superclass, then caches two text views that the fields
 * use as a title and an address.
 */
package utils.viewholders;

import android.view.View;
import android.widget.TextView;

import com.example.kidproject.R;

public class GeofenceViewHolder extends BaseViewHolder{
    public TextView geoTitle;
    public TextView geoAddr;

    public GeofenceViewHolder(View v, RecyclerItemClickListener listener,
                            RecyclerItemLongClickListener longClickListener) {
        super(v, listener, longClickListener);
        // The generic ids textView1 and textView2 map, in that order, to the title and the
        // address.
        geoTitle= (TextView) v.findViewById(R.id.textView1);
        geoAddr = (TextView) v.findViewById(R.id.textView2);
    }
}
