/*
 * Shows a confirmation panel whose message links to an agreement dialog and offers two choices.
 * onCreateView inflates the layout by resource name, initView looks up the three text views, and
 * initEvent styles the message and wires the buttons, so the views must be found before initEvent
 * runs. The OK button asks the host activity to start a trial account and records the choice in
 * shared preferences. The cancel button sends the user to the home screen and ends the process.
 */
package com.pelritec.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.fragment.PelriTecAgreementFragment;

/**
 * 再次确认用户信息弹出框
 */
public class PelriTecReconfirmFragment extends PelriTecBaseFragment {
    private TextView mTextView;
    private TextView mButtonOk;
    private TextView mButtonCancel;
    private FragmentActivity mFragmentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The host activity is kept for resource lookups and for every click handler below.
        mFragmentActivity = getActivity();
        View view = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity, "cx_fragment_reconfirm_layout"), container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTextView = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_fragment_reconfirm_messages"));
        mButtonOk = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_fragment_reconfirm_ok"));
        mButtonCancel = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_fragment_reconfirm_cancel"));
        initEvent();
    }

    private void initEvent() {
        // The string must contain both 《 and 》. For "读《协议》" the clickable span covers indexes 2 to
        // 4, just "协议", while the red span below covers 1 to 5, the brackets included.
        CharSequence text = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_reconfirm_content"));
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ssBuilder.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Clearing the highlight colour stops the tapped link from staying tinted.
                mTextView.setHighlightColor(ContextCompat.getColor(mFragmentActivity, android.R.color.transparent));
                PelriTecAgreementFragment.getInstance().show(mFragmentActivity.getFragmentManager(), null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        //设置点击文字区域
        ssBuilder.setSpan(clickableSpan, text.toString().indexOf("《") + 1, text.toString().lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        ssBuilder.setSpan(foregroundColorSpan, text.toString().indexOf("《"), text.toString().lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(ssBuilder);
        //设置试玩按钮监听
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            // The host must be PelriTecMainActivity or the cast fails; the "isOk" flag under
            // "openState" is written only after the trial call returns.
            @Override
            public void onClick(View v) {
                ((PelriTecMainActivity) mFragmentActivity).trialAccount(mFragmentActivity);
                SharedPreferences sharedPreferences = mFragmentActivity.getSharedPreferences("openState", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isOk", true);
                editor.apply();
            }
        });
        //设置退出游戏监听
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is launched first, then the whole process is killed, not just this
                // activity.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
