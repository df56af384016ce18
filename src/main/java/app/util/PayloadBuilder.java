package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The envelope posted to the server: the app key (UTF), then the length and bytes of the
 * serialized Container.
 */
public final class PayloadBuilder {
    private final String appkey;
    private final byte[] body;

    private PayloadBuilder(String appkey, byte[] body) {
        this.appkey = appkey;
        this.body = body;
    }

    public static PayloadBuilder build(Context context, String appkey, byte[] body) {
        return new PayloadBuilder(appkey, body);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(appkey);
            out.writeInt(body.length);
            out.write(body);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return bytes.toByteArray();
    }
}
