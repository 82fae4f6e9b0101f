/*
 * Passes a message row's view and click listeners to the superclass, then caches twelve views by
 * id for one message item. These cover a date, a round head image, a nickname, the message body
 * layout and text, a record image with its length, an SOS label, a progress bar, a resend button,
 * a state label and a reload label.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.kidproject.R;

import linktop.bw.uis.RoundImageView;

public class InteractiveViewHolder extends BaseViewHolder {
    public RoundImageView ivHead;
    public TextView tvDate;
    public TextView tvNickName;
    public TextView tvMsg;
    public TextView tvLen;
    public LinearLayout llMsg;
    public ImageView ivRecord;
    public ProgressBar progress;
    public TextView tvSos;
    public ImageButton ibResend;
    public TextView tvMessageState;
    public TextView tvReload;

    public InteractiveViewHolder(View v, int viewType, RecyclerItemClickListener listener,
                                 RecyclerItemLongClickListener longClickListener) {
        super(v, listener, longClickListener);
        // Each cast assumes the view under that id has the expected type; a view of another type
        // throws ClassCastException here, and a missing id leaves the field null.
        tvDate = (TextView) v.findViewById(R.id.tv_date);
        // The iv_head view must be a RoundImageView, not a plain ImageView, or this cast fails.
        ivHead = (RoundImageView) v.findViewById(R.id.iv_head);
        tvNickName = (TextView) v.findViewById(R.id.tv_nickname);
        llMsg = (LinearLayout) v.findViewById(R.id.ll_msg);
        tvMsg = (TextView) v.findViewById(R.id.tv_msg);
        ivRecord = (ImageView) v.findViewById(R.id.iv_record);
        tvLen = (TextView) v.findViewById(R.id.tv_record_len);
        tvSos = (TextView) v.findViewById(R.id.tv_sos);
        progress = (ProgressBar) v.findViewById(R.id.progress);
        ibResend = (ImageButton) v.findViewById(R.id.ib_resend);
        tvMessageState = (TextView) v.findViewById(R.id.tv_msg_state);
        tvReload = (TextView) v.findViewById(R.id.tv_reload);
    }

}
