package com.pelritec.sdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.pelritec.sdk.utils.PelriTecResourceUtil;

/**
 * 加载中对话框
 */
public class PelriTecProgressDialog extends Dialog {

    public PelriTecProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static PelriTecProgressDialog createDialog(Context context) {
        PelriTecProgressDialog dialog = new PelriTecProgressDialog(context,
                PelriTecResourceUtil.getStyle(context, "ly_dialog_untran"));
        dialog.setContentView(PelriTecResourceUtil.getLayout(context, "cx_progress_dialog_layout"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }
}
