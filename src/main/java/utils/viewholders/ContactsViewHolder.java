/*
 * Passes a contact row's view and click listeners to the superclass, then caches six views by id:
 * a group label, the item layout, a head image, a name, a phone number and an edit label.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class ContactsViewHolder extends BaseViewHolder {

    public TextView tvGroup;
    public LinearLayout layoutItem;
    public ImageView ivHeadImg;
    public TextView tvName;
    public TextView tvPhoneNum;
    public TextView tvEdit;


    public ContactsViewHolder(View v, RecyclerItemClickListener listener,
                              RecyclerItemLongClickListener longClickListener) {
        super(v, listener, longClickListener);

        // If the inflated layout lacks any of these ids, findViewById returns null and that field
        // stays null, so callers must check before they use it.
        tvGroup = (TextView) v.findViewById(R.id.tv_group);
        layoutItem = (LinearLayout) v.findViewById(R.id.layout_item);
        ivHeadImg = (ImageView) v.findViewById(R.id.iv_head_img);
        tvName = (TextView) v.findViewById(R.id.tv_name);
        tvPhoneNum = (TextView) v.findViewById(R.id.tv_phone_num);
        tvEdit = (TextView) v.findViewById(R.id.tv_edit);
    }


}
