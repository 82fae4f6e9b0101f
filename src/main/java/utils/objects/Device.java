/*
 * Holds the profile of one device, built once through the nested Builder and read through getters.
 * Identity and profile fields are final after build; only qrCode, timeFormat and sleepTime can be
 * changed later through setters.
 */
package utils.objects;

import android.content.Context;

public class Device
{
	// private bean
	private final String device_id,nameOfKid,birthday,grade,sex,admin,receipt;
	/**
	 * Not final, so the setters below can replace these after construction.
	 */
	private String qrCode,timeFormat,sleepTime;
	/**
	 * Each is -1 when the matching Builder method was never called.
	 */
	private final int modeType,isbind,isIconUploded;
	// constructor methods
	private Device(Builder builder)
	{
		// Copies every builder field, so changes made to the builder afterwards do not reach a
		// Device already built.
		this.device_id = builder.device_id;
		this.nameOfKid = builder.nameOfKid;
		this.birthday = builder.birthday;
		this.grade = builder.grade;
		this.qrCode = builder.qrCode;
		this.modeType = builder.modeType;
		this.isbind = builder.isbind;
		this.sex = builder.sex;
		this.isIconUploded = builder.isIconUploded;
		this.admin = builder.admin;
		this.receipt = builder.receipt;
		this.timeFormat = builder.timeFormat;
		this.sleepTime = builder.sleepTime;
	}
	// public getter setter
	public String getDevice_id()
	{
		return device_id;
	}

	public String getNameOfKid()
	{
		return nameOfKid;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public String getGrade()
	{
		return grade;
	}

	public String getQrCode()
	{
		return qrCode;
	}

	/**
	 * Changes only this instance; the builder and any other Device built from it are untouched.
	 */
	public void setQrCode(String qrCode)
	{
		this.qrCode = qrCode;
	}

	public String getAdmin()
	{
		return admin;
	}
	public int getModeType()
	{
		return modeType;
	}
	public int getIsBind()
	{
		return isbind;
	}
	public String getSex()
	{
		return sex;
	}
	public int getIsIconUploded() {
		return isIconUploded;
	}

	public String getReceipt()
	{
		return receipt;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	@Override
	public String toString() {
		return "Device [device_id=" + device_id + ", nameOfKid=" + nameOfKid
				+ ", birthday=" + birthday + ", grade=" + grade + ", qrCode="
				+ qrCode + ", admin=" + admin + ", receipt=" + receipt
				+ ", modeType=" + modeType + ",isbind="+isbind+", sex=" + sex 
				+ ", isIconUploded=" + isIconUploded + ", timeFormat="+timeFormat+"]";
	}

	/**
	 * 设备信息Builder类
	 */
	public static class Builder
	{
		/**
		 * These strings stay null unless their setter is called; the int options start at -1 to
		 * mark them as unset.
		 */
		private String device_id,nameOfKid,birthday,grade,qrCode,sex;
		// optional params
		private int modeType=-1,isIconUploded=-1,isbind=-1;
		
		private String admin,receipt,timeFormat,sleepTime;
		/**
		 * device_id is the only value taken here; every other field comes from the chained
		 * setters.
		 */
		public Builder(Context context,String device_id)
		{
			this.device_id = device_id;
		}
		/**
		 * Each setter stores its value and returns this builder, so calls can be chained before
		 * build.
		 */
		public Builder nameOfKid(String nameOfKid)
		{
			this.nameOfKid = nameOfKid;
			return this;
		}
		public Builder admin(String admin)
		{
			this.admin = admin;
			return this;
		}
		public Builder receipt(String receipt)
				{
					this.receipt = receipt;
					return this;
				}
		public Builder birthday(String birthday)
		{
			this.birthday = birthday;
			return this;
		}
		public Builder grade(String grade)
		{
			this.grade = grade;
			return this;
		}
		public Builder qrCode(String qrCode)
		{
			this.qrCode = qrCode;
			return this;
		}
		public Builder modeType(int modeType)
		{
			this.modeType = modeType;
			return this;
		}
		public Builder isBind(int isbind)
		{
			this.isbind = isbind;
			return this;
		}
		public Builder sex(String sex)
		{
			this.sex = sex;
			return this;
		}
		public Builder timeFormat(String timeFormat)
		{
			this.timeFormat = timeFormat;
			return this;
		}
		public Builder sleepTime(String sleepTime)
		{
			this.sleepTime = sleepTime;
			return this;
		}
		/**
		 * Stores the value as given; no range is checked, and -1 remains the unset marker.
		 */
		public Builder isIconUploded(int isIconUploded)
		{
			this.isIconUploded = isIconUploded;
			return this;
		}
		
		/**
		 * Each call creates a new Device from the current builder values, so one builder can
		 * produce several devices that differ only in fields changed between calls.
		 */
		public Device build()
		{
			return new Device(this);
		}
	}

}
