/*
 * Builds the URL-encoded form body of the SMS registration request and converts char arrays to
 * UTF-8 bytes.
 */
package utils.interfaces;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Builds the form body of the register-by-SMS request (/active/sms).
 */
public class RegisterInteface {

	public static String register(String appKey, String appSecret, String user, String numCode, String psw) {
		// Each value is form-encoded, so user "ann" becomes account=ann%40accounts.example.
		return "account=" + encode(user + "@accounts.example") + "&pwd=" + encode(psw) + "&val=" + encode(numCode);
	}

	public static byte[] charToByteArray(char[] chars) {
		return new String(chars).getBytes(Charset.forName("UTF-8"));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so the checked exception is turned into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
