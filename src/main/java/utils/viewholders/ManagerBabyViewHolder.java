/*
 * Passes the row view and listeners to the superclass, then caches a name, sex and birthday text
 * view and an unbind button by id.
 */
package utils.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.kidproject.R;

public class ManagerBabyViewHolder extends BaseViewHolder {
    public TextView mName;
    public TextView mSex;
    public TextView mBirthday;
    public Button mUnbind;

    public ManagerBabyViewHolder(View v, RecyclerItemClickListener listener,
                                 RecyclerItemLongClickListener longClickListener) {
        super(v, listener, longClickListener);
        // The lookup order has no effect; each field depends only on its own id, and a missing id
        // leaves that field null.
        mName = (TextView) v.findViewById(R.id.manager_name);
        mBirthday = (TextView)v.findViewById(R.id.manager_bir);
        mSex = (TextView)v.findViewById(R.id.manager_sex);
        mUnbind = (Button) v.findViewById(R.id.manager_unbind);
    }
}
