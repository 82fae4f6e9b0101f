package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share: show() hands the title, text and link to Android's share
 * chooser and reports the share as complete (with no result data) to the callback. The view to share
 * is drawn to a PNG file in the app's external cache and sent as the picture (image/png, a file://
 * Uri), with the text when there is one. Image urls and the page's look are not passed on.
 */
public class OnekeyShare {
    private static final int ACTION_SHARE = 9;

    private String title;
    private String text;
    private String url;
    private String platform;
    private View view;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewToShare(View view) {
        this.view = view;
    }

    public void setTitleUrl(String titleUrl) {}
    public void setImageUrl(String imageUrl) {}
    public void setComment(String comment) {}
    public void setSite(String site) {}
    public void setSilent(boolean silent) {}
    public void setShareFromQQAuthSupport(boolean support) {}
    public void setTheme(OnekeyShareTheme theme) {}
    public void setDialogMode() {}
    public void disableSSOWhenAuthorize() {}

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        Platform chosen = new Platform(platform);
        customizeCallback.onShare(chosen, new Platform.ShareParams());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url == null || text.contains(url) ? text : text + "\n" + url);
        if (view != null) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File png = new File(context.getExternalCacheDir(), "share.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                callback.onError(chosen, ACTION_SHARE, e);
                return;
            }
            send.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
            if (TextUtils.isEmpty(text)) {
                send.removeExtra(Intent.EXTRA_TEXT);
            }
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        callback.onComplete(chosen, ACTION_SHARE, new HashMap<String, Object>());
    }
}
