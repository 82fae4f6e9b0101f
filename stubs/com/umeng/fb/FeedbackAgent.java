package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

/** Stand-in for the Umeng feedback service: one conversation and one user info for the app. */
public class FeedbackAgent {
    private static final Conversation conversation = new Conversation();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {}
    public Conversation getDefaultConversation() { return conversation; }
    public UserInfo getUserInfo() { return userInfo; }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }
}
