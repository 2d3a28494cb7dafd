// Stand-in for androidx.profileinstaller's DiagnosticsCallback.
package profile;

import java.io.Serializable;

public interface InstallDiagnosticsCallback {
    /**
     * The library's callback takes an Object payload, not a Serializable.
     */
    void onResultReceived(int code, Serializable payload);

    void onProfileCompressed();
}
