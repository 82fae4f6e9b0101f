/*
 * Converts between a seven-bit weekday mask and a comma-separated list of localized day names, and
 * formats timestamps with fixed patterns in the default time zone. Some converters take seconds
 * and multiply by 1000, while the server and history ones take milliseconds directly. All
 * formatters are static and shared by every caller.
 */
package utils.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.example.kidproject.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ConvertUtil {

    private static SimpleDateFormat tFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH : mm");
    private static SimpleDateFormat historyfomat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat interactiveFormat = new SimpleDateFormat("MM-dd HH:mm");

    public static String num2day(Context context, int num) {
        LogUtils.e("当前数字", String.valueOf(num));
        // Bit 0x01 is Monday and so on up to 0x40 for Sunday; bits above 0x40 are ignored. For num
        // 5 (0x01 | 0x04) the result is Monday's name, then a comma, then Wednesday's name.
        int[] nums = new int[] { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };
        StringBuffer buffer = new StringBuffer();
        Resources resources = context.getResources();
        for (int i = 0; i < nums.length; i++) {
            if ((nums[i] & num) == nums[i]) {
                switch (nums[i]) {
                    case 0x01:
                        buffer.append(resources.getString(R.string.monday)).append(",");
                        break;
                    case 0x02:
                        buffer.append(resources.getString(R.string.tuesday)).append(",");
                        break;
                    case 0x04:
                        buffer.append(resources.getString(R.string.wednesday)).append(",");
                        break;
                    case 0x08:
                        buffer.append(resources.getString(R.string.thursday)).append(",");
                        break;
                    case 0x10:
                        buffer.append(resources.getString(R.string.friday)).append(",");
                        break;
                    case 0x20:
                        buffer.append(resources.getString(R.string.saturday)).append(",");
                        break;
                    case 0x40:
                        buffer.append(resources.getString(R.string.sunday)).append(",");
                        break;
                    default:
                        break;
                }
            }
        }
        String string = buffer.toString();
        int length = string.length();
        // Drops the trailing comma; a mask with none of the seven bits set returns an empty
        // string.
        if (length != 0)
            return string.substring(0, length - 1);
        return string;
    }

    public static int day2num(Context context, String days) {
        LogUtils.e("当前日期", String.valueOf(days));
        StringBuffer buffer = new StringBuffer();
        int[] nums = new int[7];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = 0;
        }
        Resources r = context.getResources();
        // Monday goes in the last array slot, the least significant binary digit, matching 0x01 in
        // num2day.
        if (days.contains(r.getString(R.string.monday))) {
            nums[6] = 1;
        }
        if (days.contains(r.getString(R.string.tuesday))) {
            nums[5] = 1;
        }
        if (days.contains(r.getString(R.string.wednesday))) {
            nums[4] = 1;
        }
        if (days.contains(r.getString(R.string.thursday))) {
            nums[3] = 1;
        }
        if (days.contains(r.getString(R.string.friday))) {
            nums[2] = 1;
        }
        if (days.contains(r.getString(R.string.saturday))) {
            nums[1] = 1;
        }
        if (days.contains(r.getString(R.string.sunday))) {
            nums[0] = 1;
        }
        for (int i = 0; i < nums.length; i++) {
            buffer.append(nums[i]);
        }
        LogUtils.e("当前二进制", String.valueOf(buffer.toString()));
        // The seven digits are read as base 2 with Sunday first; Monday plus Wednesday gives
        // 0000101, which is 5.
        return Integer.parseInt(buffer.toString(),2);
    }

    public static String convertToDate(long ts) {
        // ts is in seconds, and multiplying by 1000 gives the milliseconds that Date expects.
        return dateFormat.format(new Date(ts * 1000));
    }

    public static String convertToTime(long ts) {
        return timeFormat.format(new Date(ts * 1000));
    }

    public static String convertToT(long ts) {
        // The long is boxed to a Long, which DateFormat formats as milliseconds since the epoch.
        return tFormat.format(ts * 1000);
    }

    public static String convertToTimelineDate(long ts) {
        return interactiveFormat.format(ts * 1000);
    }

    /**
     * 服务器
     */
    public static String convertToServerT(long ts) {
        Date d = new Date(ts);
        String date = serverDateFormat.format(d);
        String time = serverTimeFormat.format(d);
        // Joins the date and time with a literal T, the same text historyfomat produces in one
        // pattern.
        return date + "T" + time;
    }

    /**
     * Unlike the converters above, ts here is already in milliseconds.
     */
    public static String convertToHistory(long ts) {
        return serverDateFormat.format(new Date(ts));
    }

    public static String newHistoryDate(long ts) {
        Long l = ts;
        // Gives the same result as convertToHistory, but passes the boxed millisecond value
        // instead of a Date.
        return serverDateFormat.format(l);
    }

    public static String convertToSvsHistory(long ts) {
        return historyfomat.format(new Date(ts));
    }

    public static int[] getPhoneToday() {
        Date d = new Date();
        String date = serverDateFormat.format(d);
        // Splitting yyyy-MM-dd yields year, month and day, so the array has three entries and the
        // month counts from 1.
        String[] day = date.split("-");
        int[] dayNubmer = new int[day.length];

        for (int i = 0; i < day.length; i++) {
            dayNubmer[i] = Integer.parseInt(day[i]);
        }
        return dayNubmer;
    }
}
