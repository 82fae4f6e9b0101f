package com.umeng.update;

/** Stand-in for a Umeng update offer. */
public class UpdateResponse {
    public String updateLog;
}
