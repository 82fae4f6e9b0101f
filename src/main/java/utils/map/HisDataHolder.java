/*
 * Holds one history record: a source code, a range, time text, an address and a sort number kept
 * as a string.
 */
package utils.map;

import utils.common.ConvertUtil;

public class HisDataHolder {

	private int from;
	private int range;
	private String time;
	private String adrs;
	private String sortNum;

	public HisDataHolder(int from, int range,
			String time, String adrs,String SortNum) {
		super();
		this.from = from;
		this.range = range;
		this.time = time;
		this.adrs = adrs;
		this.sortNum = SortNum;
	}
	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAdrs() {
		return adrs;
	}

	public void setAdrs(String adrs) {
		this.adrs = adrs;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Only a T-joined time is rendered, with each positive part converted and followed by a
		// dash. A time without T prints as empty. The local variable time shadows the field.
		if(time.contains("T")){
			String[] timeStr = time.split("T");
			for(int i=0;i<timeStr.length;i++){	
				long lTime = Long.parseLong(timeStr[i]);
				if(lTime >0){
					buffer.append(ConvertUtil.convertToT(lTime) +"   -");
				}
			}
		}
		String time = new String(buffer);
		return "HisDataHolder [from=" + from + ", range=" + range + ", time="
				+ time + ", adrs=" + adrs + ", sortNum=" + sortNum + "]";
	}

}
