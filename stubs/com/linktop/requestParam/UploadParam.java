package com.linktop.requestParam;

/** Stand-in for the maker's cloud SDK upload request. */
public class UploadParam {
    public String deviId, fn, usage, src, devType;
    public FileEnum share;
}
