/*
 * Loads one date's location records, filters them, and draws them on an AMap map as markers and,
 * when asked, as a line through the points in sN order. The constructor drives the flow: it sends
 * handler status codes, fetches and filters the data, clears the map, then calls mDrawPoint, which
 * chooses a single-marker, multi-marker or line path by point count. The line path orders points
 * with findStartAndEndPoint and hands each one to MapUtil.addMarkerAndLineToMap, which joins
 * consecutive calls through MapUtil's static last-point field. Each marker drawn is put into the
 * caller's Marker-to-HolderMap map, which is filled in place and returned.
 */
package utils.map;

import android.content.Context;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import linktop.bw.uis.ToastUtil;

public class DrawPointOrLine_test {
	private Context context;

	/**
	 * Holds the points in the order the line is drawn. setAnimLats reverses its list in place
	 * before storing it, so this is the ascending-sN order that m_MAAAD walks.
	 */
	private ArrayList<LatLng> animLats;

	public ArrayList<LatLng> getAnimLats() {
		return animLats;
	}
	/**
	 * 用来存储每一个点的最小号和最大号
	 *
	 */
	class Cminmax {
		/**
		 * min is -1 when the point has a single sN. max is the largest sN at the point.
		 */
		private int min;
		private int max;
		public Cminmax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public int getMin() {
			return min;
		}

		public int getMax() {
			return max;
		}

	}

	public void setAnimLats(ArrayList<LatLng> animLats) {
		// This reverses the caller's own list, not a copy. m_MAAAD depends on that, because it
		// keeps iterating the same list object after this call.
		Collections.reverse(animLats);
		this.animLats = animLats;
	}

	/**
	 *
	 * @param shareOfLine
	 *            是否画线
	 */
	public DrawPointOrLine_test(Context context, String date, Handler handler, boolean shareOfLine, AMap aMap,
			HashMap<Marker, HolderMap> mDrawPoint) {
		this.context = context;
		// 获取数据
		handler.sendEmptyMessage(51);
		GetData data = new GetData(date, context);
		GetDataReturnBean Result = data.getDataFrom(handler);
		if (Result != null) {
			if (Result.getLatLngs().size() > 0) {
				DataFilter dataFilter = new DataFilter();
				LinkedHashMap<LatLng, ArrayList<GetDataBean>> result = dataFilter.m_Filter(Result);
				handler.sendEmptyMessage(52);// 过滤完成

				// 过滤后到画点线的过程
				aMap.clear();
				// In both branches the raw points from Result.getMap() are drawn first as plain
				// markers. When a marker is added, addMarkersToMap clears MapUtil's last point, so
				// the line that follows starts fresh.
				if (result.size() > 1 && shareOfLine) {
					mDrawPoint(false, aMap, Result.getMap(), mDrawPoint);
					// 集合中的数据量大于等于2时，才可以画线动画
					mDrawPoint(shareOfLine, aMap, result, mDrawPoint);
				} else {
					mDrawPoint(false, aMap, Result.getMap(), mDrawPoint);
				}

				if (shareOfLine && result.size() > 1) {// result.size()==1时，是一个点，没有必要画线的动画
					handler.sendEmptyMessage(50);
				} else {
					handler.sendEmptyMessage(53);
				}
			} else {
				handler.sendEmptyMessage(-53);
			}
		} else {
			// 没有数据
			handler.sendEmptyMessage(-53);
		}

	}

	/**
	 * @param isDrawLine
	 *            是否画线
	 * @param aMap
	 * @param result
	 *            存储了LatLng,GetDataBean
	 */
	public HashMap<Marker, HolderMap> mDrawPoint(boolean isDrawLine, AMap aMap,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> result, HashMap<Marker, HolderMap> mDrawPoint) {

		// 获取latlng的集合
		ArrayList<LatLng> mdplLatLng = new ArrayList<>();
		Iterator<LatLng> it = result.keySet().iterator();
		while (it.hasNext()) {
			mdplLatLng.add(it.next());
		}
		// With zero points either mode shows a toast. With exactly one point a single marker is
		// drawn, even if a line was requested.
		if (isDrawLine) {
			if (mdplLatLng.size() > 1) {
				// 画线的动画
				m_MAAAD(aMap, result, mdplLatLng, mDrawPoint);
			} else if (mdplLatLng.size() == 1) {
				// 画点，一个点
				markerPointMean1(aMap, result, mdplLatLng, mDrawPoint);
			} else {
				ToastUtil.show(context, "服务器或本地当天数据不存在");
			}
		} else {
			if (mdplLatLng.size() > 1) {
				// 如果该集合中大于一个点，画点
				markerPointBig1(aMap, mdplLatLng, result, mDrawPoint);
			} else if (mdplLatLng.size() == 1) {
				// 画点，一个点
				markerPointMean1(aMap, result, mdplLatLng, mDrawPoint);
			} else {
				ToastUtil.show(context, "服务器或本地当天数据不存在");
			}
		}
		return mDrawPoint;

	}

