/*
 * Reports whether the GPS provider is enabled and builds a dialog that leads to the location
 * settings screen. If that screen cannot be opened, the general settings screen is tried instead.
 */
package utils.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;

import com.example.kidproject.R;

import linktop.bw.uis.BaseDialog;

/**
 * 检测手机GPS开关状态
 */
public class GpsCheckUtils {
	/**
	 * Checks only the GPS provider; network-based location being on does not make this true.
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_open = lm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		return  gps_open;
	}
	/**
	 * 构建提示打开GPS的对话框
	 */
	public static void showSettingGpsDialog(final Context context) {
		boolean isIgnore = false;
		if (!isIgnore) {
			final BaseDialog dialog = new BaseDialog(context);
			dialog.setTitle(R.string.comment);
			dialog.setMessage("您可以打开GPS开关，以便获取更精准手机定位！");
			dialog.setCheckBox("不再提示", new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			
			dialog.setNegativeButton(null);
			// The dialog is dismissed before the settings screen is opened.
			dialog.setPositiveButton("去打开",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					openGpsSettingUI(context);
				}
			});
		}
	
	}
	
	/**
	 * 打开手机GPS的设置Ui，失败时打开系统设置
	 */
	private static void openGpsSettingUI(final Context context) {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is needed when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Fallback to the general settings screen; a failure there is ignored.
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				context.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

}
