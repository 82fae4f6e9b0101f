package utils.map;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A day's points in report order, and the reports at each point (GetDataBean.sN = index + 1).
 */
public class GetDataReturnBean {

	private ArrayList<LatLng> latLngs;
	private LinkedHashMap<LatLng, ArrayList<GetDataBean>> map;

	public GetDataReturnBean(ArrayList<LatLng> latLngs, LinkedHashMap<LatLng, ArrayList<GetDataBean>> map) {
		this.latLngs = latLngs;
		this.map = map;
	}

	public ArrayList<LatLng> getLatLngs() {
		return latLngs;
	}

	public LinkedHashMap<LatLng, ArrayList<GetDataBean>> getMap() {
		return map;
	}
}
