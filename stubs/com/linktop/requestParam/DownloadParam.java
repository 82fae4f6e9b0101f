package com.linktop.requestParam;

/** Stand-in for the maker's cloud SDK download request: the file is found by its receipt r. */
public class DownloadParam {
    public String fn, r, deviId, devType, src;
    public FileEnum share;
}
