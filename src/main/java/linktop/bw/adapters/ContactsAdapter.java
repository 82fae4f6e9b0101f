/*
 * Binds MemberBean entries into contact rows in one of two modes chosen by setItemViewType. Mode 0
 * prefixes numbers with "电话:" and shows an edit button, while mode 1 shows a delete button and
 * labels the user's own and main accounts. The first editable row that follows a non-editable one
 * carries a group header giving the editable count, computed as list size minus unWhiteSize,
 * against limit. The button routes to ContactsActivity's edit dialog or MemberActivity's delete
 * dialog depending on the host. Head icons come from a cached image file named by the account
 * number, else from a relation-based or UserHeadIconUtils default.
 */
package linktop.bw.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.MemberActivity;

import utils.common.Config;
import utils.common.LogUtils;
import utils.common.UserHeadIconUtils;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;
import utils.viewholders.ContactsViewHolder;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> {
	private ArrayList<MemberBean> mList;
	private Activity activity;

	public ContactsAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setList(ArrayList<MemberBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Number of entries outside the custom list; subtracted from the list size to get the count
	 * shown in the group header.
	 */
	private int unWhiteSize;
	private int limit;

	/**
	 * Does not notify, so call it before setList or refresh the adapter afterwards.
	 */
	public void setUnWhiteSize(int unWhiteSize, int limit) {
		this.limit = limit;
		this.unWhiteSize = unWhiteSize;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void onBindViewHolder(ContactsViewHolder holder, int position) {
		MemberBean bean = mList.get(position);
		String relation = bean.getRelation();
		boolean canEdit = bean.isCanEdit();
		String account = bean.getAccount();
		int flag = bean.getFlag();

		showHeadIcon(holder.ivHeadImg, account, relation);
		LogUtils.e("position:"+position,"relation:"+ relation + " flag:" + flag);
		// Mode 1 labels: flag 0 gives "我(relation)", flag 2 gives "我(relation)主帐号", flag 1 gives
		// "主帐号(relation)"; any other flag leaves relation as is.
		if (itemViewType == 1) {
			if (flag == 0) {
				relation = "我(" + relation + ")";
			} else if (flag == 2) {
				relation = "我(" + relation + ")主帐号";
			} else if (flag == 1) {
				relation = "主帐号(" + relation + ")";
			}

		} else {
			// Mode 0 marks flags 0 and 2 alike with a "(我)" prefix.
			if (flag == 0 || flag == 2) {
				relation = "(我)" + relation;
			}
		}
		holder.tvName.setText(relation);
		account = MiscUtil.getNumber(account);
		if (itemViewType == 0) {
			account = "电话:" + account;
			holder.tvEdit.setText(R.string.edit);
		} else {
			holder.tvEdit.setText(R.string.delete);
		}
		// Hidden by default so a recycled row does not keep a stale header; only the transition
		// row turns it back on.
		holder.tvGroup.setVisibility(View.GONE);
		holder.tvPhoneNum.setText(account);

		if (canEdit) {
			// An editable entry at position 0 never gets the header, because there is no earlier
			// row to compare with.
			if (position > 0) {
				if (!mList.get(position - 1).isCanEdit()) {
					holder.tvGroup.setVisibility(View.VISIBLE);
					String str = "自定义白名单";
					if (itemViewType == 1) {
						str = "邀请列表";
					}
					// Example: 8 entries, unWhiteSize 3 and limit 10 give "(5/10)".
					holder.tvGroup.setText(str + "(" + (mList.size() - unWhiteSize) + "/" + limit + ")");
				}
			}
			holder.tvEdit.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind and captures the position at bind time.
			doEdite(position, holder.tvEdit);
			holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list);
		} else {
			holder.tvEdit.setVisibility(View.GONE);
			holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list_normal);
		}
	}

	private void showHeadIcon(ImageView ivHeadImg, String account, String relation) {
		String path = Config.imagePath + MiscUtil.getNumber(account);
		File file = new File(path);
		if (file.exists()) {
			// A file that exists but fails to decode falls back to the same default icons as a
			// missing file.
			Bitmap decodeFile = BitmapFactory.decodeFile(path);
			if (decodeFile != null) {
				ivHeadImg.setImageBitmap(decodeFile);
			} else {
				// Six relation strings override the UserHeadIconUtils default; relation must be
				// non-null for these equals calls.
				int headIconRes = UserHeadIconUtils.newInstance(activity).getIcon(account);
				if (relation.equals(activity.getString(R.string.dad))) {
					headIconRes = R.drawable.checkbox_dad_normal;
				} else if (relation.equals(activity.getString(R.string.mom))) {
					headIconRes = R.drawable.checkbox_mom_normal;
				} else if (relation.equals(activity.getString(R.string.grandfather))) {
					headIconRes = R.drawable.checkbox_grandfather_normal;
				} else if (relation.equals(activity.getString(R.string.grandmother))) {
					headIconRes = R.drawable.checkbox_grandmother_normal;
				} else if (relation.equals(activity.getString(R.string.grandpa))) {
					headIconRes = R.drawable.checkbox_grandpa_normal;
				} else if (relation.equals(activity.getString(R.string.grandma))) {
					headIconRes = R.drawable.checkbox_grandma_normal;
				}
				ivHeadImg.setImageResource(headIconRes);
			}
		} else {
			int headIconRes = UserHeadIconUtils.newInstance(activity).getIcon(account);
			if (relation.equals(activity.getString(R.string.dad))) {
				headIconRes = R.drawable.checkbox_dad_normal;
			} else if (relation.equals(activity.getString(R.string.mom))) {
				headIconRes = R.drawable.checkbox_mom_normal;
			} else if (relation.equals(activity.getString(R.string.grandfather))) {
				headIconRes = R.drawable.checkbox_grandfather_normal;
			} else if (relation.equals(activity.getString(R.string.grandmother))) {
				headIconRes = R.drawable.checkbox_grandmother_normal;
			} else if (relation.equals(activity.getString(R.string.grandpa))) {
				headIconRes = R.drawable.checkbox_grandpa_normal;
			} else if (relation.equals(activity.getString(R.string.grandma))) {
				headIconRes = R.drawable.checkbox_grandma_normal;
			}
			ivHeadImg.setImageResource(headIconRes);
		}
	}

	private void doEdite(final int position, TextView tvEdit) {
		tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the entry at the captured position when clicked, so the list must not have
				// shifted since the last bind.
				MemberBean memberBean = mList.get(position);
				// The two host checks are independent; each host type gets its own dialog.
				if (activity instanceof ContactsActivity) {
					((ContactsActivity) activity).showEditMembersDialog("修改", memberBean, position);
				}
				if (activity instanceof MemberActivity) {
					((MemberActivity) activity).showDeletInvitatesDialog(memberBean, position);
				}
			}
		});
	}

	@Override
	public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
		// Only a long-click listener is passed, and it is read here, so set it before the
		// RecyclerView creates holders.
		ContactsViewHolder viewHolder = new ContactsViewHolder(view, null, mClickLongListener);
		return viewHolder;
	}

	private BaseViewHolder.RecyclerItemLongClickListener mClickLongListener;

	public void setOnItemLongClickListener(BaseViewHolder.RecyclerItemLongClickListener clickLongListener) {
		this.mClickLongListener = clickLongListener;
	}

	/**
	 * Defaults to mode 0.
	 */
	private int itemViewType = 0;

	public void setItemViewType(int type) {
		this.itemViewType = type;
	}
}
