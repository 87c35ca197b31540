/*
 * Builds and shows alert dialogs with a tinted title and recolored buttons. The confirm variants
 * all lead into showConfirmDialogWithNeutral, which adds only the buttons whose label is non-null
 * and wraps each DialogClickListener so that a null listener just lets the button dismiss the
 * dialog. showListDialog does the same for a list of items plus one confirm button. Each dialog is
 * already shown on return and does not close when the user touches outside it.
 */
package com.qualatec.bpmbase.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.TextView;

import com.bpm.hnlt.R;

public class DialogUtil {

    /**
     * Single-button form that passes null for the negative and neutral labels, so only the confirm
     * button is added.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String confirmBtn, DialogClickListener confirmListener) {
        return showConfirmDialogWithNeutral(context, title, message,
                    confirmBtn, confirmListener,
                    null, null, null, null);
    }

    /**
     * Two-button form with confirm and negative buttons and no neutral button.
     */
    public static Dialog showConfirmDialogWithNegative(Context context, String title, String message, String confirmBtn,
                                                   DialogClickListener confirmListener, String negative,
                                                   DialogClickListener negativeListener) {
        return showConfirmDialogWithNeutral(context, title, message,
                    confirmBtn, confirmListener,
                    negative, negativeListener, null, null);
    }

    public static Dialog showConfirmDialogWithNeutral(Context context, String title, String message, String confirmBtn,
                                                   DialogClickListener confirmListener, String negative,
                                                   DialogClickListener negativeListener, String neutral,
                                                   DialogClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is first set as colored HTML, and the block after show then tries to recolor
        // and reset it directly on the title view.
        builder.setTitle(Html.fromHtml("<font color=#3DA89D>" + title + "</font>"));
        builder.setMessage(message);
        if (confirmBtn != null) {
            builder.setPositiveButton(confirmBtn, new PositiveClickWrapper(confirmListener));
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new NegativeClickWrapper(negativeListener));
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, new NeutralClickWrapper(neutralListener));
        }
        AlertDialog alertDialog = builder.show();
        try {
            // If the title view cannot be found or changed, the exception is swallowed and the
            // HTML title from the builder stays.
            TextView title_view = alertDialog.getWindow().findViewById(R.id.alertTitle);
            title_view.setTextColor(ContextCompat.getColor(context, R.color.md_dialog_text));
            title_view.setText(title);
        } catch (Exception e) {
        }
        alertDialog.setCanceledOnTouchOutside(false);
        // Button colors are set only after show, because an AlertDialog creates its buttons when
        // it is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.grey_text));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.md_dialog_text));

        return alertDialog;
    }

    public static Dialog showListDialog(Context context, String title, String[] items, DialogClickListener itemListener,
                                                   String confirmBtn,
                                                   DialogClickListener confirmListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml("<font color=#3DA89D>" + title + "</font>"));
        // Tapping an item reports the item's index to itemListener as which.
        builder.setItems(items, new ListItemClickWrapper(itemListener));
        // The confirm label is added without a null check, unlike in the confirm dialogs.
        builder.setPositiveButton(confirmBtn, new ListPositiveClickWrapper(confirmListener));
        AlertDialog alertDialog = builder.show();
        try {
            TextView title_view = alertDialog.getWindow().findViewById(R.id.alertTitle);
            title_view.setTextColor(ContextCompat.getColor(context, R.color.md_dialog_text));
            title_view.setText(title);
        } catch (Exception e) {
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.grey_text));

        return alertDialog;
    }

    /**
     * Callback shared by every helper, where which is the button constant or, for list items, the
     * tapped index.
     */
    public interface DialogClickListener {
        void onClick(DialogInterface dialog, int which);
    }
}
