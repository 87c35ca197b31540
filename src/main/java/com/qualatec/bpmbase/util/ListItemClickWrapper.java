/*
 * Adapts a DialogUtil.DialogClickListener to the platform listener for list items. It forwards the
 * dialog and the tapped index, and with a null listener it does nothing.
 */
package com.qualatec.bpmbase.util;

import android.content.DialogInterface;

final class ListItemClickWrapper implements DialogInterface.OnClickListener {

    final DialogUtil.DialogClickListener listener;

    ListItemClickWrapper(DialogUtil.DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }
}
