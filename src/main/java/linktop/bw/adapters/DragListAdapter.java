/*
 * Supplies rows for a list from the draglist string array, each paired with an icon from a
 * parallel drawable array. getView inflates a new row on every call and ignores convertView, which
 * is what the ViewHolder lint warning flags. getItem returns null and getItemId returns 0 for
 * every position, so callers rely on the position alone.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;

@SuppressLint("ViewHolder")
public class DragListAdapter extends BaseAdapter{
	
	private String[] liststrs ;
	private int[] drawble ;
	private Context context;
	/**
	 * The constants FENCE to SETTING run from 0 to 4, matching the five icon slots.
	 */
	public static final int FENCE = 0;
	public static final int AWARD = 1;
	public static final int PEDOMETER = 2;
	public static final int LOGS = 3;
	public static final int SETTING =  4;
	public DragListAdapter(Context context)
	{
		this.context = context;
		liststrs = context.getResources().getStringArray(R.array.draglist);
		// Five icons, so getView only has an icon for the first five entries of draglist.
		drawble = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher };
	}
	@Override
	public int getCount() {
		return liststrs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewListitem = LayoutInflater.from(context).inflate(R.layout.draglist_item, parent, false);
		ImageView titleImage = (ImageView) viewListitem.findViewById(R.id.listview_item_image_Title);
		titleImage.setImageResource(drawble[position]);
		TextView titleText = (TextView) viewListitem.findViewById(R.id.listview_item_text_Title);
		// The concatenation turns a null entry into the text "null".
		titleText.setText("" + liststrs[position]);

		return viewListitem;
	}
}
