/*
 * Immutable holder pairing an Android Context with a parent PopupChromeClient; both public final
 * fields are set once by the constructor.
 */
package windows;

import android.content.Context;

import web.PopupChromeClient;

public final class PopupWindowHost {
    public final Context context;
    public final PopupChromeClient parent;

    public PopupWindowHost(Context context, PopupChromeClient parent) {
        this.context = context;
        this.parent = parent;
    }
}
