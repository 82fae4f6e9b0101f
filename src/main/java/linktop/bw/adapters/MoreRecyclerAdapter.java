/*
 * Shows a fixed array of titles in a RecyclerView, with an optional red dot on the second row.
 * showNewPagerNotify and hidePagerNotify flip isNeedRedDot and refresh only position 1, which
 * onBindViewHolder reads.
 */
package linktop.bw.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kidproject.R;

import utils.viewholders.BaseViewHolder;
import utils.viewholders.MoreViewHolder;

public class MoreRecyclerAdapter extends RecyclerView.Adapter<MoreViewHolder> {

    private String[] data;
    private boolean isNeedRedDot = false;
    private BaseViewHolder.RecyclerItemClickListener itemClickListener;

    public MoreRecyclerAdapter(String[] data) {
        this.data = data;
    }

    /**
     * Must be set before rows are created, since onCreateViewHolder passes the listener into each
     * holder at creation.
     */
    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_recycler_list_item, viewGroup, false);
        MoreViewHolder holder = new MoreViewHolder(v, itemClickListener, null);
        return holder;
    }

    @Override
    public void onBindViewHolder(MoreViewHolder baseViewHolder, int position) {
        // Other rows always hide tvRedDot.
        if (position == 1) {
            if (isNeedRedDot) {
                baseViewHolder.tvRedDot.setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.tvRedDot.setVisibility(View.GONE);
            }
        } else {
            baseViewHolder.tvRedDot.setVisibility(View.GONE);
        }
        baseViewHolder.title.setText(data[position]);
    }

    @Override
    public int getItemCount() {
        // Null data gives an empty list.
        return data != null ? data.length : 0;
    }


    public void showNewPagerNotify() {
        isNeedRedDot = true;
        notifyItemChanged(1);
    }

    /**
     * Refreshes only when the dot was showing, avoiding a needless rebind.
     */
    public void hidePagerNotify() {
        if (isNeedRedDot) {
            isNeedRedDot = false;
            notifyItemChanged(1);
        }
    }
}
