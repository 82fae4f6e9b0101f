package com.linktop.API;

/** Stand-in for the maker's cloud SDK log switch: when on, CSSApi logs each request's answer. */
public class CSSLog {
    public static boolean DEBUG;
}
