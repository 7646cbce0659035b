package com.pelritec.sdk.utils;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.Comparator;

/**
 * PelriTec SDK的工具，通用部分在SGUtils
 */
public class PelriTecUtils extends SGUtils {

    /**
     * 参数签名时按字母顺序排列键
     */
    public static final Comparator<String> alphabeticalOrder = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return a.compareTo(b);
        }
    };

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 扩大View的点击区域
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new android.view.TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * TextView 显示全部文字时的高度
     */
    public static int getRealTextViewHeight(TextView textView) {
        int width = textView.getWidth();
        if (width <= 0 && textView.getParent() instanceof View) {
            width = ((View) textView.getParent()).getWidth();
        }
        textView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }
}
