/*
 * Offers the game-facing SDK calls as one shared instance, and reports every outcome through the
 * callBack inherited from PelriTecGameCommon. Static flags on PelriTecConfig set the order of
 * calls: init must succeed before login does anything, and login must succeed before pay, logout,
 * showFloat or showAccountInformation proceed. Paying first asks the server for enabled channels,
 * then loads a single channel class by reflection or hands several to PelriTecPayActivity. The
 * static activity field holds the Activity last passed to init or pay, and the asynchronous pay
 * steps use it.
 */
package com.pelritec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecHttpClient;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.interfaces.IPelriTecShareCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecGameSetting;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecPayment;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.PelriTecFaceBookShareUtils;
import com.pelritec.sdk.utils.PelriTecFloatUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecSharedPUtils;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.activity.PelriTecGooglePayActivity;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;
import com.pelritec.sdk.view.fragment.pay.PelriTecPayFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecProhibitFragment;
import com.pelritec.sdk.weight.PelriTecProgressDialog;
import com.pelritec.sdk.weight.PelriTecToast;
import com.pelritec.sdk.weight.FloatView;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelriTecGameSDK extends PelriTecGameCommon {

    /**
     * Holds no instance here; getInstance returns the holder's INSTANCE instead.
     */
    private static PelriTecGameSDK sdk;
    /**
     * Static, so it outlives the calls that set it; getPay, gotoPayment and payHandler's toast all
     * use whichever Activity init or pay stored last.
     */
    public static Activity activity;
    /**
     * Bound to the main looper, so sendEmptyMessage(0) from any thread shows the toast and reports
     * CODE_PAY_ERR on the UI thread. Only what == 0 is handled; other codes are ignored.
     */
    private Handler payHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(activity, "支付列表获取失败,请稍后重试", Toast.LENGTH_SHORT).show();
                callBack.callBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR, "支付列表获取失败");
            }
        }
    };

    /**
     * One shared, public LayoutParams object, so the floating button is re-added with whatever x/y
     * it holds from earlier shows or from code that writes to it.
     */
    public static WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    private WindowManager windowManager = null;
    private FloatView floatView = null;

    private PelriTecGameSDK() {
    }

    /**
     * The holder class is initialised on first access, so the instance is created lazily, and the
     * JVM's class initialisation makes that creation happen once even across threads.
     */
    public static PelriTecGameSDK getInstance() {
        return PelriTecGameSDKHolder.INSTANCE;
    }

    private static class PelriTecGameSDKHolder {
        private final static PelriTecGameSDK INSTANCE = new PelriTecGameSDK();
    }

    /**
     * Call before login. The core is given the application context, so it does not hold the
     * Activity itself.
     */
    public void init(Activity activity, PelriTecGameSetting setting, IPelriTecCallBack back) {
        PelriTecGameSDK.activity = activity;
        try {
            initConfig(setting, back);
            PelriTecCore.instance().init(activity.getApplicationContext());
            // The isInit flag is written only together with the reported status, so login sees
            // whatever this branch last recorded.
            if (callBack != null) {
                PelriTecConfig.isInit = true;
                callBack.callBack(PelriTecGameSDKStatusCode.CODE_INIT_SUCC, activity.getString(PelriTecResourceUtil.getString(activity, "ly_code_init_succ")));
            }
        } catch (Exception e) {
            // Any exception from initConfig or the core init lands here and is reported as
            // CODE_INIT_ERR rather than thrown to the game.
            if (callBack != null) {
                PelriTecConfig.isInit = false;
                callBack.callBack(PelriTecGameSDKStatusCode.CODE_INIT_ERR, activity.getString(PelriTecResourceUtil.getString(activity, "ly_code_init_err")));

            }
        }
    }

    public void login(Activity activity) {
        if (!PelriTecConfig.isInit) {
            PelriTecToast.showMessage(activity, activity.getString(PelriTecResourceUtil.getString(activity, "ly_code_no_init")));
            return;
        }
        // Wraps the game's callback so that a CODE_LOGIN_SUCC result also sets isLogin, which
        // unlocks pay and logout. Every code, success or not, is still forwarded unchanged.
        PelriTecMainActivity.callBack = new IPelriTecCallBack() {
            @Override
            public void callBack(int code, Object data) {
                if (code == PelriTecGameSDKStatusCode.CODE_LOGIN_SUCC) {
                    PelriTecConfig.isLogin = true;
                }
                if (callBack != null) {
                    callBack.callBack(code, data);
                }
            }
        };
        activity.startActivity(new Intent(activity, PelriTecMainActivity.class));
    }

    /**
     * Storing the Activity first matters because getPay's asynchronous response uses the static
     * field, not this parameter.
     */
    public void pay(Activity activity, PelriTecPayInfo info) {
        PelriTecGameSDK.activity = activity;
        if (!PelriTecConfig.isLogin) {
            PelriTecToast.showMessage(activity, activity.getString(PelriTecResourceUtil.getString(activity, "ly_code_no_login")));
            return;
        }
        // A null info or an empty callback URL stops the call with a parameter-error toast, and no
        // server request is made.
        if (info == null || PelriTecUtils.isNullOrEmpty(info.getCallbackUrl())) {
            PelriTecToast.showMessage(activity, activity.getString(PelriTecResourceUtil.getString(activity, "ly_code_param_err")));
            return;
        }
        // PelriTecPayActivity reports through the game's callback directly, used when more than
        // one channel is shown.
        PelriTecPayActivity.callBack = callBack;
        getPay(info);
    }

    /**
     * Posts the game, token, device, ad-channel and platform fields to the channel-list URL. The
     * response's payChannels array is filtered to entries whose status is true. For example, three
     * entries with statuses true, false, true leave two, so PelriTecPayActivity opens.
     */
    private void getPay(final PelriTecPayInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("game", PelriTecConfig.gameId);
        bundle.putString("type", "osea");
        bundle.putString("token", PelriTecConfig.user.getToken());
        bundle.putString("deviceId", PelriTecDeviceUtils.getOpenUDID(activity));
        bundle.putString("adChannelId", PelriTecConfig.advertiseId);
        bundle.putString("adChannelChildId", PelriTecConfig.advertise_Child_Id);
        bundle.putString("platform", PelriTecConfig.channel);
        PelriTecHttpClient client = new PelriTecHttpClient();
        client.postAsync(PelriTecConstant.CX_PAYCHANNELS_URL, bundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson response) {
                // A missing payChannels key gives null here, which goes to the else branch and
                // reports a pay error.
                PelriTecDataJson dataJson = new PelriTecDataJson().init(response.bodyString());
                JSONArray payChannels = dataJson.getJsonArray("payChannels");
                if (payChannels != null) {
                    int len = payChannels.length();
                    try {
                        final List<PelriTecPayment> pays = new ArrayList<PelriTecPayment>();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = payChannels.getJSONObject(i);
                            // getBoolean and getString throw if a key is missing or has the wrong
                            // type. The catch below then turns that into the same pay-error
                            // message as an empty list.
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                PelriTecPayment payment = new PelriTecPayment();
                                payment.setName(jsonObject.getString("name"));
                                payment.setPayChannel(jsonObject.getString("payChannel"));
                                payment.setChildChannel(jsonObject.getString("childChannel"));
                                payment.setStatus(status);
                                pays.add(payment);
                            }
                        }

                        // Zero enabled channels shows the failure toast through payHandler instead
                        // of opening an empty screen.
                        if (pays.isEmpty()) {
                            payHandler.sendEmptyMessage(0);
                        } else if (pays.size() < 2) {
                            // A single enabled channel is opened directly without the selection screen
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Cleared before paying, so PelriTecPayActivity does not carry
                                    // over an order id from an earlier purchase.
                                    PelriTecPayActivity.mLastLyOrderId = "";
                                    gotoPayment(pays.get(0), info);
                                }
                            });
                        } else {
                            // The whole parsed response, not the filtered list, is left in a
                            // static field for PelriTecPayFragment to read; only info travels in
                            // the Intent.
                            PelriTecPayFragment.DATAJSON = dataJson;
                            Intent intent = new Intent(activity, PelriTecPayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", info);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        payHandler.sendEmptyMessage(0);
                    }
                } else {
                    payHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Picks the channel class by name. For payChannel "gp" it loads
     * com.pelritec.sdk.payment.PelriTecGP, creates it with the no-argument constructor, and calls
     * its pay with order type "2" and the child channel.
     */
    private void gotoPayment(PelriTecPayment payment, PelriTecPayInfo info) {
        PelriTecGooglePayActivity.IS_ONE_PAY = true;
        String className;
        try {
            // Locale.US keeps upper-casing independent of the device language, since some locales
            // map letters such as i differently and would produce a class name that doesn't exist.
            className = "com.pelritec.sdk.payment.PelriTec" + payment.getPayChannel().toUpperCase(Locale.US);
            Class<?> paymentClass = Class.forName(className);
            if (paymentClass != null) {
                IPelriTecPayment channelPayment = (IPelriTecPayment) paymentClass.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("payChannel", payment.getPayChannel());
                bundle.putString("orderType", "2");
                bundle.putString("payChannelType", payment.getChildChannel());
                channelPayment.pay(activity, info, bundle, new IPelriTecCallBack() {
                    @Override
                    public void callBack(int code, Object data) {
                        callBack.callBack(code, data);
                    }
                });
            }
        } catch (Exception e) {
            String message = activity.getString(PelriTecResourceUtil.getString(activity, "cx_pay_catch_abnormal"));
            Toast.makeText(activity, payment.getName() + message, Toast.LENGTH_SHORT).show();
            callBack.callBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR, payment.getName() + message);
        }
    }

    /**
     * Adds the button once. It returns without effect if the player is not logged in, the button
     * is already marked as shown, or PelriTecFloatUtils reports the float state as off.
     */
    public void showFloat(final Activity activity) {
        if (!PelriTecConfig.isLogin || PelriTecConfig.isShowFloat || !PelriTecFloatUtils.getFloatState(activity)) {
            return;
        }
        // Both the WindowManager and the view use the application context, so the overlay is not
        // owned by this Activity's window.
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        floatView = new FloatView(activity.getApplicationContext());
        floatView.setImageResource(PelriTecResourceUtil.getDrawable(activity, "cx_user_center_selector"));
        // 点击悬浮按钮：与PelriTecFloatService相同，打开PelriTecMainActivity
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounts with no user name get a toast and never open the user center.
                if (TextUtils.isEmpty(PelriTecConfig.user.getUserName())) {
                    PelriTecToast.showMessage(activity, "抱歉，此账号不支持绑定账号");
                    return;
                }
                Intent intent = new Intent(activity, PelriTecMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PelriTecMainActivity.ACTION, PelriTecMainActivity.FLAG_FLOATCLICK);
                activity.startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = windowParams;
        // From Android 8.0, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the button reach the game beneath, and
        // NOT_FOCUSABLE keeps key input and the back key with the game.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, the x and y in the shared params are offsets from the screen's
        // top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatView, params);
        // Set only after addView returns, so a failed add leaves the flag false and a later call
        // tries again.
        PelriTecConfig.isShowFloat = true;
    }

    /**
     * Does nothing if the button was never created. removeViewImmediate throws
     * IllegalArgumentException when the view is not attached; that is logged and the flag is still
     * cleared, so showFloat can add a button again.
     */
    public void hideFloat(Activity activity) {
        if (floatView != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            PelriTecConfig.isShowFloat = false;
        }
    }

    /**
     * Shows a non-cancelable progress dialog while the core logs out. The completion runs on the
     * UI thread, where it closes the dialog, hides the button and deletes the saved token. The
     * result and bundle are not inspected; CODE_LOGOUT_SUCC is sent whenever the core completes.
     */
    public void logout(final Activity act) {
        if (!PelriTecConfig.isLogin) {
            PelriTecToast.showMessage(act, act.getString(PelriTecResourceUtil.getString(act, "ly_code_no_login")));
            return;
        }
        final PelriTecProgressDialog dialog = PelriTecProgressDialog.createDialog(act);
        dialog.setCancelable(false);
        dialog.show();
        PelriTecCore.instance().logout(new PelriTecDelegate.CommonResult() {
            public void onComplete(PelriTecResult result, Bundle bundle) {
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        PelriTecUtils.closeDialog(dialog);
                        hideFloat(act);
                        PelriTecSharedPUtils.remove(act, "token");
                        if (callBack != null) {
                            callBack.callBack(PelriTecGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
                        }
                    }
                });
            }
        });
    }

    public void showProhibitMessages(final Activity act) {
        // Uses the platform FragmentManager with a null tag, so the dialog cannot be looked up by
        // tag later.
        PelriTecProhibitFragment.getInstance().show(act.getFragmentManager(),null);
    }

    /**
     * The role name and id are copied onto the current user before the screen opens. A key missing
     * from the map is stored as null.
     */
    public void showAccountInformation(Activity act, Map<String, String> infoMap) {
        if (!PelriTecConfig.isLogin) {
            PelriTecToast.showMessage(act, act.getString(PelriTecResourceUtil.getString(act, "ly_code_no_login")));
            return;
        }
        String roleName = infoMap.get("roleName");
        String roleId = infoMap.get("roleId");
        PelriTecConfig.user.setRoleGameName(roleName);
        PelriTecConfig.user.setRoleGameUid(roleId);
        Intent intent = new Intent(act, PelriTecMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PelriTecMainActivity.ACTION, PelriTecMainActivity.FLAG_OTHERINFO);
        act.startActivity(intent);
    }

    /**
     * Does nothing, and calls no callback, when the bitmap is null. Otherwise it tries three ways
     * in order: the share dialog if it can show photo content, then a direct share through
     * ShareApi if a Facebook token exists, and otherwise a login that calls this method again on
     * success.
     */
    public void shareFaceBookWithImageUrl(final Activity activity, final Bitmap activityBitmap, final IPelriTecShareCallBack callBack) {
        if (activityBitmap != null) {
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(activityBitmap).build();
            final SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();
            final ShareDialog shareDialog = new ShareDialog(activity);

            // The dialog reports through the shared CallbackManager, which only receives results
            // if the host forwards them through onActivityResult below.
            shareDialog.registerCallback(PelriTecFaceBookShareUtils.getCallBackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (callBack != null) {
                        callBack.onResult();
                    }
                }

                @Override
                public void onCancel() {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (callBack != null) {
                        callBack.onError(e);
                    }
                }
            });

            if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog.show(photoContent);
            } else {
                if (AccessToken.getCurrentAccessToken() != null) {
                    ShareApi.share(photoContent, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (callBack != null) {
                                callBack.onResult();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callBack != null) {
                                callBack.onCancel();
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            if (callBack != null) {
                                callBack.onError(e);
                            }
                        }
                    });
                } else {
                    // Not logged in to Facebook: log in first, then retry the share
                    LoginManager.getInstance().registerCallback(PelriTecFaceBookShareUtils.getCallBackManager(), new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            shareFaceBookWithImageUrl(activity, activityBitmap, callBack);
                        }

                        @Override
                        public void onCancel() {
                            if (callBack != null) {
                                callBack.onCancel();
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            if (callBack != null) {
                                callBack.onError(e);
                            }
                        }
                    });
                    // Only the email read permission is requested; the login result comes back
                    // through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
                }
            }
        }
    }

    /**
     * The host must call this from its own Activity.onActivityResult. Without it, neither the
     * share dialog nor the login ever reports success, cancel or error to the callbacks registered
     * above.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 分享前的Facebook登录结果交给分享的CallbackManager
        PelriTecFaceBookShareUtils.getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }
}
