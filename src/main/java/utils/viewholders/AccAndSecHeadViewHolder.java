/*
 * Passes its row view and both click listeners to the BaseViewHolder constructor, then caches the
 * row's image view found by the id img_head.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.example.kidproject.R;

public class AccAndSecHeadViewHolder extends BaseViewHolder {
	
	public ImageView headImg;

	public AccAndSecHeadViewHolder(View itemView, RecyclerItemClickListener listener,
			RecyclerItemLongClickListener longClickListener) {
		super(itemView, listener, longClickListener);
		headImg = (ImageView) itemView.findViewById(R.id.img_head);
	}

}
