package com.pelritec.sdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritec.sdk.utils.PelriTecResourceUtil;

/**
 * 通用标题栏：左侧返回按钮 + 居中标题
 */
public class BaseTitle extends RelativeLayout {

    private ImageView mBackImg;
    private TextView mTitleTv;
    private OnBackClickListener mBackListener;

    /**
     * 返回按钮点击回调
     */
    public interface OnBackClickListener {
        void clickBack();
    }

    public BaseTitle(Context context) {
        this(context, null);
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(PelriTecResourceUtil.getLayout(context, "cx_base_title_layout"), this, true);
        mBackImg = findViewById(PelriTecResourceUtil.getId(context, "cx_base_title_back"));
        mTitleTv = findViewById(PelriTecResourceUtil.getId(context, "cx_base_title_content"));
        mBackImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.clickBack();
                }
            }
        });
    }

    /**
     * 设置返回按钮监听
     */
    public void setTitleBackListener(OnBackClickListener listener) {
        this.mBackListener = listener;
    }

    /**
     * 设置标题文字
     */
    public void setTitleContent(String content) {
        mTitleTv.setText(content);
    }

    /**
     * 隐藏返回按钮（首次进入登录界面时不能返回）
     */
    public void setBackGone() {
        mBackImg.setVisibility(View.GONE);
    }
}
