/*
 * Displays system push messages in a list with pinned date headers, where a PushMessage whose type
 * is "date" is a header and anything else is a message row. The checked state lives in each
 * PushMessage; setList and countDatanum set the header and checked totals, and setChoice keeps the
 * checked total current and reports through isAllcheckListen whether all message rows are checked.
 * showDel toggles edit mode, which shows checkboxes and makes the whole row toggle its checkbox on
 * the next redraw.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.kidproject.R;

import java.util.ArrayList;

import linktop.bw.uis.PinnedSectionListView;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.objects.PushMessage;

public class LogsSysMessAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    private ArrayList<PushMessage> list;
    private Context mContext;
    /**
     * Cached by getCount and read by setChoice.
     */
    private int listSize;
    private int itemChoiceIndex;
    private int datanum;
    private isAllcheckListen listen;
    private boolean editor;


    public LogsSysMessAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<PushMessage> list,boolean isAllcheck) {
        this.list = list;
        if (isAllcheck) {
            itemChoiceIndex = listSize - datanum;
        }else{
            itemChoiceIndex = 0;
        }
        countDatanum();
    }
    /**
     * One pass counts "date" rows and checked rows; every PushMessage needs a non-null type, since
     * equals is called on it.
     */
    public void countDatanum(){
        datanum=0;
        itemChoiceIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().equals("date")) {
                datanum++;
            }
            if(list.get(i).isChoice()){
                itemChoiceIndex++;
            }
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1; // 类型为1的是日期项
    }

    @Override
    public int getViewTypeCount() {
        return 2; // 包括日期和普通项，所以有2种类型
    }

    @Override
    public int getItemViewType(int position) {
        // Maps "date" to 1, the pinned type, and every other type to 0.
        return (getItem(position).getType().equals("date")) ? 1 : 0;
    }

    @Override
    public int getCount() {
        if (list != null) {
            listSize = list.size();
        }
        return listSize;
    }

    @Override
    public PushMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void showDel(boolean edit){
        editor = edit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // With an empty list null is returned in place of a row.
        if (list.size() < 1) {
            view = null;
        } else {
            final PushMessage pushMessage = list.get(position);
            String type = pushMessage.getType();
            final boolean isChoice = pushMessage.isChoice();
            // Header rows format the timestamp as a date through ConvertUtil.
            if (type.equals("date")) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_logs_date_item, parent, false);
                TextView date = (TextView) view
                        .findViewById(R.id.remotemonitor_tv_date);
                date.setText(ConvertUtil.convertToDate(pushMessage.getDateTime()));
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_logs_sysmess_item, parent, false);
                TextView title = (TextView) view
                        .findViewById(R.id.logs_locate_title);
                TextView message = (TextView) view
                        .findViewById(R.id.logs_locate_details);
                View linearlayout = view.findViewById(R.id.linearlayout);
                final CheckBox cbDel = (CheckBox) view
                        .findViewById(R.id.logs_cb_del);
                cbDel.setChecked(isChoice);

                // 如果是编辑状态，显示checkbox
                if (editor) {
                    cbDel.setVisibility(View.VISIBLE);
                    // In edit mode the whole linear layout toggles the checkbox and routes the
                    // change through setChoice.
                    linearlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (cbDel.isChecked()) {
                                cbDel.setChecked(false);
                                setChoice(position, false);
                            } else {
                                cbDel.setChecked(true);
                                setChoice(position, true);
                            }
                        }
                    });
                } else {
                    cbDel.setVisibility(View.GONE);
                }

                cbDel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean isChecked = cbDel.isChecked();
                        setChoice(position, isChecked);
                    }
                });

                // Message rows show the time of day before the message text.
                String time = ConvertUtil.convertToTime(pushMessage.getDateTime());

                title.setText(pushMessage.getTitle());
                message.setText(time + " " + pushMessage.getMessage());
                message.setText(time + " " + pushMessage.getMessage());
            }
        }
        return view;
    }
    /**
     * All-checked is reported when the count equals listSize minus datanum, e.g. 6 rows with 1
     * header need 5 checks. setOnisAllcheck must be called before the first tap.
     */
    private void setChoice(final int position, boolean isChecked2) {
        list.get(position).setChoice(isChecked2);
        if(isChecked2){
            itemChoiceIndex++;
        }else{
            itemChoiceIndex--;
        }
        LogUtils.e("", "itemChoiceIndex: "+itemChoiceIndex+", datanum: "+datanum+", listSize: "+listSize);
        if (itemChoiceIndex == listSize-datanum) {
            // 选中的数目等于非日期项的数目，则切换为”取消全选“状态
            listen.isAllcheck(true);
        }else{
            listen.isAllcheck(false);
        }
    }
    public void setOnisAllcheck(isAllcheckListen listen){
        this.listen=listen;
    }

    public interface isAllcheckListen{
        public void isAllcheck(boolean isAllcheck);

    }

}
