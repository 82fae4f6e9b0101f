/*
 * Shows toasts with custom layouts from static methods and keeps only one on screen by cancelling
 * the previous Toast first. A static tag picks the layout: 0 gives the normal one, 1 the failed
 * one, and any other value shows nothing. The tag keeps its value across calls until setTag or
 * reset changes it.
 */
package linktop.bw.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kidproject.R;

public class ToastUtil {

	/**
	 * Holds the most recent toast so that the next show or cancelToast can cancel it.
	 */
	private static Toast toast;
	/**
	 * Holds the shared style selector, which every later show call reads.
	 */
	private static int tag = 0;

	/**
	 * 设置tag,影响toast显示的样式
	 */
	public static void setTag(int t) {
		ToastUtil.tag = t;
	}

	/**
	 * 显示字符串的toast
	 */
	public static void show(Context context,String str){
		// A null context is ignored without any message.
		if(context!=null){
			if(tag == 0){
				showToast(context,str,R.layout.layout_toast,R.id.textView_toast);
			}else if(tag == 1){
				showToast(context,str,R.layout.layout_toast_failed,R.id.textView_toast_error);
			}
		}
	}
	
	/**
	 * 显示资源文件的toast
	 */
	public static void show(Context context,int strId){
		if(context!=null){
			if(tag == 0){
				// Resolves the resource id to text, then chooses the layout the same way as the
				// string overload.
				showToast(context,context.getResources().getText(strId).toString(),R.layout.layout_toast,R.id.textView_toast);
			}else if(tag == 1){
				showToast(context,context.getResources().getText(strId).toString(),R.layout.layout_toast_failed,R.id.textView_toast_error);
			}
		}
	}
	
	public static void reset(){
		tag = 0;
	}
	
	private static void showToast(Context context,String str,int id,int tvID){
		
		// Cancelling first keeps new toasts from queuing behind older ones.
		if(toast != null){
			toast.cancel();
		}
		toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflates the layout without a parent, because the view is handed straight to the toast.
		View layout = inflater.inflate(id, null);
		TextView tv = (TextView)layout.findViewById(tvID);
		tv.setText(str);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void cancelToast(){
		if(toast != null){
			toast.cancel();
		}
	}
	
	/**
	 * The private constructor blocks instances; every member is static.
	 */
	private ToastUtil(){
		
	}
}
