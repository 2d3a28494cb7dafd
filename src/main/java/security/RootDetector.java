/*
 * Reports whether the device looks rooted or emulated. Three checks run in order and each returns
 * at once on a hit: an su binary at any listed path, test-keys in the build tags, then build
 * properties matching emulator values.
 */
package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class RootDetector {
    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};
    public final Context context;
    public final int kind;

    public RootDetector(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public final boolean isCompromised() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        String tags = Build.TAGS;
        // Build.TAGS may be null, so it is checked before contains.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // Each comparison is a separate trigger, so a device matching any single value is reported
        // as compromised.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk_gphone") || Build.PRODUCT.equals("google_sdk");
    }
}
