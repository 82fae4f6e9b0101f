/*
 * Adapter for a list with a header row at position 0 showing the user's head image, followed by
 * one row per data entry, so item positions are shifted down by one when indexing data. Data rows
 * 0 to 3 show the matching userInfo value, or a change prompt when that value is empty. When a
 * bind after the initial load changes the displayed text, the owning fragment is flagged with
 * setChangeInfo(true). The header shows the bitmap given to setHeadImageBitmap, falling back to a
 * UserHeadIconUtils icon, and getHeadImg exposes the ImageView of the most recently bound header.
 */
package linktop.bw.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.kidproject.R;

import linktop.bw.fragment.AccAndSecFragment;

import utils.common.UserHeadIconUtils;
import utils.viewholders.AccAndSecHeadViewHolder;
import utils.viewholders.AccAndSecViewHolder;
import utils.viewholders.BaseViewHolder;

public class AccAndSecRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    
    private ImageView headImg;
    /**
     * True when setData delivers a fresh load, so text changes during that bind are not reported
     * to the fragment as edits.
     */
    private boolean initData;
	private AccAndSecFragment fragment;
    public AccAndSecRecyclerAdapter(AccAndSecFragment accAndSecFragment) {
		this.fragment = accAndSecFragment;
	}

	public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(boolean initData, String[] data, String[] userInfo) {
     	this.initData = initData;
    	this.data = data;
    	this.userInfo = userInfo;
    	notifyDataSetChanged();
    }

    private String[] data;
    private String[] userInfo;
    private static final int TYPE_HEAD = 0;
    /**
     * Evaluates to 1; the header uses 0.
     */
    private static final int TYPE_ITEM = TYPE_HEAD + 1;
	private Bitmap headImageBitmap = null;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	BaseViewHolder holder = null;
    	if(viewType == TYPE_HEAD) {
        	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_head_view, parent, false);
            holder = new AccAndSecHeadViewHolder(v, itemClickListener, null);
    	} else {
    		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_recycler_list_item, parent, false);
            holder = new AccAndSecViewHolder(v, itemClickListener, null);
    	}
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	
    	if(viewHolder instanceof AccAndSecViewHolder) {
    		AccAndSecViewHolder vholder = (AccAndSecViewHolder) viewHolder;
    		// Example: adapter position 3 reads data[2].
    		int pos = getPosition(position);
    		vholder.title.setText(data[pos]);
    		// The last data row, and every row while userInfo is null, skip the value logic; the
    		// last row's value is cleared, while other rows keep whatever text their holder
    		// already had.
    		if(userInfo == null || pos == data.length - 1) {
	    		if(pos == data.length - 1) {
	 	    		vholder.name.setText("");
	 	    	}
    		} else {
    			// Read before any update so the comparison below can tell whether this bind
    			// changed the text.
    			String lastText = vholder.name.getText().toString();
    			// Rows past index 3 keep their old text; userInfo needs at least pos + 1 entries
    			// for the rows it covers.
    			if(pos <= 3) {
        			if("".equals(userInfo[pos])) {
        				vholder.name.setText(R.string.click_chg);
        			} else {
        				vholder.name.setText(userInfo[pos]);
        			}
    			}
    			
    			String currentText = vholder.name.getText().toString();
    			if(!initData) {
    				if(!lastText.equals(currentText)) {
    					fragment.setChangeInfo(true);
    				}
    			}
    		}
    	} else if((viewHolder instanceof AccAndSecHeadViewHolder)) {
    		AccAndSecHeadViewHolder vholder = (AccAndSecHeadViewHolder) viewHolder;
    		headImg = vholder.headImg;
    		if(headImageBitmap != null) {
    			vholder.headImg.setImageBitmap(headImageBitmap);
    		} else {
    			vholder.headImg.setImageResource(UserHeadIconUtils.newInstance(fragment.getActivity()).getUserIcon());
    		}
    	}
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, which is still shown when data is null.
        return data != null ? data.length + 1 : 1;
    }
    
    public ImageView getHeadImg() {
		return headImg;
	}

	public void setHeadImageBitmap(Bitmap bitmap) {
		headImageBitmap = bitmap;
		// Rebinds all rows, which also reruns the change check for the data rows.
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return isPositionHeader(position) ? TYPE_HEAD : TYPE_ITEM;
	}
	
	private boolean isPositionHeader(int position) {
        return position == 0;
    }
	
	private int getPosition(int position) {
        return position - 1;
    }

}
