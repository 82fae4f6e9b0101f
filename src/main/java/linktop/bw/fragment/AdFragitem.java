/*
 * Shows one drawable, whose resource id the static factory setImageResore stores in the fragment's
 * arguments. onCreateView reads it back, falling back to not_lgoin_ad when absent. onResume and
 * onPause report page start and end to MobclickAgent.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

public class AdFragitem extends Fragment {

	/**
	 * Passing the id through arguments keeps it when the system recreates the fragment.
	 */
	public static AdFragitem setImageResore(int mResID) {
		AdFragitem fragment = new AdFragitem();
		Bundle args = new Bundle();
		args.putInt("id", mResID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ad_fragitem, container,
				false);
		int id = getArguments().getInt("id", R.drawable.not_lgoin_ad);
		ImageView ad_item = ((ImageView) v.findViewById(R.id.ad_item));
		ad_item.setImageResource(id);
		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("adfragitem");
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("adfragitem"); 
	}

}
