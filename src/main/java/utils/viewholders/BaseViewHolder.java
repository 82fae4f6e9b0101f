package utils.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Forwards clicks and long clicks on the item view, with the item's adapter position, to the
 * listeners given; a null listener leaves that gesture alone.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
		View.OnLongClickListener {

	public interface RecyclerItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface RecyclerItemLongClickListener {
		void onItemLongClick(View view, int position);
	}

	private RecyclerItemClickListener listener;
	private RecyclerItemLongClickListener longClickListener;

	public BaseViewHolder(View itemView, RecyclerItemClickListener listener,
			RecyclerItemLongClickListener longClickListener) {
		super(itemView);
		this.listener = listener;
		this.longClickListener = longClickListener;
		if (listener != null) {
			itemView.setOnClickListener(this);
		}
		if (longClickListener != null) {
			itemView.setOnLongClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		listener.onItemClick(v, getAdapterPosition());
	}

	@Override
	public boolean onLongClick(View v) {
		longClickListener.onItemLongClick(v, getAdapterPosition());
		return true;
	}
}
