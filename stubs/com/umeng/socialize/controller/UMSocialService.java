// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

/** Posts the content set for a platform by handing it to that platform's app. */
public class UMSocialService {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_NO_APP = 40000;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents =
            new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    /**
     * Sends the platform's content to its app by ACTION_SEND and reports 200 to the listener; when
     * the app is not installed it says so and reports ST_CODE_NO_APP.
     */
    public void postShare(Context context, SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        BaseShareContent content = contents.get(platform);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(platform.getAppPackage())
                .putExtra(Intent.EXTRA_TEXT, content.getText());
        if (content.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        int status;
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            status = ST_CODE_SUCCESSED;
        } else {
            Toast.makeText(context, platform.getLabel() + " is not installed",
                    Toast.LENGTH_SHORT).show();
            status = ST_CODE_NO_APP;
        }
        listener.onComplete(platform, status, entity);
    }
}
