/*
 * Cleans a track of map points in two passes and groups the survivors. filterPointByVelocity walks
 * consecutive point pairs, derives a speed from straight-line distance and the records' time
 * values, and marks points for removal by speed band and by the records' from code 4.
 * removeMaxVpoint decides which point of a pair goes by also checking each one against an outer
 * neighbour. filterPointByDistence then merges every remaining point lying within maxSLD of an
 * earlier anchor into that anchor's record list. getTime and getFrom look up a point's record by
 * its 1-based sN.
 */
package utils.map;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataFilter {
	
	private final static  float minVelocity=0.013F;//最小速度
	private final static  int maxVelocity=66;//最大速度
	private final static int minTime=60*60;//最小两点间时间差，即头尾点，既不在最大也不在最小的，有时间差大于该值，判断是否在线数

	private final static int maxSLD = 101;//过滤点的最大直线距离
	/**
	 * Returns anchors in track order, each mapped to its own records plus those of the points
	 * merged into it; the input bean's map is read but not modified.
	 */
	public LinkedHashMap<LatLng, ArrayList<GetDataBean>> m_Filter(GetDataReturnBean Result) {
		// 根据速度过滤点
		GetDataReturnBean byVelocityResult = filterPointByVelocity(Result);
		// 根据距离过滤点
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> eRusult = filterPointByDistence(byVelocityResult);
		return eRusult;
	}
	private LinkedHashMap<LatLng, ArrayList<GetDataBean>> filterPointByDistence(GetDataReturnBean byVelocityResult) {
		ArrayList<LatLng> orginalLatLngList = byVelocityResult.getLatLngs();
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> datas=byVelocityResult.getMap();
		ArrayList<LatLng> newOrginalLatLngList = new ArrayList<LatLng>();
		ArrayList<LatLng> recoveredLatlng = null;
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> lHM_new=new LinkedHashMap<LatLng, ArrayList<GetDataBean>>();
		// Greedy: the first remaining point becomes an anchor, every later point closer than
		// maxSLD joins it and is removed, and the loop repeats until the list is empty. Example:
		// A, then B 50 from A, then C 300 from A gives {A: A and B records, C: C records}, even if
		// C is near B.
		while (orginalLatLngList.size()>0) {
			if(recoveredLatlng == null){
				recoveredLatlng = new ArrayList<LatLng>();
			}else{
				recoveredLatlng.clear();
			}
			ArrayList<GetDataBean> lists=new ArrayList<GetDataBean>();
			LatLng flag_latLng = orginalLatLngList.get(0);// 基准点即list的第一个点
			orginalLatLngList.remove(0);
			newOrginalLatLngList.add(flag_latLng);
			ArrayList<GetDataBean> flaggdblist=datas.get(flag_latLng);
			lists.addAll(flaggdblist);
			for (int i = 0; i < orginalLatLngList.size(); i++) {
				LatLng comparison_latLng = orginalLatLngList.get(i);// 待基准点比较点
				// Arguments go as the latitude pair, then the longitude pair; the strict less-than
				// means a distance of exactly 101 starts its own group.
				int oSLD = MapUtil.getDistatce(flag_latLng.latitude, comparison_latLng.latitude, flag_latLng.longitude, comparison_latLng.longitude);
				if (oSLD < maxSLD) {
					recoveredLatlng.add(comparison_latLng);
					ArrayList<GetDataBean> comparisongdblist=datas.get(comparison_latLng);
					lists.addAll(comparisongdblist);
				}
			}
			// Removal waits until after the scan so the index loop over the same list is not
			// disturbed.
			orginalLatLngList.removeAll(recoveredLatlng);
			lHM_new.put(flag_latLng, lists);
		}
		return lHM_new;
	}
	private GetDataReturnBean filterPointByVelocity(GetDataReturnBean Result) {
		ArrayList<LatLng> latlngLists=Result.getLatLngs();
		ArrayList<LatLng> removeList=new ArrayList<LatLng>();
		ArrayList<LatLng> nLats=new ArrayList<LatLng>();
		nLats.addAll(latlngLists);
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> latlngmap=Result.getMap();
		
		// Each pair (i-1, i) is checked. Removals are collected and applied to the copy nLats, so
		// every original point still serves as a neighbour for later pairs and for
		// removeMaxVpoint.
		if(latlngLists.size()>1){
			for(int i=1;i<latlngLists.size();i++){
				LatLng lng1 = latlngLists.get(i);
				ArrayList<GetDataBean> datas1 = latlngmap.get(lng1);
				Long time1 = getTime(i, datas1);
				int from1 = getFrom(i, datas1);
				
				LatLng lng2 = latlngLists.get(i-1);
				ArrayList<GetDataBean> datas2 = latlngmap.get(lng2);
				Long time2 = getTime(i-1, datas2);
				int from2 = getFrom(i-1, datas2);
				float distance=AMapUtils.calculateLineDistance(lng1, lng2);
				float timeUsed = Math.abs(time1 - time2);
				// Metres divided by the absolute time difference. Equal times give Infinity, or
				// NaN when the distance is also 0; both fail the maxVelocity test and reach the
				// final branch, which drops lng1.
				float v=distance/timeUsed;
	          if(maxVelocity > v){
	        	  // Below maxVelocity, pairs involving a from-4 record are judged only when v is
	        	  // under 10: a single from-4 point is dropped outright, and two go to
	        	  // removeMaxVpoint.
	        	  if(from1 == 4 || from2 == 4){
	        		  if(v < 10){
	        			  if(from1 == 4 && from2 == 4){
	        				  removeMaxVpoint(latlngLists, latlngmap, i, lng1, time1, lng2, time2, removeList);
	        			  } else {
		        			  if(from1 == 4){
		        				  removeList.add(lng1);
		        			  }
		        			  if(from2 == 4){
		        				  removeList.add(lng2);
		        			  }
	        			  }
	        		  }
	        	  } else {
	        		  // Pairs without from-4 records are dropped only when nearly stationary.
	        		  if(v < minVelocity){
	        			  removeMaxVpoint(latlngLists, latlngmap, i, lng1, time1, lng2, time2, removeList);
	        		  }
	        	  }
	          }else {
	        	  //如果速度大于最大速度
	        	  if(v<200 && v>139){
	        		  // With a gap over minTime, from-4 points are dropped themselves; otherwise
	        		  // removeMaxVpoint decides.
	        		  if(minTime<timeUsed){
	        			  if(from1 == 4 || from2 == 4){
		        			  if(from1 == 4){
		        				  removeList.add(lng1);
		        			  }
		        			  if(from2 == 4){
		        				  removeList.add(lng2);
		        			  }
	        			  } else {
	        				  removeMaxVpoint(latlngLists, latlngmap, i, lng1, time1, lng2, time2, removeList);
	        			  }
	        		  } else {
	        			  removeMaxVpoint(latlngLists, latlngmap, i, lng1, time1, lng2, time2, removeList);
	        		  }
	        	  } else {
	        		  removeList.add(lng1);
	        	  }
	          }
			}
			nLats.removeAll(removeList);		
		}
		// Carries the original map unchanged; filterPointByDistence only looks up surviving points
		// in it.
		GetDataReturnBean dataReturnBean=new GetDataReturnBean(nLats, latlngmap);
		return dataReturnBean;
	}
	private void removeMaxVpoint(ArrayList<LatLng> latlngLists,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> latlngmap, int i, LatLng lng1,
			Long time1, LatLng lng2, Long time2, ArrayList<LatLng> removeList) {
		// Only pairs with two outer neighbours get the neighbour test: lng1 against point i-2 and
		// lng2 against point i+1. Each is removed if that speed is over maxVelocity or under
		// minVelocity, if it is at most 10 with a from-4 neighbour, or if the gap is under 3600.
		if(i>1 && i<latlngLists.size()-2){
			LatLng lat1 = latlngLists.get(i-2);
			ArrayList<GetDataBean> ldatas1 = latlngmap.get(lat1);
			Long ltime1 = getTime(i-2, ldatas1);
			int lfrom1 = getFrom(i-2, ldatas1);
			float ldis1=AMapUtils.calculateLineDistance(lng1, lat1);
			float lTuse1 = Math.abs(time1 - ltime1);
			float lv1=ldis1/lTuse1;
			if(lv1 > maxVelocity || (lfrom1 == 4 && lv1 <= 10) || lTuse1 < 3600 || lv1 < minVelocity){
				removeList.add(lng1);
			}
			LatLng lat2 = latlngLists.get(i+1);
			ArrayList<GetDataBean> ldatas2 = latlngmap.get(lat2);
			Long ltime2 = getTime(i+1, ldatas2);
			int lfrom2 = getFrom(i+1, ldatas2);
			float ldis2=AMapUtils.calculateLineDistance(lng2, lat2);
			float lTuse2 = Math.abs(time2 - ltime2);
			float lv2=ldis2/lTuse2;
			if(lv2 > maxVelocity || (lfrom2 == 4 && lv2 <= 10) || lTuse2 < 3600 || lv2 < minVelocity){
				removeList.add(lng2);
			}
		}else if(i == 0){
			removeList.add(lng1);
		}else if(i == latlngLists.size() - 1){
			removeList.add(lng2);
		}
	}
	/**
	 * Returns the parsed time of the record whose sN equals i+1, or 0 if none matches; a
	 * non-numeric time throws NumberFormatException.
	 */
	private Long getTime(int i, ArrayList<GetDataBean> datas) {
		Long l = 0L;
		for (int j = 0; j < datas.size(); j++) {
			GetDataBean data = datas.get(j);
			int getsN = data.getsN();
			String time = data.getTime();
			if(i+1==getsN){
				l= Long.parseLong(time);
				break;
			}
		}
		return l;
	}
	/**
	 * Same lookup as getTime, returning the record's from value, or -1 when no record matches.
	 */
	private  int getFrom(int i, ArrayList<GetDataBean> datas) {
		int result=-1;
		for (int j = 0; j < datas.size(); j++) {
			GetDataBean data = datas.get(j);
			int getsN = data.getsN();
			if(i+1==getsN){
				result=data.getFrom();
				break;
			}
		}
		return result;
	}

}
