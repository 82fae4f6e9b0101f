/*
 * Shows a drop-down list of devices by kid name and reports the chosen device ID through
 * getCurrentPid. When the window is built, it keeps only IDs that have an entry in devMap.
 * listedPidList records those IDs in row order so a tapped row maps back to its ID. Later changes
 * to the passed list or map are not reflected. After a tap the listener runs first, and the window
 * closes 148 ms later. The listener is called without a null check, so setOnGetCurrentPid must
 * come first.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.kidproject.R;

import java.util.ArrayList;
import java.util.HashMap;

import utils.objects.Device;

/**
 * 设备切换的窗口
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DevicePopupWindow implements AdapterView.OnItemClickListener
{
	private PopupWindow pop;
	private ArrayList<String> pidList;
	private HashMap<String, Device> devMap;
	private getCurrentPid mGetPid;
	// 列表中实际显示的PID，与列表项一一对应
	private ArrayList<String> listedPidList = new ArrayList<>();

	public DevicePopupWindow(AppCompatActivity context, ArrayList<String> pidList,HashMap<String, Device> devMap)
	{
		this.pidList = pidList;
		this.devMap = devMap;
		View inflate = getView(context);
		// The popup wraps its content size. Focusable with a background lets outside touches and
		// the back key close it.
		pop = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		Drawable drawable = context.getResources().getDrawable(R.drawable.bg_device_list);
		pop.setBackgroundDrawable(drawable);
		pop.setOutsideTouchable(true);
	}

	@SuppressLint("InflateParams")
	private View getView(Context context)
	{
		ArrayList<String> nameOfKidList = new ArrayList<>();
		String nameOfKid;
		// Example: for pidList [A, B, C] with B missing from devMap, rows 0 and 1 map to A and C.
		// So a row position can't index pidList directly.
		for (int i=0;i< pidList.size();i++){
			String pid=pidList.get(i);
			if (devMap.containsKey(pid)) {
				nameOfKid=devMap.get(pid).getNameOfKid();
				// A null or empty kid name is shown as the default name string.
				if ("".equals(nameOfKid) || nameOfKid==null) {
					nameOfKid=context.getString(R.string.name_of_kid_default);
				}
				nameOfKidList.add(nameOfKid);
				listedPidList.add(pid);
			}
		}
		View inflate = LayoutInflater.from(context).inflate(R.layout.layout_list_view, null, false);
		ListView mListView = (ListView) inflate.findViewById(R.id.listView1);
		ArrayAdapter<String> adpter = new ArrayAdapter<String>(context, R.layout.item_device_list, nameOfKidList);
		mListView.setAdapter(adpter);
		mListView.setOnItemClickListener(this);
		return inflate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
	{
		// Row position indexes listedPidList, which matches the adapter's rows one for one.
		String pid = listedPidList.get(position);
		mGetPid.changeCurrentPid(pid);
		// The listener has already run by the time this delayed close is posted on the clicked
		// row's view.
		view.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				windowDismiss();
			}
		}, 148);
	}

	private void windowDismiss()
	{
		pop.dismiss();
	}

	public void windowShow(View anchor)
	{
		// The popup is placed right under the anchor, shifted 56 px to the right.
		pop.showAsDropDown(anchor, 56, 0);
	}

	public void setOnGetCurrentPid(getCurrentPid getPid)
	{
		this.mGetPid = getPid;
	}

	/**
	 * 获得当前的PID（设备ID），于用户选择菜单不同，改变当前PID
	 * 
	 */
	public interface getCurrentPid
	{
		public void changeCurrentPid(String pid);
	}
}
