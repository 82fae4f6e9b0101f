/*
 * Renders a string array as a list of title rows with AccAndSecViewHolder; only the last row gets
 * a fixed text in its name field, and every other row has that field cleared. setData does not
 * notify, so data must be set before the adapter is attached or followed by a manual refresh.
 * getItemCount returns 0 while data is null.
 */
package linktop.bw.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kidproject.R;

import utils.viewholders.AccAndSecViewHolder;
import utils.viewholders.BaseViewHolder;

public class AboutRecyclerAdapter extends RecyclerView.Adapter<AccAndSecViewHolder> {

    private BaseViewHolder.RecyclerItemClickListener itemClickListener;

    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    private String[] data;

    @Override
    public AccAndSecViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.acc_sec_recycler_list_item, viewGroup, false);
        AccAndSecViewHolder holder = new AccAndSecViewHolder(v, itemClickListener, null);
        return holder;
    }

    @Override
    public void onBindViewHolder(AccAndSecViewHolder viewHolder, int position) {
    	viewHolder.title.setText(data[position]);
    	if(position == data.length - 1) {
    		viewHolder.name.setText("123456789");
    	} else {
    		// Clearing is needed because a recycled holder may still carry the last row's text.
    		viewHolder.name.setText("");
    	}
    }

    @Override
    public int getItemCount() {
        return data != null ? data.length : 0;
    }

}
