/*
 * Passes the row view and listeners to the superclass, then caches two text views for a title and
 * a name.
 */
package utils.viewholders;

import android.support.design.R;
import android.view.View;
import android.widget.TextView;

public class AccAndSecViewHolder extends BaseViewHolder {
	
	public TextView title;
	public TextView name;

	public AccAndSecViewHolder(View itemView, RecyclerItemClickListener listener,
			RecyclerItemLongClickListener longClickListener) {
		super(itemView, listener, longClickListener);
		
		// The title id comes from the imported design support library R class, while name uses the
		// app's own R class, written out in full.
		title = (TextView) itemView.findViewById(R.id.title);
		name = (TextView) itemView.findViewById(com.example.kidproject.R.id.name);
	}

}
