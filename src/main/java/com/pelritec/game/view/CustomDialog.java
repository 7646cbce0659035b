/*
 * Builds a dialog from a layout resource that SGResourceUtil finds by name, and fills in its
 * title, divider bar, two buttons and body from values collected on a Builder. The Builder setters
 * only store values and return the builder for chaining. No view is touched until create(), which
 * inflates the layout, hides each part whose text is empty, wires the button listeners to the
 * dialog, and sizes the window to a share of the screen based on orientation. The builder keeps
 * the last dialog it created so that its dismiss() can close it.
 */
package com.pelritec.game.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.game.model.SGVar;
import com.pelritec.game.utils.SGResourceUtil;
import com.pelritec.sdk.PelriTecConstant;

@SuppressWarnings("unused")
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource id; create() uses this constructor with the style found under the
     * name "ly_dialog_untran".
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        /**
         * The int-based setters need this to turn resource ids into text at call time, and
         * create() needs it for inflation, resource lookup and screen size.
         */
        private Context context;
        /**
         * In create(), a null or empty title hides both the title and its bar, and a non-empty
         * message takes precedence over contentView.
         */
        @SuppressWarnings("FieldCanBeLocal")
        private String title, message;
        /**
         * Null or empty text hides that button; there is no default label.
         */
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Both are optional. Each is called with the created dialog and BUTTON_POSITIVE or
         * BUTTON_NEGATIVE, and a click does not dismiss the dialog unless the listener does so.
         */
        private OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        /**
         * Applied only to the title text, and only when a title is set.
         */
        private int gravity = Gravity.LEFT;
        private int barColor = Color.parseColor("#E8ECED");
        /**
         * The last dialog built by create(). It is replaced on each call, is null before the first
         * call, and is read by dismiss().
         */
        private CustomDialog dialog;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message 弹窗消息字符串
         * @return 构建器
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message 弹窗消息资源id
         * @return 构建器
         */
        public Builder setMessage(int message) {
            // The id is turned into text now, not in create(), and whichever setMessage overload
            // runs last wins.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title 弹窗标题资源id
         * @return 构建器
         */

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title 弹窗标题字符串
         * @return 构建器
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置标题对齐方式
         *
         * @param gravity {@link Gravity} 对齐方式
         * @return 构建器
         */
        public Builder setGravity(int gravity) {
            // Gravity flags can be combined, e.g. Gravity.CENTER_HORIZONTAL | Gravity.TOP; the
            // value is passed unchanged to the title's setGravity.
            this.gravity = gravity;
            return this;
        }

        /**
         * Set bar dividing title and content.
         *
         * @param barColor the color for bar
         * @return 构建器
         */
        public Builder setBarColor(int barColor) {
            // Takes a color int, as Color.parseColor returns, not a color resource id; it is used
            // only when a title is set.
            this.barColor = barColor;
            return this;
        }

        /**
         * Set the Dialog content view
         *
         * @param view 弹窗内容视图
         * @return 构建器
         */
        public Builder setContentView(View view) {
            // Used only when no message is set. A view can have only one parent, so a view still
            // attached to an earlier dialog cannot be reused in a second create() call.
            this.contentView = view;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText     确认按钮文字资源id
         * @param onPositiveButtonClickListener 确认按钮回调
         * @return 构建器
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener onPositiveButtonClickListener) {
            // With a null listener the button still shows, but this builder gives it no click
            // handler.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = onPositiveButtonClickListener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText     确认按钮文字
         * @param onPositiveButtonClickListener 确认按钮回调
         * @return 构建器
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener onPositiveButtonClickListener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = onPositiveButtonClickListener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText     取消按钮文字资源id
         * @param onNegativeButtonClickListener 取消按钮回调
         * @return 构建器
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener onNegativeButtonClickListener) {
            // Same rules as setPositiveButton: empty text hides the button, and a null listener
            // leaves it without a handler.
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = onNegativeButtonClickListener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText     取消按钮文字
         * @param onNegativeButtonClickListener 取消按钮回调
         * @return 构建器
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener onNegativeButtonClickListener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = onNegativeButtonClickListener;
            return this;
        }

        /**
         * Create the custom dialog
         *
         * @return 弹窗
         */
        @SuppressLint("InflateParams")
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is stored both in the field, for dismiss(), and in a final local that the
            // click listeners capture. Each listener therefore reports the dialog it was built
            // for, even after a later create() replaces the field.
            final CustomDialog dialog = this.dialog = new CustomDialog(context, SGResourceUtil.getStyle(context, "ly_dialog_untran"));
            // Inflated without a parent, so the size comes from the layout params passed to
            // addContentView below and not from the layout's root.
            View layout = inflater.inflate(
                    SGResourceUtil.getLayout(context, "ly_dialog_base_layout"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTv = layout.findViewById(SGResourceUtil.getId(context, "ly_tv_title"));
            View titleBar = layout.findViewById(SGResourceUtil.getId(context, "ly_view_bar"));
            // isEmpty is true for both null and "", and the bar is hidden along with the title so
            // an untitled dialog has no empty header strip.
            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
                titleTv.setGravity(gravity);
                titleBar.setBackgroundColor(barColor);
            }

            // set the confirm button
            if (!TextUtils.isEmpty(positiveButtonText)) {
                // The id comes from a name string, so the layout must keep a view under the name
                // "ly_btn_sure".
                Button positiveButton = layout.findViewById(SGResourceUtil.getId(context, "ly_btn_sure"));
                positiveButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener gets the dialog rather than the builder, so it can call
                            // dismiss() on it directly.
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(SGResourceUtil.getId(context, "ly_btn_sure")).setVisibility(View.GONE);
            }
            // set the cancel button
            if (!TextUtils.isEmpty(negativeButtonText)) {
                Button negativeButton = layout.findViewById(SGResourceUtil.getId(context, "ly_btn_cancel"));
                negativeButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(SGResourceUtil.getId(context, "ly_btn_cancel")).setVisibility(View.GONE);
            }
            // set the content message
            if (!TextUtils.isEmpty(message)) {
                // A set message wins even when a content view was also given, and the content view
                // is then ignored. If neither is set, the content area stays as inflated.
                TextView messageTV = layout.findViewById(SGResourceUtil.getId(context, "ly_tv_message"));
                messageTV.setText(message);
            } else if (contentView != null) {
                LinearLayout contentLayout = layout.findViewById(SGResourceUtil.getId(context, "ly_ll_content"));
                // Clears whatever the layout placed in the container, so the custom view fills it
                // alone.
                contentLayout.removeAllViews();
                contentLayout.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics screenParam = context.getResources().getDisplayMetrics();
            // Only landscape is tested, so every other orientation value takes the portrait
            // branch. On a 1920x1080 landscape screen the window is (int)(0.7*1920)=1344 by
            // (int)(0.8*1080)=864; on a 1080x1920 portrait screen it is 864 by 1344, and the int
            // cast drops any fraction.
            if (SGVar.orientation == PelriTecConstant.ORIENTATION_LANDSCAPE) {
                lp.width = (int) (0.7 * screenParam.widthPixels);
                lp.height = (int) (0.8 * screenParam.heightPixels);
            } else {
                lp.width = (int) (0.8 * screenParam.widthPixels);
                lp.height = (int) (0.7 * screenParam.heightPixels);
            }
            // getAttributes returns the window's params object, and writing it back with
            // setAttributes makes the window apply the new size.
            dialogWindow.setAttributes(lp);
            // The dialog is returned without being shown; the caller must call show().
            return dialog;
        }


        /**
         * Closes only the dialog from the most recent create(); before any create() it does
         * nothing.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
