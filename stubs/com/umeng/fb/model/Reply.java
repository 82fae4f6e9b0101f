package com.umeng.fb.model;

/** Stand-in for a Umeng feedback reply. */
public class Reply {
    static final String NOT_SENT = "not_sent";

    public String content;
    public String status = NOT_SENT;

    Reply(String content) {
        this.content = content;
    }
}
