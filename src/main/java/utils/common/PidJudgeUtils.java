/*
 * Classifies a pid string by reading single characters at fixed positions. The second character is
 * compared with a marker, and the hex digit at index 2 carries two capability bits that getSupport
 * maps to the SUPPORT_ constants. transforToken turns a lowercase hex string into an int by
 * joining the decimal value of each digit.
 */
package utils.common;

public class PidJudgeUtils {
    private static final char CHAR_ANHUI = '7';
	private static final char CHAR_PT33 = '6';
	
	public final static int SUPPORT_NOTHING = 0; // 电话和英语语音陪护都不支持
	public final static int SUPPORT_CALLING = 1; // 陪护
	public final static int SUPPORT_ENGLISH_VOICE = 2; // 英语语音
	public final static int SUPPORT_ALL = 3; // 支持陪护和英语语音

	public final static String ACTION_MSM_SEND = "action_msm_send";
	public final static String ACTION_MSM_DELIVERED = "action_msm_delivered";
	
    /**
     * 根据pid来判定是否安徽电信
     * @param pid
     * @return
     */
    public static boolean isAnHuiTel(String pid) {
    	// Null and empty both return false. A non-empty pid needs at least two characters, or
    	// charAt(1) throws.
    	if (pid == null || "".equals(pid)) {
			return false;
		}else{
			return pid.charAt(1) == CHAR_ANHUI;
		}
    }
    
    /**
     * 判定是否PT33
     * @param pid
     * @return
     */
    public static boolean isPT33(String pid) {
    	if (pid == null || "".equals(pid)) {
			return false;
		}else{
			return pid.charAt(1) == CHAR_PT33;
		}
    }
    
    public static int getSupport(String pid){
    	int support = SUPPORT_NOTHING;
		// Any non-empty pid needs at least three characters. Only the character at index 2 is
		// read, and it must be a hex digit or parseLong throws NumberFormatException.
		if (pid == null || "".equals(pid)) {
			return support;
		} else {
			// 16进制字符串
			String hexStr = pid.substring(2, 3);
			// 二进制字符串
			String binaryStr = Long.toBinaryString(Long.parseLong(hexStr, 16));
			// 根据字符串长度自适应，字符串长度为1，则长度为4，字符串长度为2，则长度为8
			int shouldBinaryLen = hexStr.length() * 4; 
			// 添加0
			StringBuffer addZero = new StringBuffer();
			// Pads to 4 bits so that index 0 is always the high bit. "4" gives "100", padded to
			// "0100", so only the second bit is set and the result is SUPPORT_ENGLISH_VOICE.
			int addZeroNum = shouldBinaryLen - binaryStr.length();
			for (int zero = 1; zero <= addZeroNum; zero++) {
				addZero.append("0");
			}
			String result = addZero.toString() + binaryStr;
			char first = result.charAt(0);	// 电话
			char second = result.charAt(1);	// 英语语音
			if (first == '1') {
				support = SUPPORT_CALLING;
			}
			if (second == '1') {
				support = SUPPORT_ENGLISH_VOICE;
			}
			// Having both bits overrides the single-bit results above. "c" gives "1100", so the
			// result is SUPPORT_ALL, while "8" gives "1000" and stays SUPPORT_CALLING.
			if (first == '1' && second == '1') {
				support = SUPPORT_ALL; 
			}
		}
		return support;
    }
    
    /**
     * 将每个hex字符转为十进制数字并拼接后转换为int
     * @param tk
     * @return
     */
    public static int transforToken(String tk){
    	// Each recognised digit appends its decimal value, so "1a" becomes "110" and returns 110.
    	// Uppercase and other characters are skipped. An empty result, or one past int range,
    	// makes Integer.valueOf throw NumberFormatException.
    	char[] chars = tk.toCharArray();
    	int length = chars.length;
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0;i < length;i++){
    		if(chars[i] == '0') sb.append(0);
    		if(chars[i] == '1') sb.append(1);
    		if(chars[i] == '2') sb.append(2);
    		if(chars[i] == '3') sb.append(3);
    		if(chars[i] == '4') sb.append(4);
    		if(chars[i] == '5') sb.append(5);
    		if(chars[i] == '6') sb.append(6);
    		if(chars[i] == '7') sb.append(7);
    		if(chars[i] == '8') sb.append(8);
    		if(chars[i] == '9') sb.append(9);
    		if(chars[i] == 'a') sb.append(10);
    		if(chars[i] == 'b') sb.append(11);
    		if(chars[i] == 'c') sb.append(12);
    		if(chars[i] == 'd') sb.append(13);
    		if(chars[i] == 'e') sb.append(14);
    		if(chars[i] == 'f') sb.append(15);
    	}
    	String digits = sb.toString();
    	return Integer.valueOf(digits);
    }
}
