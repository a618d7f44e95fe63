/*
 * Dialog button listener whose behaviour is fixed by its mode: mode 0 does nothing on click, and
 * any other value cancels the dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Shared instances: cancel (mode 1) cancels the dialog, and noOp (mode 0) ignores the click.
     */
    public static final CancelClickListener cancel = new CancelClickListener(1), noOp = new CancelClickListener(0);
    public final int mode;

    public CancelClickListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                break;
            default:
                dialogInterface.cancel();
                break;
        }
    }
}
