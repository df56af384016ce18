// Stand-in for the Umeng feedback SDK (com.umeng.fb): not the vendor's code.
package com.umeng.fb.model;

public class Reply {
    public final String content;

    Reply(String content) {
        this.content = content;
    }
}
