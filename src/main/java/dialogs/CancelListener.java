/*
 * Dialog button handler that only dismisses the dialog, whatever kind it was built with.
 */
package dialogs;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
    public final int kind;

    public CancelListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
