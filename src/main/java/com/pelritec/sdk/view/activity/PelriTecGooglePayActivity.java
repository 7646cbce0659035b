/*
 * Runs a single in-app purchase through the Google Play Billing library. It reads the order from
 * the intent, opens a billing connection through the payment helper, and asks for SKU details once
 * connected. Each completed purchase is saved as a local database row and reported to the server.
 * When the server accepts it, the purchase is consumed and its row deleted. An "already owned"
 * reply replays the same report for the purchase found with the helper. Every exit goes through
 * setResultGooglePay, which either fires the shared pay callback once or sets an activity result,
 * and then finishes.
 */
package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.pelritec.game.config.SGConfig;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecHttpClient;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecOnPurchasesGoogleCallBack;
import com.pelritec.sdk.interfaces.IPelriTecOnStartConnectionGoogleCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;
import com.pelritec.sdk.utils.PelriTecDaoManager;
import com.pelritec.sdk.utils.PelriTecGooglePaymentUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecThreadUtils;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.PelriTecBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelriTecGooglePayActivity extends PelriTecBaseActivity {
    public static int REQUESTCODE = 10003;
    /**
     * When true, setResultGooglePay reports through PelriTecPayActivity.callBack and resets this
     * to false, so only the first result after it is set reaches that callback. When false, the
     * result goes out through setResult instead.
     */
    public static boolean IS_ONE_PAY;
    /**
     * Only read into the "game" field of the payload JSON built for each saved purchase.
     */
    public static String mProductId = "";
    /**
     * Taken from the "payinfo" extra and stays null when the intent has no extras. It supplies the
     * goods id, the amount and the SKU query for every later step.
     */
    private PelriTecPayInfo payInfo;
    /**
     * Created on the first showBindDialog call and shown again on later calls, so the bind views
     * are inflated only once.
     */
    private AlertDialog bindDialog = null;
    private TextView dialogBindLaterTv;
    private TextView dialogBindNowTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PelriTecResourceUtil.getLayout(this,
                "cx_activity_googlepay_layout"));
        // initView also starts billing, so the connection begins as soon as the layout is set.
        initView();
    }

    private void initView() {
        Button close = findViewById(PelriTecResourceUtil.getId(this,
                "cx_button_googlepay_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reports -4, the cancel code, which also finishes the activity.
                setResultGooglePay(-4);
            }
        });
        initGooglePay();
    }

    private void initGooglePay() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            payInfo = (PelriTecPayInfo) bundle.getSerializable("payinfo");
        }
        // The connection callback fires first; only after a successful connection are SKU details
        // queried. The purchase callbacks then deliver the outcome of the purchase.
        PelriTecGooglePaymentUtils.getInstance().initGooglePay(this, payInfo, new IPelriTecOnPurchasesGoogleCallBack() {
            @Override
            public void onPaySuccess(List<Purchase> purchaseList) {
                // Every purchase in the update is saved with flag 0, so each one is stored,
                // reported, and then passes through the bind-prompt check.
                for (Purchase purchase : purchaseList) {
                    savePurchaseDataToDB(purchase, 0);
                }
            }

            @Override
            public void onUserCancel() {
                setResultGooglePay(-4);
            }

            @Override
            public void onAlreadyOwned() {
                // The SKU is still held from an earlier purchase, so the existing purchase is
                // looked up and reported rather than bought again.
                queryAndConsumePurchase();
            }

            @Override
            public void onFailed() {
                setResultGooglePay(-2);
            }
        }, new IPelriTecOnStartConnectionGoogleCallBack() {
            @Override
            public void onStartConnectionSuccess() {
                PelriTecGooglePaymentUtils.getInstance().querySkuDetailsAsync(PelriTecGooglePayActivity.this, payInfo);
            }

            @Override
            public void onStartConnectionFailed() {
                // A failed connection maps to -3, which the callback turns into the
                // connection-failure message.
                setResultGooglePay(-3);
            }
        });
    }

    /**
     * resultFlag =0 onPurchasesUpdated
     * resultFlag =1 isAlreadyOwned
     *
     * @param purchase
     */
    private void savePurchaseDataToDB(Purchase purchase, int resultFlag) {
        // Builds the server-side payload from the last order id, the goods id, the amount and
        // mProductId. A JSONException is only printed, so the payload may hold just the fields put
        // before the failure.
        JSONObject payloadJson = new JSONObject();
        try {
            payloadJson.put("orderid", PelriTecPayActivity.mLastLyOrderId);
            payloadJson.put("goodsId", payInfo.getGoodsId());
            payloadJson.put("amount", payInfo.getMoney());
            payloadJson.put("game", mProductId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String purchaseData = purchase.getOriginalJson();
        String dataSignature = purchase.getSignature();
        String gSku = purchase.getSku();
        String pelritec = payloadJson.toString();
        String purchaseToken = purchase.getPurchaseToken();
        String gPayLoad = purchase.getDeveloperPayload();
        String gOrderId = purchase.getOrderId();
        final PelriTecGoogleBean pelriTecGoogleBean = new PelriTecGoogleBean(purchaseData, dataSignature, gSku,
                pelritec, purchaseToken, gPayLoad, gOrderId);
        // The row is inserted before reporting, so the purchase stays stored locally if the report
        // fails. It is deleted only in consumptionGoods.
        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().insert(pelriTecGoogleBean);
        //每次操作完要关闭数据库连接
        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
        // Reporting is asynchronous, so the switch below runs without waiting for the server's
        // answer.
        postServiceState(pelriTecGoogleBean);
        // Flag 0 is a fresh purchase and ends with -1 after the bind check. Flag 1 is a replayed
        // owned purchase and ends with -4, so the caller receives the cancel code rather than
        // success.
        switch (resultFlag) {
            case 0:
                isTodayFirstLogin(this);
                break;
            case 1:
                setResultGooglePay(-4);
                break;
            default:
        }
    }

    /**
     * 查询用户某种消耗性商品为支付成功状态
     */
    private void queryAndConsumePurchase() {
        // Purchases are taken from the payment helper. If no entry matches below, nothing in this
        // method finishes the activity.
        List<Purchase> queryPurchaseList = PelriTecGooglePaymentUtils.getInstance().queryConsumePurchases();
        for (Purchase purchase : queryPurchaseList) {
            // 1 is PURCHASED in the billing library's PurchaseState, so pending or unspecified
            // purchases are skipped.
            if (1 == purchase.getPurchaseState()) {
                // Only the SKU of the current order is handled; purchases for other goods are left
                // untouched.
                if (payInfo.getGoodsId().equals(purchase.getSku())) {
                    //获取数据库中加载的数据，稍后看是否需要存入数据库
                    List<PelriTecGoogleBean> pelriTecGoogleBeans = PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession()
                            .loadAll(PelriTecGoogleBean.class);
                    //每次操作完要关闭数据库连接
                    PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                    //如果本地数据库没有此次服务器下发的订单 就存入数据库
                    if (pelriTecGoogleBeans.size() < 1) {
                        //存入数据库
                        savePurchaseDataToDB(purchase, 1);
                    } else {
                        // 查找本地已保存的同一订单
                        PelriTecGoogleBean savedBean = null;
                        // Rows are matched on the Google order id, so a purchase already stored is
                        // reported again without inserting a duplicate row.
                        for (PelriTecGoogleBean pelriTecGoogleBean : pelriTecGoogleBeans) {
                            if (pelriTecGoogleBean.getGOrderId().equals(purchase.getOrderId())) {
                                savedBean = pelriTecGoogleBean;
                                break;
                            }
                        }
                        // A stored match is re-reported and the flow ends with -4. An unmatched
                        // purchase is saved with flag 1, which ends the same way.
                        if (savedBean != null) {
                            postServiceState(savedBean);
                            setResultGooglePay(-4);
                        } else {
                            //存入数据库
                            savePurchaseDataToDB(purchase, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 上报结果
     *
     * @param pelriTecGoogleBean
     */
    private void postServiceState(PelriTecGoogleBean pelriTecGoogleBean) {
        // Only these four fields go to the server. The whole bean is still passed on so the later
        // consume and delete step can use its token and row.
        Bundle bundle = new Bundle();
        bundle.putString("purchaseData", pelriTecGoogleBean.getPurchaseData());
        bundle.putString("dataSignature", pelriTecGoogleBean.getDataSignature());
        bundle.putString("gSku", pelriTecGoogleBean.getGSku());
        bundle.putString("pelritec", pelriTecGoogleBean.getPelritec());
        reportServices(bundle, pelriTecGoogleBean);
    }

    private void reportServices(final Bundle bundle, final PelriTecGoogleBean purchase) {
        // The server reply decides the next step: accepted, rejected with a code above 1000, or
        // any other failure.
        PelriTecCore.instance().reportGoogleState(bundle, new PelriTecDelegate.HttpRequestDelegate() {

            @Override
            public void onComplete(PelriTecResponseJson ret) {
                PelriTecDataJson responseData = new PelriTecDataJson().init(ret.bodyString());
                // On success the amount is divided by 100 before the revenue report, so a money
                // value of 499 is reported as 4.99. The purchase is then consumed.
                if (responseData.getResult().isOK()) {
                    /**调用Adjust Sdk中的上报收益方法*/
                    PelriTecAdjustUtils.paymentReport(payInfo.getMoney() / 100f);
                    consumptionGoods(purchase);
                } else if (responseData.getResult().getCode() > 1000) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder;
                            // The dialog is built on PelriTecConfig.s_Activity rather than on this
                            // activity.
                            alertDialogBuilder = new AlertDialog.Builder(PelriTecConfig.s_Activity);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity,
                                    "cx_pay_gg_report_title")));
                            alertDialogBuilder.setMessage(String.format(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity,
                                    "cx_pay_gg_report_message_order")), PelriTecPayActivity.mLastLyOrderId));
                            alertDialogBuilder.setPositiveButton(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity,
                                    "cx_button_sure")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    };
                    // The dialog is posted to the main thread, while consumption and logging start
                    // right away without waiting for the user.
                    PelriTecThreadUtils.INSTANCE.executeInMainThread(runnable);
                    consumptionGoods(purchase);
                    reportDeleteLog(purchase);
                } else {
                    // Any other failure keeps the stored row and offers a retry that sends the
                    // same bundle and bean again. Neither button sets a result, so this activity
                    // stays open.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder;
                            alertDialogBuilder = new AlertDialog.Builder(PelriTecConfig.s_Activity);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity,
                                    "cx_pay_gg_report_title")));
                            alertDialogBuilder.setMessage(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity,
                                    "cx_pay_gg_report_message")));
                            alertDialogBuilder.setNegativeButton(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity, "cx_cancel")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.setPositiveButton(getString(PelriTecResourceUtil.getString(PelriTecConfig.s_Activity,
                                    "cx_pay_gg_report_retry")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reportServices(bundle, purchase);
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    };
                    PelriTecThreadUtils.INSTANCE.executeInMainThread(runnable);
                }
            }
        });
    }

    private void consumptionGoods(final PelriTecGoogleBean purchase) {
        //消耗该商品
        PelriTecGooglePaymentUtils.getInstance().consumptionGoods(purchase, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                switch (billingResult.getResponseCode()) {
                    // Once consumed, the row is removed so the same purchase is not reported
                    // again.
                    case BillingClient.BillingResponseCode.OK:
                        /**已经完成消耗品配置，Google 后台操作状态为已消耗，点击继续购买将会购买新的道具*/
                        //删除数据库信息
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().delete(purchase);
                        //每次操作完要关闭数据库连接
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                        break;
                    // The stored row is deleted as if consumed, and SKU details are queried again
                    // for the current order.
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        /**Google 不具备此商品，当做消耗成功删除本地订单*/
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().delete(purchase);
                        //每次操作完要关闭数据库连接
                        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
                        PelriTecGooglePaymentUtils.getInstance().querySkuDetailsAsync(PelriTecGooglePayActivity.this, payInfo);
                        break;
                    // Any other response code keeps the row, so the purchase stays stored for a
                    // later report.
                    default:
                }
            }
        });
    }

    private void setResultGooglePay(int resultCode) {
        // Callback codes are mapped from the internal codes: -1 gives 4 with the success text. -4,
        // -2 and -3 give 5 with the cancel, failure and connection-failure texts. Any other code
        // gives 5 with the generic error text.
        if (IS_ONE_PAY) {
            IS_ONE_PAY = false;
            IPelriTecCallBack callBack = PelriTecPayActivity.callBack;
            switch (resultCode) {
                case -1:
                    callBack.callBack(4, getString(PelriTecResourceUtil.getString(this,
                            "cx_pay_gg_result_ok")));
                    break;
                case -4:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this,
                            "cx_pay_gg_result_cancel")));
                    break;
                case -2:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this,
                            "cx_pay_gg_result_fail")));
                    break;
                case -3:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this,
                            "cx_pay_gg_result_connectfail")));
                    break;
                default:
                    callBack.callBack(5, getString(PelriTecResourceUtil.getString(this,
                            "cx_pay_gg_result_error")));
                    break;
            }
        } else {
            // Without the one-shot flag, the internal code goes back in the "code" extra, always
            // under RESULT_OK.
            Intent dataIntent = new Intent();
            dataIntent.putExtra("code", resultCode);
            setResult(Activity.RESULT_OK, dataIntent);
        }
        // Every path ends the activity here, whichever channel carried the result.
        finish();
    }

    /**
     * Back does nothing, so the screen closes only through the close button or a result.
     */
    @Override
    public void onBackPressed() {
        //关闭BACK键功能
    }

    /**
     * 是否第一次登录
     */
    private void isTodayFirstLogin(Activity activity) {
        // If the first entry of the bind-channel list is anything other than the text "null", the
        // prompt is skipped and success is reported at once.
        if (!("null".equals(PelriTecConfig.user.getBindChannel().get(0)))) {
            setResultGooglePay(-1);
            return;
        }
        SharedPreferences sp = getSharedPreferences("LastPayLoginTime", Activity.MODE_PRIVATE);
        String lastLoginTime = sp.getString("LoginTime", "2020-05-05");
        // The date is formatted as yyyy-MM-dd with Locale.US, so the stored string and today's
        // string compare equal only on the same calendar day.
        String nowLoginTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The prompt appears at most once per calendar day. On later purchases that day it is
        // skipped and success is reported directly.
        if (!lastLoginTime.equals(nowLoginTime)) {
            SharedPreferences.Editor editor = getSharedPreferences("LastPayLoginTime", Activity.MODE_PRIVATE).edit();
            editor.putString("LoginTime", nowLoginTime);
            editor.apply();
            // The dialog is posted to the UI thread of the given activity; the result is set later
            // by its buttons.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBindDialog(activity);
                }
            });
        } else {
            setResultGooglePay(-1);
        }
    }

    /**
     * 显示绑定账号弹窗
     */
    private void showBindDialog(final Activity activity) {
        if (bindDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View bindView = LayoutInflater.from(activity).inflate(PelriTecResourceUtil.getLayout(activity, "cx_pay_bind_dialog_layout"), null, false);
            builder.setView(bindView);
            // builder.show() both creates and displays the dialog, and the returned instance is
            // kept for reuse.
            bindDialog = builder.show();
            dialogBindLaterTv = bindView.findViewById(PelriTecResourceUtil.getId(activity, "dialog_pay_bind_cancel"));
            dialogBindNowTv = bindView.findViewById(PelriTecResourceUtil.getId(activity, "dialog_pay_bind"));
            dialogBindLaterTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing later still reports success, because the purchase has already been
                    // saved and reported.
                    PelriTecUtils.closeDialog(bindDialog);
                    setResultGooglePay(-1);
                }
            });
            dialogBindNowTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Binding opens PelriTecMainActivity in a new task with the FLAG_OTHERBIND
                    // action. This activity then reports success and finishes.
                    PelriTecUtils.closeDialog(bindDialog);
                    Intent intent = new Intent(activity, PelriTecMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(PelriTecMainActivity.ACTION, PelriTecMainActivity.FLAG_OTHERBIND);
                    startActivity(intent);
                    setResultGooglePay(-1);
                }
            });
        } else {
            bindDialog.show();
        }
    }

    private void reportDeleteLog(PelriTecGoogleBean purchase) {
        // A LinkedHashMap keeps insertion order, so the encoded fields follow the order of these
        // puts.
        LinkedHashMap<String, Object> mLinkedHashMap = new LinkedHashMap<>();
        mLinkedHashMap.put("func", "IAPLog");
        mLinkedHashMap.put("description", "code>1000,删除本地数据且消耗商品");
        mLinkedHashMap.put("purchaseData", purchase.getPurchaseData());
        mLinkedHashMap.put("dataSignature", purchase.getDataSignature());
        mLinkedHashMap.put("gSku", purchase.getGSku());
        mLinkedHashMap.put("pelritec", purchase.getPelritec());
        mLinkedHashMap.put("purchaseToken", purchase.getPurchaseToken());
        // The encoded string is wrapped as the single element of a JSON array under "data" and
        // posted to the upload-log URL. The reply is ignored.
        String message = getBundleString(mLinkedHashMap);
        JSONArray mDataJsonArray = new JSONArray();
        mDataJsonArray.put(message);
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("data", mDataJsonArray.toString());
        PelriTecHttpClient mHttpTask = new PelriTecHttpClient();
        mHttpTask.postAsync(SGConfig.instance().getUploadLogURL(), paramsBundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson ret) {

            }
        });
    }

    private static String getBundleString(LinkedHashMap<String, Object> params) {
        // Null or empty input returns an empty string.
        if (params == null || params.isEmpty() || params.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        try {
            // "func" is always written first and then removed from the caller's map, so the loop
            // does not repeat it.
            sb.append("func").append("=").append(URLEncoder.encode(String.valueOf(params.get("func")), "UTF-8")).append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.remove("func");
        for (String key : params.keySet()) {
            try {
                String value = String.valueOf(params.get(key));
                // Values are converted with String.valueOf and URL-encoded as UTF-8. For example,
                // {func=IAPLog, gSku=a b} becomes "func=IAPLog&gSku=a+b".
                sb.append(key).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Every pair ends with "&", so the last character is dropped.
        return sb.substring(0, sb.length() - 1);
    }
}
