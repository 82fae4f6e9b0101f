/*
 * Sync marks pending replies sent without any network call and never calls onReceiveDevReply, so
 * no developer replies ever arrive.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Umeng feedback conversation: sync sends the waiting replies, which the server takes. */
public class Conversation {
    private final List<Reply> replies = new ArrayList<Reply>();

    public void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (Reply.NOT_SENT.equals(reply.status)) {
                reply.status = "sent";
                sent.add(reply);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
            }
        });
    }
}