	/**
	 * 画点的过程,只有一个点
	 */
	private HashMap<Marker, HolderMap> markerPointMean1(AMap aMap,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> map_Filted, ArrayList<LatLng> lLatLng,
			HashMap<Marker, HolderMap> mDrawPoint) {

		// Callers reach this only when there is exactly one key. That key's data list must be
		// non-empty, because its first record supplies the address, source and range.
		LatLng latLng1 = lLatLng.get(0);
		ArrayList<GetDataBean> datalist = map_Filted.get(latLng1);
		ArrayList<Integer> sNs = new ArrayList<>();
		ArrayList<Long> times = new ArrayList<>();
		for (int i = 0; i < datalist.size(); i++) {
			GetDataBean getDataBean = datalist.get(i);
			sNs.add(getDataBean.getsN());
			// getTime must be plain decimal text here. Long.parseLong throws NumberFormatException
			// on anything else, such as a T-joined value.
			times.add(Long.parseLong(getDataBean.getTime()));
		}
		GetDataBean getDataBean = datalist.get(0);
		String address = getDataBean.getAddress();
		int from = getDataBean.getFrom();
		int range = getDataBean.getRange();
		HolderMap holderMap = new HolderMap(sNs, times, from, range, address, false);
		Marker marker = MapUtil.addMarkersToMap(latLng1, from, aMap, context, address);
		mDrawPoint.put(marker, holderMap);
		MapUtil.animateCameraNO(latLng1, 17F, aMap);
		return mDrawPoint;

	}

	/**
	 * 画点的过程,有多个个点
	 */
	private HashMap<Marker, HolderMap> markerPointBig1(AMap aMap, ArrayList<LatLng> lLatLng,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> map_Filted, HashMap<Marker, HolderMap> mDrawPoint) {
		Marker marker;
		HolderMap holderMap;
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (int i = 0; i < lLatLng.size(); i++) {
			LatLng latLng1 = lLatLng.get(i);
			ArrayList<GetDataBean> datalist = map_Filted.get(latLng1);
			ArrayList<Integer> sNs = new ArrayList<>();
			ArrayList<Long> times = new ArrayList<>();
			for (int j = 0; j < datalist.size(); j++) {
				GetDataBean getDataBean = datalist.get(j);
				sNs.add(getDataBean.getsN());
				times.add(Long.parseLong(getDataBean.getTime()));
			}
			GetDataBean getDataBean = datalist.get(0);
			int from = getDataBean.getFrom();
			String address = getDataBean.getAddress();
			int range = getDataBean.getRange();
			holderMap = new HolderMap(sNs, times, from, range, address, false);
			marker = MapUtil.addMarkersToMap(latLng1, from, aMap, context, address);
			mDrawPoint.put(marker, holderMap);
			b.include(latLng1); // 把所有点都include进去（LatLng类型）

		}
		// Jumps to the bounds of all markers at once, without animation, with 200 of padding.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 200));
		return mDrawPoint;
	}

