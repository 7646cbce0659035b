package com.pelritec.sdk.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseDialogFragment;

/**
 * 用户协议弹出框
 */
public class PelriTecAgreementFragment extends PelriTecBaseDialogFragment {
    private Activity mActivity;
    private TextView mContentText;
    private Button mCloseButton;

    public static PelriTecAgreementFragment getInstance() {
        return PelriTecAgreementFragmentHolder.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = getActivity();
        View view = inflater.inflate(PelriTecResourceUtil.getLayout(mActivity, "cx_dialog_agreement_layout"), container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mContentText = view.findViewById(PelriTecResourceUtil.getId(mActivity, "cx_dialog_agreement_content"));
        mContentText.setText(getString(PelriTecResourceUtil.getString(mActivity, "cx_agreement_content")));
        mCloseButton = view.findViewById(PelriTecResourceUtil.getId(mActivity, "cx_dialog_agreement_close"));
        //关闭协议
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static class PelriTecAgreementFragmentHolder {
        private static final PelriTecAgreementFragment instance = new PelriTecAgreementFragment();
    }
}
