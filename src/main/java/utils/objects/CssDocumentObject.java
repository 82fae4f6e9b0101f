/*
 * Turns eleven positional strings into JSON text for either a user account or a device, returned
 * as bytes. Callers get the shared instance from newInstance, then call getBytearray with a flag
 * that picks the layout. The flag routes to info_user or info_Dev, and each of those maps an array
 * index to one of the key constants below. The position of each argument, not its content, decides
 * the key it is stored under.
 */
package utils.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CssDocumentObject
{
	/**
	 * Key names written into the JSON; IMG_R and GENDER are used by both the user and the device
	 * layouts.
	 */
	public static final String ACC_ID = "accID";
	public static final String ACC_NAME = "accName";
	public static final String EMAIL = "email";
	public static final String GENDER = "gender";
	public static final String IMG_R = "img_r";
	public static final String GPWORD = "gpword";
	public static final String SWITCH_GLOCK = "switch_glock";
	public static final String SWITCH_LINK = "switch_link";
	public static final String SWITCH_NOTIFIC = "switch_notific";
	public static final String SWITCH_SOUND = "switch_sound";
	public static final String SWITCH_VIBRATE = "switch_vibrate";
	public static final String DEV_ID = "devID";
	public static final String ADMINACC = "adminacc";
	public static final String DEV_NAME = "devName";
	public static final String BIRTHDAY = "birthday";
	public static final String GRADE = "grade";
	public static final String QR_CODE = "qr_code";
	public static final String MTYPE = "mtype";
	public static final String IS24 = "is24";
	public static final String SIM_CODE = "sim_code";
	/**
	 * Created eagerly when the class loads; the object has no instance fields, so sharing it among
	 * callers carries no state from one call to the next.
	 */
	private static CssDocumentObject cdob = new CssDocumentObject();
	private CssDocumentObject() {}
	public static CssDocumentObject newInstance()
	{
		return cdob;
	}

	/**
	 * true selects the user layout and false the device layout; the JSON text is encoded with the
	 * platform default charset. Both layouts expect exactly eleven values.
	 */
	public byte[] getBytearray(boolean isuser, String... info)
	{
		return isuser ? info_user(info).getBytes() : info_Dev(info).getBytes();
	}
	private String info_user(String... info)
	{
		// Any other count, for example ten or twelve values, yields null before any JSON is built.
		if(info.length!=11)
		{
			return null;
		}
		JSONObject jsonObj = new JSONObject();
		try
		{
			// Index order is accID, accName, email, gender, img_r, gpword, then the five switches
			// glock, link, notific, sound and vibrate at indexes 6 to 10.
			for(int i = 0; i < info.length; i++)
			{
				switch(i)
				{
					case 0:
						// Null entries are skipped, so a user array with info[2] null produces
						// JSON with no email key rather than an error.
						if(info[0] != null)
						{
							jsonObj.put(ACC_ID, info[0]);
						}
						break;
					case 1:
						if(info[1]!= null)
						{
							jsonObj.put(ACC_NAME, info[1]);
						}
						break;
					case 2:
						if(info[2]!= null)
						{
							jsonObj.put(EMAIL, info[2]);
						}
						break;
					case 3:
						if(info[3]!= null)
						{
							jsonObj.put(GENDER, info[3]);
						}
						break;
					case 4:
						if(info[4]!= null)
						{
							jsonObj.put(IMG_R, info[4]);
						}
						break;
					case 5:
						if(info[5] != null)
						{
							jsonObj.put(GPWORD, info[5]);
						}	
						break;
					case 6:
						if(info[6] != null)
						{
							jsonObj.put(SWITCH_GLOCK, info[6]);
						}
						break;
					case 7:
						if(info[7] != null)
						{
							jsonObj.put(SWITCH_LINK, info[7]);
						}
						break;
					case 8:
						if(info[8] != null)
						{
							jsonObj.put(SWITCH_NOTIFIC, info[8]);
						}
						break;
					case 9:
						if(info[9] != null)
						{
							jsonObj.put(SWITCH_SOUND, info[9]);
						}
						break;
					case 10:
						if(info[10] != null)
						{
							jsonObj.put(SWITCH_VIBRATE, info[10]);
						}
						break;
					default:break;
				}
			}
		}
		catch(JSONException e)
		{
			// On a JSON error the partly built object is discarded and null is returned.
			e.printStackTrace();
			return null;
		}
		return jsonObj.toString();
	}
	private String info_Dev(String... info)
	{
		if(info.length!=11)
		{
			return null;
		}
		JSONObject jsonObj = new JSONObject();
		try
		{
			// Device order is adminacc, birthday, devID, devName, grade, mtype, qr_code, sim_code,
			// img_r, is24, gender; unlike info_user, no entry is checked for null before put.
			for(int i = 0; i < info.length; i++)
			{
				switch(i)
				{
					case 0:
						jsonObj.put(ADMINACC, info[0]);
						break;
					case 1:
						jsonObj.put(BIRTHDAY, info[1]);
						break;
					case 2:
						jsonObj.put(DEV_ID, info[2]);
						break;
					case 3:
						jsonObj.put(DEV_NAME, info[3]);
						break;
					case 4:
						jsonObj.put(GRADE, info[4]);
						break;
					case 5:
						jsonObj.put(MTYPE, info[5]);	
						break;
					case 6:
						jsonObj.put(QR_CODE, info[6]);
						break;
					case 7:
						jsonObj.put(SIM_CODE, info[7]);
						break;
					case 8:
						jsonObj.put(IMG_R, info[8]);
						break;
					case 9:
						jsonObj.put(IS24, info[9]);
						break;
					case 10:
						jsonObj.put(GENDER, info[10]);
						break;
					default:break;
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return jsonObj.toString();
	}
}
