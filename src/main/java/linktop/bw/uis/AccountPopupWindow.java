/*
 * Shows account strings as a drop-down list under an anchor view and reports the tapped account
 * through OnGetAccount, then closes. The constructor builds the list and popup once, so it takes
 * the anchor's width at that moment. show() opens the popup and scrolls the list to the current
 * account if setCurrentAccount gave a non-empty one. onItemClick calls the listener with no null
 * check, so setOnGetAccount has to be called before the user can tap a row.
 */
package linktop.bw.uis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.kidproject.R;

import java.util.ArrayList;

/**
 * 账号切换的窗口
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AccountPopupWindow implements AdapterView.OnItemClickListener
{
	private PopupWindow pop;
	private View mAnchor;
	private ListView mListView;
	/**
	 * Also backs the adapter, so a row position is directly an index into this list.
	 */
	private ArrayList<String> accountList;
	private OnGetAccount onGetAccount;
	private String mCurrentAccount = "";// 当前已经登录的账号

	public AccountPopupWindow(AppCompatActivity context, View anchor, ArrayList<String> accountList)
	{
		this.accountList = accountList;
		View inflate = getView(context);
		mAnchor = anchor;
		// getWidth is 0 until the anchor has been laid out, so build this after layout or the
		// popup gets no size.
		int width = mAnchor.getWidth();
		// Height is two sevenths of the width in integer math, for example a 700 px anchor gives a
		// 700 x 200 px popup.
		pop = new PopupWindow(inflate, width, width * 2 / 7);
		Drawable drawable = context.getResources().getDrawable(R.drawable.bg_message_window);
		pop.setBackgroundDrawable(drawable);
		pop.setOutsideTouchable(true);
	}

	@SuppressLint("InflateParams")
	private View getView(Context context)
	{
		View inflate = LayoutInflater.from(context).inflate(R.layout.layout_list_view, null, false);
		mListView = (ListView) inflate.findViewById(R.id.listView1);
		mListView.setDivider(null);
		ArrayAdapter<String> adpter = new ArrayAdapter<String>(context, R.layout.item_acc_list, accountList);
		mListView.setAdapter(adpter);
		mListView.setOnItemClickListener(this);
		return inflate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Same list as the adapter, so the clicked position maps straight to the account string.
		String account = accountList.get(position);
		onGetAccount.changeAccount(account);
		dismiss();
	}

	public void dismiss()
	{
		pop.dismiss();
	}

	public void show()
	{
		// The -4 y offset lifts the popup 4 px so it overlaps the anchor's bottom edge.
		pop.showAsDropDown(mAnchor, 0, -4);
		// An empty string means no current account, so the list keeps its scroll position.
		if (!"".equals(mCurrentAccount))
		{
			int indexOfPosition = accountList.indexOf(mCurrentAccount);
			mListView.setSelection(indexOfPosition);
		}
	}

	public void setOnGetAccount(OnGetAccount onGetAccount)
	{
		this.onGetAccount = onGetAccount;
	}

	public void setCurrentAccount(String currentAccount)
	{
		this.mCurrentAccount = currentAccount;
	}

	public boolean isShowing()
	{
		return pop.isShowing();
	}

	public interface OnGetAccount
	{
		public void changeAccount(String account);
	}
}
