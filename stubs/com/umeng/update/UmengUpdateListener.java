package com.umeng.update;

/** Stand-in for the Umeng update check's answer: status 0 update, 1 none, 3 timed out. */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
