package com.pelritec.sdk.weight;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮按钮：可拖动，松手后贴到左右边缘；未拖动时算作点击
 */
public class FloatView extends ImageView {

    private final WindowManager mWindowManager;
    private final int mTouchSlop;
    // 按下时的屏幕坐标
    private float mDownRawX, mDownRawY;
    // 按下时悬浮窗的位置
    private int mDownX, mDownY;
    // 本次触摸是否拖动过
    private boolean mIsMoved;

    public FloatView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = getWindowParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mIsMoved = false;
                if (params != null) {
                    mDownX = params.x;
                    mDownY = params.y;
                }
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mIsMoved && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mIsMoved = true;
                    setPressed(false);
                }
                if (mIsMoved && params != null) {
                    params.x = mDownX + (int) dx;
                    params.y = mDownY + (int) dy;
                    updateWindow(params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (mIsMoved) {
                    if (params != null) {
                        stickToSide(params);
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mIsMoved && params != null) {
                    stickToSide(params);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 贴到离得近的一侧
     */
    private void stickToSide(WindowManager.LayoutParams params) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int centerX = params.x + getWidth() / 2;
        params.x = centerX < screenWidth / 2 ? 0 : Math.max(0, screenWidth - getWidth());
        if (params.y < 0) {
            params.y = 0;
        }
        updateWindow(params);
    }

    private WindowManager.LayoutParams getWindowParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            return (WindowManager.LayoutParams) lp;
        }
        return null;
    }

    private void updateWindow(WindowManager.LayoutParams params) {
        if (mWindowManager == null || !isAttachedToWindow()) {
            return;
        }
        try {
            mWindowManager.updateViewLayout(this, params);
        } catch (IllegalArgumentException e) {
            // 悬浮窗已被移除
            e.printStackTrace();
        }
    }
}
