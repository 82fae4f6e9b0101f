package com.linktop.requestParam;

/** Stand-in for the maker's cloud SDK file scope. */
public enum FileEnum {
    SHAREDFILE, PRIVATEFILE
}
