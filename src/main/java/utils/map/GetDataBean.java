/*
 * Holds one location record: a time string, a sequence number sN, a source code from that chooses
 * the marker icon, a range and an address. DrawPointOrLine_test reads these per point to build
 * HolderMap entries and to order the line.
 */
package utils.map;

import utils.common.ConvertUtil;

/**
 * 获取数据库中getdate,getsn的javabean
 *
 */
public class GetDataBean {

	private String time;
	private int sN, from,range;
	private String address;

	public GetDataBean(String time, int from,int range, String address, int sN) {
		this.time = time;
		this.from = from;
		this.range = range;
		this.address = address;
		this.sN = sN;
	}

	public int getsN() {
		return sN;
	}
	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// time may hold several numbers joined by T. Each positive part is converted and followed
		// by a dash, and zero or negative parts are dropped. Any part that is not a long throws
		// NumberFormatException.
		if(time.contains("T")){
			String[] timeStr = time.split("T");
			for(int i=0;i<timeStr.length;i++){	
				long lTime = Long.parseLong(timeStr[i]);
				if(lTime >0){
					buffer.append(ConvertUtil.convertToT(lTime) +"   -");
				}
			}
			String time = new String(buffer);
			return "[time=" + time + ", sN=" + sN + "]";
		}else{
			return "[time=" + ConvertUtil.convertToT(Long.parseLong(time)) + ", sN="
					+ sN + "]";
			
		}

	}

	public void setsN(int sN) {
		this.sN = sN;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
