/*
 * Copies the current device's phone number from its profile into BearApplication.simCode, falling
 * back to the tid when tel is null or empty; nothing changes when no profile exists.
 */
package utils.common;

import linktop.bw.activity.BearApplication;

import utils.objects.ProfileBean;

public class SimCodeUtil {
	private static SimCodeUtil simCodeUtil = new SimCodeUtil();
	
	public static SimCodeUtil instance(){
		return simCodeUtil;
	}
	
	public void modifyApplicationSimCode(){
		ProfileBean profile=BearApplication.getInstance().getProfile(BearApplication.deviceId);
		if(profile!=null){
			String tel = profile.getTel();
			if(tel == null || "".equals(tel)){
				tel=profile.getTid();
			}
			BearApplication.simCode=tel;
		}
	}
	
}