	/**
	 * 画线的动画
	 */
	private HashMap<Marker, HolderMap> m_MAAAD(AMap aMap,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> map_Filted, ArrayList<LatLng> mdplLatLng,
			HashMap<Marker, HolderMap> mDrawPoint) {
		// Reverses the local key list in place. When two points share an sN value,
		// findStartAndEndPoint picks the first match in this reversed order.
		Collections.reverse(mdplLatLng);// 反向

		LatLng flaglat = null;// 上一个点
		ArrayList<LatLng> drawLineAndAnimationPointList = findStartAndEndPoint(map_Filted, mdplLatLng);
		// The reversal inside setAnimLats turns the descending-sN list into ascending order, and
		// the loop below walks that same list object.
		setAnimLats(drawLineAndAnimationPointList);
		Marker marker;
		HolderMap holderMap;
		// Becomes true after the second-to-last entry is handled, so only the final entry is drawn
		// with islast set. With 4 entries it flips after i=2 and applies at i=3, so MapUtil then
		// clears its last point.
		boolean islast = false;
		for (int i = 0; i <= drawLineAndAnimationPointList.size() - 1; i++) {
			LatLng lat = drawLineAndAnimationPointList.get(i);
			ArrayList<GetDataBean> datalist = map_Filted.get(lat);
			// 获取sN集合
			ArrayList<Integer> sNs = new ArrayList<>();
			ArrayList<Long> times = new ArrayList<>();
			for (int j = 0; j < datalist.size(); j++) {
				GetDataBean getDataBean = datalist.get(j);
				String time = getDataBean.getTime();
				int getsN = getDataBean.getsN();
				sNs.add(getsN);
				long ltime = Long.parseLong(time);
				if (times != null) {
					// Times are deduplicated but sN values are not, so a point can list more sNs
					// than times.
					if (!times.contains(ltime)) {
						times.add(ltime);
					}
				}
			}
			Collections.sort(times);
			Collections.sort(sNs);
			GetDataBean getDataBean = datalist.get(0);
			int from = getDataBean.getFrom();
			int range = getDataBean.getRange();
			String address = getDataBean.getAddress();

			holderMap = new HolderMap(sNs, times, from, range, address, false);
			// This is a reference comparison. The list holds the map's own key objects, so an
			// entry identical to the one just drawn is the same point appearing twice in a row
			// (its min and max adjacent in the order). That repeat adds no marker and no segment.
			if (flaglat == null) {
				marker = MapUtil.addMarkerAndLineToMap(lat, from, aMap, islast, context, i);
				mDrawPoint.put(marker, holderMap);

			}else if (flaglat == lat) {// 不添加点，直接跳过这个点
			}else {
				marker = MapUtil.addMarkerAndLineToMap(lat, from, aMap, islast, context, i);
				mDrawPoint.put(marker, holderMap);
			}
			flaglat = lat;
			if (i == drawLineAndAnimationPointList.size() - 2) {
				islast = true;
			}
		}
		return mDrawPoint;
	}

	/**
	 * 找出每个点的最小值和最大值
	 * 
	 * @param map_Filted
	 * @param lLatLng
	 * @return
	 */
	private ArrayList<LatLng> findStartAndEndPoint(LinkedHashMap<LatLng, ArrayList<GetDataBean>> map_Filted,
			ArrayList<LatLng> lLatLng) {
		// Each point contributes its smallest and largest sN, or just one value if it has a single
		// sN. All values are sorted in descending order, and each is mapped back to the first
		// point in lLatLng that has it as min or max. Example: A{1}, B{2,5}, C{3} give 1,2,5,3,
		// which sorts to 5,3,2,1 and yields B, C, B, A.
		ArrayList<LatLng> latLngs = new ArrayList<>();
		ArrayList<Integer> nums = new ArrayList<>();
		ArrayList<Integer> numSorted = null;
		HashMap<LatLng, Cminmax> map = new HashMap<>();
		int i;
		for (i = 0; i < lLatLng.size(); i++) {
			LatLng latlng = lLatLng.get(i);
			ArrayList<GetDataBean> datalist = map_Filted.get(latlng);
			ArrayList<Integer> sorNum = new ArrayList<>();
			for (int j = 0; j < datalist.size(); j++) {
				GetDataBean getDataBean = datalist.get(j);
				int getsN = getDataBean.getsN();
				sorNum.add(getsN);
			}
			Collections.sort(sorNum);// 升序
			// Throws if the point's data list is empty, so every key needs at least one record.
			Integer max = sorNum.get(sorNum.size() - 1);// 取最后一个为最大值
			if (sorNum.size() == 1) {
				Cminmax cminmax = new Cminmax(-1, max);
				map.put(latlng, cminmax);
				nums.add(max);
			} else if (sorNum.size() > 1) {
				Integer min = sorNum.get(0);// 取第一个为最小值
				Cminmax cminmax = new Cminmax(min, max);
				map.put(latlng, cminmax);
				nums.add(min);
				nums.add(max);
			}
		}
		Collections.sort(nums);// 升序
		// numSorted is the same list as nums, not a copy.
		numSorted = nums;
		Collections.reverse(numSorted);// 倒序
		for (i = 0; i < numSorted.size(); i++) {
			Integer sorted = numSorted.get(i);
			for (int j = 0; j < lLatLng.size(); j++) {
				LatLng flagLatlng = lLatLng.get(j);
				Cminmax cminmax = map.get(flagLatlng);
				int max = cminmax.getMax();
				int min = cminmax.getMin();
				// The Integer is unboxed before comparing, so values are compared. Every value
				// came from some point's min or max, so each pass adds exactly one entry.
				if (sorted == max || sorted == min) {
					latLngs.add(flagLatlng);
					break;
				} else {
					continue;
				}
			}
		}

		return latLngs;

	}

}
