// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** The text, title and link of a post to one platform. */
public abstract class BaseShareContent {
    private String content;
    private String title;
    private String targetUrl;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** Posts are handed on as text (see UMImage). */
    public void setShareMedia(UMImage image) {
    }

    public void setShareImage(UMImage image) {
    }

    public String getTitle() {
        return title;
    }

    /** The content followed by the link on its own line. */
    public String getText() {
        return targetUrl == null ? content : content + "\n" + targetUrl;
    }
}
