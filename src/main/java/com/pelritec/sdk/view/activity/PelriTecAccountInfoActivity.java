/*
 * Shows the logged-in user's account, role and device identifiers, and steers the user toward
 * binding a Google or Facebook login. onCreate reads the bind type from the launching intent and
 * the bound channels from PelriTecConfig.user. It then runs the once-per-day bind reminder and
 * builds the views: initView picks the layout by type, and initEvent fills in the text and wires
 * up the clickable spans. Switching account and binding both restart PelriTecMainActivity with an
 * ACTION extra. Throughout, a channel list whose first entry is the string "null" is read as
 * having no platform bound.
 */
package com.pelritec.sdk.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.PelriTecBaseActivity;
import com.pelritec.sdk.weight.BaseTitle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用户账号信息
 */
public class PelriTecAccountInfoActivity extends PelriTecBaseActivity {
    private BaseTitle title;
    private TextView accountTv;
    private TextView playerNameTv;
    private TextView playerIdTv;
    private TextView accountIdTv;
    private TextView deviceIdTv;
    private TextView changeAccountTv;
    private TextView accountUnbindTv;//未绑定
    private TextView gotoBindTv;//前去绑定
    private TextView gotoCustomerServiceTv;//去联系客服
    private ImageView googleBindStateImg;
    private ImageView facebookBindStateImg;
    private LinearLayout accountBindStateLayout;
    private RelativeLayout gotoBindLayout;
    /**
     * Set from the intent in onCreate. Only UNBINDTYPE and BINDTYPE change layout visibility in
     * initView; any other value leaves both layouts as the XML defines them.
     */
    private int type;//1未绑定 2绑定

    /**
     * Kept in a field because isTodayFirstLogin, initView and the change-account click each test
     * its first entry against the string "null".
     */
    private List<String> bindChannel;//平台id
    private final String channelFaceBook = "facebook";
    private final String channelGoogle = "google";
    /**
     * Created lazily on the first showChangeAccountDialog call and reused afterwards.
     */
    private AlertDialog changeAccountDialog = null;//提示对话框
    private TextView dialogChangeAccountTv;//切换账号
    private TextView dialogBindAccountTv;//绑定账号
    private ImageView dialogCancelImg;//取消
    public static final int UNBINDTYPE = 1;//未绑定账号
    public static final int BINDTYPE = 2;//绑定账号

    /**
     * 传递类型
     *
     * @param context 上下文对象
     * @param type    1未绑定  2绑定
     */
    public static void startWithType(Context context, int type) {
        // onCreate reads the type back under the same "type" key.
        Intent intent = new Intent(context, PelriTecAccountInfoActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PelriTecResourceUtil.getLayout(this, "cx_activity_accountinfo_layout"));
        // A missing extra falls back to UNBINDTYPE, so the unbound layout is shown.
        type = getIntent().getIntExtra("type", UNBINDTYPE);
        bindChannel = PelriTecConfig.user.getBindChannel();
        // Runs before initView. If it calls finish(), the rest of onCreate still runs and builds
        // the views; the activity then closes.
        isTodayFirstLogin();
        initView();

    }



