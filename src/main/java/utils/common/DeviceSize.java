/*
 * Wraps the application's display metrics to give the screen size, convert between pixels and
 * density, and read the status bar height. It also resizes views by a scale factor and measures a
 * view at its preferred size.
 */
package utils.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 
 * 
 * 获取设备尺寸信息
 */
public class DeviceSize {
	private DisplayMetrics dm;
	private Context mContext;
	/**
	 * These match the array indices returned by getViewMeasure: 1 for width, 0 for height.
	 */
	public static final int width =1;
	public static final int height = 0;
	public DeviceSize(Context context) {
		mContext = context;
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
	}

	public int getDeviceWidth() {
		return dm.widthPixels;
	}

	public  int getDeviceHeight() {
		return dm.heightPixels;
	}

	/**
	 * Reads the platform's internal status_bar_height resource id by reflection; any failure is
	 * printed and 0 is returned.
	 */
	public int getStatusBarHeight() {
		int height = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			height = mContext.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return height;
	}

	/**
	 * The new width is width * scale, truncated; for example, 720 * 0.5 gives 360. The view must
	 * already have LayoutParams.
	 */
	public void setViewWidth(View v, int width,
			double scale) {
		ViewGroup.LayoutParams sacle = v.getLayoutParams();
		sacle.width = (int) (width * scale);
		v.setLayoutParams(sacle);
	}

	public void setViewHeight(View v, int height,
			double scale) {
		ViewGroup.LayoutParams sacle = v.getLayoutParams();
		sacle.height = (int) (height * scale);
		v.setLayoutParams(sacle);
	}
	
	/**
	 * Converts density-independent units to pixels, truncating; for example, density 1.5 and size
	 * 10 give 15.
	 */
	public  int getValue(int size){
		float density = dm.density;
		return (int) (density * size);
	}
	
	public float getDensity(){
		return dm.density;
	}
	/**
	 * 给定一个view 返回它的尺寸 view 返回的数组 0为高度，1为宽度
	 */
	public static int[] getViewMeasure(View view) {
		int[] measuredWidthAndHeight = new int[2];
		// Both specs are UNSPECIFIED with size 0, so the view reports the size it wants with no
		// parent constraint.
		int calculateMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(calculateMeasureSpec, width);
		measuredWidthAndHeight[0] = view.getMeasuredHeight();
		measuredWidthAndHeight[1] = view.getMeasuredWidth();
		return measuredWidthAndHeight;
    }

}
