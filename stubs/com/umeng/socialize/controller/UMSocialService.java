// Stand-in for the Umeng social SDK, which can't be had here: the share board is the system's
// share chooser, and there are no social platforms to remove.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSocialService {
    private String shareContent;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public Config getConfig() {
        return new Config();
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static class Config {
        public void removePlatform(SHARE_MEDIA... platforms) {
        }
    }
}
