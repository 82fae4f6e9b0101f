/*
 * Picks one of six default avatar drawables per account and keeps the choice in SharedPreferences
 * under user_icon_index_ plus the account's number, so a number gets the same icon once chosen.
 * doRandom resolves the logged-in account into the cached userIcon. getIcon does the same lookup
 * for any phone number without touching that cache.
 */
package utils.common;

import android.content.Context;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;

import java.util.Random;

public class UserHeadIconUtils {
	
	private static UserHeadIconUtils mUserHeadIconUtils ;
	
	private Context mContext;
	
	private int iconIndex;
	private int userIcon;

	private int[] defaultIcons;
	
	public UserHeadIconUtils(Context mContext){
		this.userIcon = 0;
		this.mContext = mContext;
		getDefualtIconArray();
	}
	
	/**
	 * The first context passed is kept for the life of the process; later calls return that same
	 * instance unchanged.
	 */
	public static UserHeadIconUtils newInstance(Context mContext){
		if(mUserHeadIconUtils == null){
			mUserHeadIconUtils = new UserHeadIconUtils(mContext);
		}
		return mUserHeadIconUtils;
	}
	
	/**
	 * get default icon
	 */
	private void getDefualtIconArray() {
		defaultIcons = new int[] {
				R.drawable.icon_head_member_default_0, 
				R.drawable.icon_head_member_default_1, 
				R.drawable.icon_head_member_default_2,
				R.drawable.icon_head_member_default_3, 
				R.drawable.icon_head_member_default_4,
				R.drawable.icon_head_member_default_5 };
	}

	private int getRandomIndex(){
		Random rand = new Random();
		// nextInt(600000) gives 0 to 599999, and integer division by 100000 gives 0 to 5, one
		// index per default icon; for example, 345678 yields 3.
		int index = rand.nextInt(600000);
		return index/100000;
	}
	
	public void doRandom(){
		if(defaultIcons == null){
			getDefualtIconArray();
		}
		String acc = SPUtils.getAccountString(mContext, "_userI");
		String accNum = MiscUtil.getNumber(acc);
		String spKey = "user_icon_index_"+accNum;
		// -1 is the default for an account with no stored index; a new random index is then saved
		// so later calls reuse it.
		iconIndex = (Integer) SPUtils.get(mContext,spKey,-1);
		if(iconIndex == -1){
			int i = getRandomIndex();
			SPUtils.put(mContext, spKey, i);
			iconIndex = i;
		}
		userIcon = defaultIcons[iconIndex];
		LogUtils.e("UserHeadIconUtils - doRandom", "userIcon:"+getIconBackGroundColor()+" *** "+iconIndex);
	}
	
	public  int getIcon(String phoneNum){
		String accNum = MiscUtil.getNumber(phoneNum);
		if(defaultIcons == null){
			getDefualtIconArray();
		}
		String spKey = "user_icon_index_"+accNum;
		Integer Index = (Integer) SPUtils.get(mContext,spKey,-1);
		if(Index == -1){
			Index = getRandomIndex();
			SPUtils.put(mContext, spKey, Index);
		}
		return defaultIcons[Index];
	}
	
	public int getUserIcon(){
		// Zero means no icon has been chosen yet, so the first call resolves one through doRandom.
		if(userIcon == 0){
			doRandom();
		}
		LogUtils.e("UserHeadIconUtils - getUserIcon", "userIcon:"+getIconBackGroundColor()+" *** "+iconIndex);
		return userIcon;
	}
	
	private String getIconBackGroundColor(){
		String result = null;
		if(userIcon == defaultIcons[0]){
			result = "墨绿 - 0";
		}else if(userIcon == defaultIcons[1]){
			result = "黄 - 1";
		}else if(userIcon == defaultIcons[2]){
			result = "蓝 - 2";
		}else if(userIcon == defaultIcons[3]){
			result = "淡红 - 3";
		}else if(userIcon == defaultIcons[4]){
			result = "紫 - 4";
		}else if(userIcon == defaultIcons[5]){
			result = "淡绿 - 5";
		}
		return result;
	}
	
}
