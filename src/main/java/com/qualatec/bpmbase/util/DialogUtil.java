package com.qualatec.bpmbase.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.l;
import android.text.Html;
import android.widget.TextView;

import com.bpm.hnlt.R;

public class DialogUtil {

    public static Dialog showConfirmDialog(Context context, String title, String message, String confirmBtn, DialogClickListener confirmListener) {
        return showConfirmDialogWithNeutral(context, title, message,
                    confirmBtn, confirmListener,
                    null, null, null, null);
    }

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
        l.a_2 builder = new l.a_2(context);
        builder.b(Html.fromHtml("<font color=#3DA89D>" + title + "</font>"));
        builder.a(message);
        if (confirmBtn != null) {
            builder.a(confirmBtn, new PositiveClickWrapper(confirmListener));
        }
        if (negative != null) {
            builder.c(negative, new NegativeClickWrapper(negativeListener));
        }
        if (neutral != null) {
            builder.b(neutral, new NeutralClickWrapper(neutralListener));
        }
        l alertDialog = builder.c();
        try {
            TextView title_view = (TextView) alertDialog.getWindow().findViewById(R.id.alertTitle);
            title_view.setTextColor(android.support.v4.content.a_2.a(context, R.color.md_dialog_text));
            title_view.setText(title);
        } catch (Exception e) {
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.b(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.a_2.a(context, R.color.grey_text));
        alertDialog.b(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.a_2.a(context, R.color.md_dialog_text));

        return alertDialog;
    }

    public static Dialog showListDialog(Context context, String title, String[] bpmbase, DialogClickListener itemListener,
                                                   String confirmBtn,
                                                   DialogClickListener confirmListener) {

        l.a_2 builder = new l.a_2(context);
        builder.b(Html.fromHtml("<font color=#3DA89D>" + title + "</font>"));
        builder.a(bpmbase, new ListItemClickWrapper(itemListener));
        builder.a(confirmBtn, new ListPositiveClickWrapper(confirmListener));
        l alertDialog = builder.c();
        try {
            TextView title_view = (TextView) alertDialog.getWindow().findViewById(R.id.alertTitle);
            title_view.setTextColor(android.support.v4.content.a_2.a(context, R.color.md_dialog_text));
            title_view.setText(title);
        } catch (Exception e) {
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.b(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.a_2.a(context, R.color.grey_text));

        return alertDialog;
    }

    public interface DialogClickListener {
        void onClick(DialogInterface dialog, int which);
    }
}
