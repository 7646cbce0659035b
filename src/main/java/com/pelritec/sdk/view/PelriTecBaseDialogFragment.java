package com.pelritec.sdk.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.pelritec.sdk.utils.PelriTecResourceUtil;

/**
 * DialogFragment 的基类（用 Activity.getFragmentManager() 显示）
 */
public class PelriTecBaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题、透明背景的弹窗样式，内容由各自的布局决定
        setStyle(DialogFragment.STYLE_NO_TITLE, PelriTecResourceUtil.getStyle(getActivity(), "ly_dialog_untran"));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // 子类都是单例，已经显示时不再重复添加
        if (isAdded()) {
            return;
        }
        super.show(manager, tag);
    }
}
