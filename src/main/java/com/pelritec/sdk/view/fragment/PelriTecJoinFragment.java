/*
 * Shows the guest-mode prompt: a message whose bracketed title opens an agreement dialog, plus
 * accept and decline buttons. Layout, views and strings are looked up by name at runtime through
 * PelriTecResourceUtil. Every handler casts the host activity to PelriTecMainActivity, so the
 * fragment must be hosted by that activity. Accepting starts the activity's trial-account flow and
 * stores a flag in shared preferences. Declining hands control to the activity's reconfirm screen.
 */
package com.pelritec.sdk.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.PelriTecBaseFragment;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.fragment.user.PelriTecOtherLoginFragment;
import com.pelritec.sdk.weight.PelriTecProgressDialog;
import com.pelritec.sdk.weight.PelriTecToast;

/**
 * 判断是否开启游客模式的Fragment
 */
public class PelriTecJoinFragment extends PelriTecBaseFragment {

    /**
     * Captured in onCreateView and used by every handler afterwards, both as a context and as the
     * PelriTecMainActivity that receives navigation calls.
     */
    private FragmentActivity mFragmentActivity;
    private TextView mTextView;
    private TextView mButtonOk;
    private TextView mButtonCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentActivity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity, "cx_fragment_join_layout"), container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTextView = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_fragment_join_messages"));
        mButtonOk = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_fragment_join_ok"));
        mButtonCancel = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_fragment_join_cancel"));

        initEvent();
    }

    private void initEvent() {
        // The text must contain both 《 and 》, because the span ranges below are computed from
        // their positions.
        String textMessages = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_protection_content"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(textMessages);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A transparent highlight stops the tapped link from keeping the pressed
                // background colour.
                mTextView.setHighlightColor(ContextCompat.getColor(mFragmentActivity,android.R.color.transparent));
                PelriTecAgreementFragment.getInstance().show(mFragmentActivity.getFragmentManager(), null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable range runs from just after the first 《 up to, but not including, the last
        // 》. In 请阅读《用户协议》, 《 is at 3 and 》 at 8, so [4,8) makes 用户协议 clickable. Without a 《,
        // indexOf gives -1 and the red span start becomes negative, which setSpan rejects.
        spannableStringBuilder.setSpan(clickableSpan, textMessages.indexOf("《") + 1, textMessages.lastIndexOf("》"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The colour range adds one character on each side of the clickable range. In the same
        // example it covers [3,9), so the brackets are red too.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), textMessages.indexOf("《"), textMessages.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // A ClickableSpan receives taps only when the TextView has LinkMovementMethod.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(spannableStringBuilder);

        //开启游客模式按钮
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            // The trial flow runs in the host activity, and the choice is then stored as isOk=true
            // in the private openState preferences.
            @Override
            public void onClick(View v) {
                ((PelriTecMainActivity) mFragmentActivity).trialAccount(mFragmentActivity);
                SharedPreferences.Editor editor = mFragmentActivity.getSharedPreferences("openState", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isOk", true);
                editor.apply();
            }
        });

        //关闭游客模式按钮
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            // Declining only navigates to the activity's reconfirm screen and stores nothing.
            @Override
            public void onClick(View v) {
                ((PelriTecMainActivity) mFragmentActivity).gotoReconfirmFragment();
            }
        });
    }

    private void trialAccount() {
        // Not cancelable, so the user cannot dismiss the spinner while the trial request is still
        // pending.
        PelriTecProgressDialog mProgressDialog = PelriTecProgressDialog.createDialog(mFragmentActivity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        PelriTecCore.instance().trialAccount(mFragmentActivity, new PelriTecDelegate.CommonResult() {
            @Override
            public void onComplete(PelriTecResult result, Bundle extras) {
                // The dialog is closed before branching, so it closes on success and on every
                // failure code.
                PelriTecUtils.closeDialog(mProgressDialog);

                if (result.isOK()) {
                    ((PelriTecMainActivity) mFragmentActivity).updateUser(result, extras);
                } else {
                    // For code 1006 the user sees a hint, PelriTecOtherLoginFragment.isFirst is
                    // set, and the activity switches to the other-login screen. Code 1001 only
                    // shows a hint, and any other failure code is ignored.
                    if (1006 == result.getCode()) {
                        PelriTecToast.showMessage(mFragmentActivity, getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_visitor_hint_06")));
                        PelriTecOtherLoginFragment.isFirst = true;
                        ((PelriTecMainActivity) mFragmentActivity).gotoOtherLoginFragment();
                    } else if (1001 == result.getCode()) {
                        PelriTecToast.showMessage(mFragmentActivity, getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_visitor_hint_01")));
                    }
                }
            }
        });
    }
}
