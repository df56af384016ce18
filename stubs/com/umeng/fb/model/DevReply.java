// Stand-in for the Umeng feedback SDK (com.umeng.fb): not the vendor's code.
package com.umeng.fb.model;

/** A reply from the developer. */
public class DevReply extends Reply {
    DevReply(String content) {
        super(content);
    }
}
