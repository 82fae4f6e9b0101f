package utils.map;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * What a history marker shows: HisDataHolder's source, accuracy and address, the point's times in
 * seconds (also kept "T"-joined as HisDataHolder's time) and whether the address was looked up.
 */
public class HolderMap extends HisDataHolder {

	private ArrayList<Long> times;
	private boolean search;

	public HolderMap(ArrayList<Integer> sNs, ArrayList<Long> times, int from, int range, String address,
			boolean search) {
		super(from, range, TextUtils.join("T", times), address, TextUtils.join("T", sNs));
		this.times = times;
		this.search = search;
	}

	public ArrayList<Long> getTimes() {
		return times;
	}

	public String getAddress() {
		return getAdrs();
	}

	public void setAddress(String address) {
		setAdrs(address);
	}

	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}
}