    private void initView() {
        title = findViewById(PelriTecResourceUtil.getId(this, "title_bt"));
        title.setTitleContent(getString(PelriTecResourceUtil.getString(this, "cx_account_title_content")));
        title.setTitleBackListener(new BaseTitle.OnBackClickListener() {
            @Override
            public void clickBack() {
                finish();
            }
        });
        accountTv = findViewById(PelriTecResourceUtil.getId(this, "account_tv"));
        accountUnbindTv = findViewById(PelriTecResourceUtil.getId(this, "account_unbind_tv"));
        accountIdTv = findViewById(PelriTecResourceUtil.getId(this, "account_id_tv"));
        playerNameTv = findViewById(PelriTecResourceUtil.getId(this, "palyer_name_tv"));
        playerIdTv = findViewById(PelriTecResourceUtil.getId(this, "player_id_tv"));
        deviceIdTv = findViewById(PelriTecResourceUtil.getId(this, "device_id_tv"));
        changeAccountTv = findViewById(PelriTecResourceUtil.getId(this, "change_account_tv"));
        gotoBindTv = findViewById(PelriTecResourceUtil.getId(this, "remind_first_tv"));
        gotoCustomerServiceTv = findViewById(PelriTecResourceUtil.getId(this, "goto_customer_service_tv"));
        googleBindStateImg = findViewById(PelriTecResourceUtil.getId(this, "google_bind_state_img"));
        facebookBindStateImg = findViewById(PelriTecResourceUtil.getId(this, "fb_bind_state_img"));
        accountBindStateLayout = findViewById(PelriTecResourceUtil.getId(this, "account_bind_state_layout"));
        gotoBindLayout = findViewById(PelriTecResourceUtil.getId(this, "goto_bind_layout"));
        // Both icons start clickable. The bound-channel loop below disables only the icons for
        // channels already linked, so tapping an unbound icon opens the bind flow and closes this
        // screen.
        googleBindStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBindOther();
                finish();
            }
        });
        facebookBindStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBindOther();
                finish();
            }
        });
        //判断是否绑定账号
        if (type == UNBINDTYPE) {//未绑定账号
            accountBindStateLayout.setVisibility(View.GONE);//隐藏绑定平台LinearLayout
            gotoBindLayout.setVisibility(View.VISIBLE);//显示绑定平台RelativeLayout
        } else if (type == BINDTYPE) {//已绑定账号
            accountBindStateLayout.setVisibility(View.VISIBLE);
            gotoBindLayout.setVisibility(View.GONE);
            accountUnbindTv.setVisibility(View.GONE);
            // Icons are greyed only when a real channel is present. Each "google" or "facebook"
            // entry greys and disables its own icon, and any other channel name is ignored.
            if (!"null".equals(bindChannel.get(0))) {
                for (String bind : bindChannel) {
                    if (channelGoogle.equals(bind)) {
                        googleBindStateImg.setImageDrawable(ContextCompat.getDrawable(this, PelriTecResourceUtil.getDrawable(this, "cx_gg_login_grey")));
                        googleBindStateImg.setClickable(false);
                    } else if (channelFaceBook.equals(bind)) {
                        facebookBindStateImg.setImageDrawable(ContextCompat.getDrawable(this, PelriTecResourceUtil.getDrawable(this, "cx_fb_login_grey")));
                        facebookBindStateImg.setClickable(false);
                    }
                }
            }
        }
        initEvent();
    }


    private void initEvent() {
        // trim() needs each user field to be non-null. The device id is lower-cased with
        // Locale.ENGLISH so the result does not depend on the device language.
        String accountName = PelriTecConfig.user.getUserName().trim();
        String accountId = PelriTecConfig.user.getIndexUid().trim();
        String playerName = PelriTecConfig.user.getRoleGameName().trim();
        String playerId = PelriTecConfig.user.getRoleGameUid().trim();
        String deviceId = PelriTecDeviceUtils.getOpenUDID(this).toLowerCase(Locale.ENGLISH);

        accountTv.setText(accountName);
        playerNameTv.setText(playerName);
        playerIdTv.setText(playerId);
        accountIdTv.setText(accountId);
        deviceIdTv.setText(deviceId);

        //未绑定平台时先弹出提示对话框，否则直接切换账号
        changeAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("null".equals(bindChannel.get(0))) {
                    showChangeAccountDialog();
                } else {
                    changeAccount();
                }
            }
        });

        //点击"绑定账号"字体跳转绑定账号界面
        CharSequence text1 = getString(PelriTecResourceUtil.getString(this, "cx_account_info_remind_first"));
        // The link covers everything after the first "." in the string resource. For "ab.cd",
        // indexOf gives 2, so indices 3 to 5 ("cd") become clickable and blue. With no "." indexOf
        // returns -1, and the whole text is linked. SPAN_EXCLUSIVE_INCLUSIVE also extends the span
        // over any text later appended at the end.
        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
        ssb1.append(text1);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Sets a transparent highlight on the tapped text, then opens the bind flow and
                // closes this screen.
                gotoBindTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
                gotoBindOther();
                finish();
            }
        };
        //设置点击文字区域
        ssb1.setSpan(clickableSpan1, text1.toString().indexOf(".") + 1, text1.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#1E90FF"));
        ssb1.setSpan(foregroundColorSpan1, text1.toString().indexOf(".") + 1, text1.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would only be coloured.
        gotoBindTv.setMovementMethod(LinkMovementMethod.getInstance());
        gotoBindTv.setText(ssb1);

        //点击"联系客服"字体跳转联系客服界面
        CharSequence text2 = getString(PelriTecResourceUtil.getString(this, "cx_account_goto_customer_service"));
        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        ssb2.append(text2);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoCustomerServiceTv.setHighlightColor(ContextCompat.getColor(PelriTecAccountInfoActivity.this, android.R.color.transparent));
                startActivity(new Intent(PelriTecAccountInfoActivity.this, PelriTecCustomerServiceActivity.class));
            }
        };
        // Same split as the bind link, but taken after the first "?". The part after it opens the
        // customer service screen, and this activity stays open underneath.
        ssb2.setSpan(clickableSpan2, text2.toString().indexOf("?") + 1, text2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#1E90FF"));
        ssb2.setSpan(foregroundColorSpan2, text2.toString().indexOf("?") + 1, text2.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        gotoCustomerServiceTv.setMovementMethod(LinkMovementMethod.getInstance());
        gotoCustomerServiceTv.setText(ssb2);
    }

    /**
     * 自动登录时判断是不是今天第一次登录，是的话进入提示绑定账号对话框，
     * 否的话不进入对话框
     */
    private void isTodayFirstLogin() {
        if (!"null".equals(bindChannel.get(0))) {
            return;//如果已绑定账号则返回执行下一步
        }
        // When no date is stored, this fixed default is used. It differs from today's date, so the
        // reminder fires on the first run.
        String time = "2020-05-05";//默认最初日期
        SharedPreferences sharedPreferences = getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
        time = sharedPreferences.getString("LoginTime", time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(new Date());
        // Both strings use the yyyy-MM-dd format, so this compares calendar days. If the stored
        // value equals today's date, nothing happens. Otherwise the bind flow is launched, today's
        // date is saved, and this activity finishes. The reminder therefore appears at most once
        // per day while no platform is bound.
        if (!time.equals(date)) {
            //如果时间不一样则提示用户绑定
            gotoBindOther();
            SharedPreferences.Editor editor = getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE).edit();
            editor.putString("LoginTime", date);
            editor.apply();
            finish();
        }
    }

    /**
     * 弹出对话框提示操作
     */
    private void showChangeAccountDialog() {
        // Later calls skip the setup and show the same dialog, with its listeners already
        // attached.
        if (changeAccountDialog == null) {//如果为空则初始化对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(getBaseContext()).inflate(PelriTecResourceUtil.getLayout(this, "cx_change_account_dialog_layout"), null, false);
            builder.setView(view);
            // Back and outside touches do not cancel it, so the dialog closes only through one of
            // its three buttons.
            builder.setCancelable(false);
            changeAccountDialog = builder.create();
            changeAccountDialog.show();
            // Clears the window's background and padding after show() so only the inflated layout
            // is visible.
            changeAccountDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
            changeAccountDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialogChangeAccountTv = view.findViewById(PelriTecResourceUtil.getId(this, "dialog_change_account_tv"));
            dialogBindAccountTv = view.findViewById(PelriTecResourceUtil.getId(this, "dialog_bind_account_tv"));
            dialogCancelImg = view.findViewById(PelriTecResourceUtil.getId(this, "dialog_cancel_img"));
            dialogChangeAccountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(changeAccountDialog);
                    changeAccount();//切换其他账号
                }
            });
            dialogBindAccountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the icon and span paths, this button does not finish the activity.
                    PelriTecUtils.closeDialog(changeAccountDialog);
                    gotoBindOther();//跳转绑定其他平台
                }
            });
            dialogCancelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(changeAccountDialog);
                }
            });
        } else {//如果不为空则直接显示
            changeAccountDialog.show();
        }
    }

    /**
     * 切换账号
     */
    private void changeAccount() {//重新弹出登录界面
        // Starts PelriTecMainActivity in a new task with FLAG_OTHERCHANGE, then finishes this
        // screen.
        Intent loginIntent = new Intent(this, PelriTecMainActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra(PelriTecMainActivity.ACTION, PelriTecMainActivity.FLAG_OTHERCHANGE);//切换账号
        startActivity(loginIntent);
        finish();
    }

    /**
     * 绑定其他平台账号
     */
    private void gotoBindOther() {//跳转到绑定其他平台界面
        // Does not finish this screen itself, so each caller decides. The dialog's bind button
        // leaves the screen open, while the icons, the span and the daily reminder close it.
        Intent loginIntent = new Intent(this, PelriTecMainActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra(PelriTecMainActivity.ACTION, PelriTecMainActivity.FLAG_OTHERBIND);//去绑定其他平台
        startActivity(loginIntent);
    }
}
