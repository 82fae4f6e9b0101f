/*
 * Passes the row view and listeners to the superclass, then caches a title text view and a second
 * text view whose field is named as a red-dot marker.
 */
package utils.viewholders;

import android.view.View;
import android.widget.TextView;

import com.example.kidproject.R;

public class MoreViewHolder extends BaseViewHolder{
    public TextView title;

    public TextView tvRedDot;

    public MoreViewHolder(View v, RecyclerItemClickListener listener,
                            RecyclerItemLongClickListener longClickListener) {
        super(v, listener, longClickListener);
        title= (TextView) v.findViewById(R.id.textView);
        tvRedDot = (TextView) v.findViewById(R.id.tv_red_dot);

    }
}
