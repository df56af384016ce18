package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Which security apps are running, from the output of `ps`.
 */
public final class SecurityAppScanner {
    private static final String[] PACKAGES = {
            "com.qihoo360.mobilesafe", "com.qihoo.cleandroid_cn", "com.cleanmaster.mguard_cn",
            "com.qihoo.antivirus", "com.lbe.security"};
    /** 1024 qhsafe, 2048 qhclean, 4096 cm, 8192 qhgeek, 16384 lbe. */
    private static final int[] BITS = {1024, 2048, 4096, 8192, 16384};

    /** The bits of the packages whose process shows in `ps`; 0 when ps can't be run. */
    public static int runningMask() {
        int mask = 0;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                for (int i = 0; i < PACKAGES.length; i++) {
                    if (line.contains(PACKAGES[i])) {
                        mask |= BITS[i];
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return mask;
    }
}
