/*
 * Caches the PackageInfo of one package, looked up at construction, and serves its package name,
 * version code and version name singly or as one array.
 */
package utils.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfos {
	
	private PackageInfo info;
	
	public static final int PACKAGE_NAME = 0x00;
	public static final int VERSION_CODE = 0x01;
	public static final int VERSION_NAME = 0x02;
	
	
	public AppInfos(Activity activity,final String PackageName) {
		PackageManager manager = activity.getPackageManager();
		// A null or empty name falls back to the activity's own package; if the lookup fails, info
		// stays null.
		try {
			info = manager.getPackageInfo(
				PackageName == null || ("".equals(PackageName)) ? activity.getPackageName() : PackageName
				,0
			);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public Object[] getAppInfo(){
		// Element order matches the index constants: 0 is the package name, 1 the version code and
		// 2 the version name.
		Object[] obj = {getPackageName(),getVersionCode(),getVersionName()};
		return obj;
	}
	
	public int getVersionCode(){
		return info.versionCode;
	}
	
	public String getVersionName(){
		return info.versionName;
	}
	
	public String getPackageName(){
		return info.packageName;
	}
}
