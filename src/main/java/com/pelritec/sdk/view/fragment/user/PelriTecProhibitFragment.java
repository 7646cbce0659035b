/*
 * Shows a notice dialog whose body text is filled by PelriTecKeFuMessages using the prohibit key,
 * and which the agree button dismisses. A single instance, created on the first getInstance call,
 * is reused every time. onCreateView caches the activity, inflates the layout and wires up the
 * body and the button. The back key is consumed, so it cannot close the dialog.
 */
package com.pelritec.sdk.view.fragment.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.PelriTecKeFuMessages;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseDialogFragment;

public class PelriTecProhibitFragment extends PelriTecBaseDialogFragment {

    public static boolean isVisibility = false;
    private Button mAgreeBtn;
    private Activity mActivity;

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
     * initialization guarantees this happens only once.
     */
    private static class PelriTecProhibitFragmentHolder{
        private static final PelriTecProhibitFragment instance = new PelriTecProhibitFragment();
    }

    public static PelriTecProhibitFragment getInstance(){
        return PelriTecProhibitFragmentHolder.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cached before initView, which uses it for every resource lookup.
        mActivity = getActivity();
        View rootView = inflater.inflate(PelriTecResourceUtil.getLayout(mActivity, "ly_fragment_prohibit"), container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initView(View view) {
        TextView mProhibitBody = view.findViewById(PelriTecResourceUtil.getId(mActivity,"ly_prohibit_body"));
        PelriTecKeFuMessages kfMessages = new PelriTecKeFuMessages(mActivity,PelriTecConstant.CX_SP_USERINFO_PROHIBIT_KEY);
        kfMessages.setKeFuMessages(mProhibitBody,"");
        mAgreeBtn = view.findViewById(PelriTecResourceUtil.getId(mActivity, "ly_prohibit_agree"));
        initEvent();
    }

    private void initEvent() {
        // getDialog is non-null here because a DialogFragment creates its dialog before inflating
        // its view. Returning true for KEYCODE_BACK consumes both the down and up events. Other
        // keys return false and are handled normally.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecProhibitFragment.this.dismiss();
            }
        });
    }
}
