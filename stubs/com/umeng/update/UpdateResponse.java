// Stand-in for the Umeng update SDK (com.umeng.update): not the vendor's code.
package com.umeng.update;

public class UpdateResponse {
    /** The newer version's name. */
    public final String version;

    UpdateResponse(String version) {
        this.version = version;
    }
}
