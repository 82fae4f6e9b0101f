package com.linktop.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Stand-in for the maker's cloud SDK helpers. */
public class MiscUtil {

    /** The number of an account such as "13900000000@accounts.example". */
    public static String getNumber(String account) {
        int at = account.indexOf('@');
        return at < 0 ? account : account.substring(0, at);
    }

    public static String encodeURL(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
