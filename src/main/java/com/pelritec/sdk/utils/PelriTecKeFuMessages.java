package com.pelritec.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelritec.sdk.PelriTecConstant;

/**
 * 读取初始化时保存的客服信息 / 封号提示等文字（SharedPreferences "userinfo"）
 */
public class PelriTecKeFuMessages {

    private final String mMessages;

    /**
     * @param context 上下文对象
     * @param key     保存时的键，如 "supportMsg"（客服）、"prohibit"（封号提示）
     */
    public PelriTecKeFuMessages(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PelriTecConstant.CX_SP_USERINFO, Context.MODE_PRIVATE);
        String messages = sp.getString(key, "");
        if (messages == null) {
            messages = "";
        }
        // 服务器下发的换行是 <br>
        mMessages = messages.replace("<br>", "\n");
    }

    /**
     * 把保存的文字显示到 TextView 上；没有保存的文字时用 defaultMessages，
     * defaultMessages 也为空时保留布局里原有的文字
     */
    public void setKeFuMessages(TextView textView, String defaultMessages) {
        if (textView == null) {
            return;
        }
        String text = TextUtils.isEmpty(mMessages) ? defaultMessages : mMessages;
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }
}
