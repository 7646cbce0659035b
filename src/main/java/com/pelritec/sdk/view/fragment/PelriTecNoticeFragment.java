/*
 * Shows a notice as a dialog with one message and one button, and the button is the only way to
 * close it. getInstance stores the text in a static field that initView reads later, so the most
 * recent getInstance call decides what any instance displays.
 */
package com.pelritec.sdk.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseDialogFragment;

public class PelriTecNoticeFragment extends PelriTecBaseDialogFragment {
    private Activity mActivity;
    private Button mButton;
    /**
     * Static, so it is shared by all instances rather than kept per dialog.
     */
    private static String messages;
    private TextView mTextView;

    public static PelriTecNoticeFragment getInstance(String message) {
        messages = message;
        return new PelriTecNoticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = getActivity();
        // Inflated with a null parent, so any layout params on the layout's root are not applied.
        View view = inflater.inflate(PelriTecResourceUtil.getLayout(mActivity, "cx_dialog_notice_layout"), null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTextView = view.findViewById(PelriTecResourceUtil.getId(mActivity, "cx_dialog_notice_msg"));
        mTextView.setText(messages);
        mButton = view.findViewById(PelriTecResourceUtil.getId(mActivity, "cx_dialog_notice_agree"));
        initEvent();
    }

    private void initEvent() {
        // getDialog() is non-null here only when the fragment is shown as a dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming KEYCODE_BACK stops the back key from closing the dialog. Returning
                // false for other keys leaves them to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
