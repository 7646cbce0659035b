/*
 * Bootstraps the game SDK from a game config. It loads per-product properties from the APK's
 * META-INF or, failing that, from assets, copies config and property values into the global SGVar
 * fields, then starts SGCore, fetches the login notice and replays in-app purchases stored in the
 * local database. Stored purchases pass through reportServices, then initGoogleServices, then
 * consumptionGoods. A record is deleted only after the billing library reports a consume result of
 * OK or item-not-owned. The notice response is cached in SharedPreferences through the sp and
 * editor fields and shown on the main thread when flagged.
 */
package com.pelritec.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pelritec.game.config.SGConfig;
import com.pelritec.game.interf.SGActivityStubInf;
import com.pelritec.game.interf.SGChargerInf;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGExiterInf;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.interf.SGUserManagerInf;
import com.pelritec.game.model.SGGameConfig;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.utils.SGLog;
import com.pelritec.game.utils.SGWriteLogService;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecOnStartConnectionGoogleCallBack;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.net.SGDataJson;
import com.pelritec.sdk.net.SGHttpClient;
import com.pelritec.sdk.net.SGResponseJson;
import com.pelritec.sdk.utils.PelriTecDaoManager;
import com.pelritec.sdk.utils.PelriTecGooglePaymentUtils;
import com.pelritec.sdk.utils.SGUtils;
import com.pelritec.sdk.view.activity.PelriTecGooglePayActivity;
import com.pelritec.sdk.view.fragment.PelriTecNoticeFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGGameProxy extends SGGameProxyCommon {

    private static final String PG_NAME = "com.pelritec.game.";
    private static SGGameProxy uniqueInstance;
    /**
     * Set on every fetchLoginMsg call and read by its asynchronous callback, so a later call
     * replaces the editor that an earlier pending response writes with.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    private SGGameProxy() {
    }

    /**
     * The JVM initializes SGGameProxyHolder on the first call, which gives lazy creation that is
     * thread-safe without locking.
     */
    public static SGGameProxy instance() {
        return SGGameProxyHolder.instance;
    }

    /**
     * Passes the four managers to SGGameProxyCommon; instance() uses the no-argument constructor
     * instead.
     */
    private SGGameProxy(SGUserManagerInf userMgr, SGChargerInf chargeMgr, SGActivityStubInf stubMgr, SGExiterInf exitMgr) {
        super(userMgr, chargeMgr, stubMgr, exitMgr);
    }

    public Properties mAssetProperties;
    /**
     * Holds the per-product settings from META-INF or assets; it is null when neither source
     * loaded, and initWithConfig then falls back to a built-in version and channel.
     */
    public Properties mProperties;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mAlertDialog;

    @SuppressWarnings("deprecation")
    public void initWithConfig(Context cxt, SGGameConfig cfg, SGCommonResult result) {
        // cxt must be an Activity, or this cast throws ClassCastException; the notice callback
        // casts the same object again.
        final Activity activity = (Activity)cxt;
        // Runs first so that mProperties is ready for the ad, version, channel and partner fields
        // read below.
        loadAssetProperties(cxt, cfg.getProductId());
        setInitCallBack(result);
        SGVar.gameConfig = cfg;
        SGVar.location = cfg.getLocation();
        SGVar.productId = cfg.getProductId();
        SGVar.signKey = cfg.getSignKey();
        SGVar.orientation = cfg.getOrientation();
        SGVar.enableDebug = cfg.isDebugState();
        SGVar.dataAnaChannel = cfg.getChannelAnaDataKey();
        SGVar.snsChannelParameter = cfg.getChannelParameter();
        SGVar.isSupportLogout = cfg.isSupportLogout();
        SGUtils.enableDebug(SGVar.enableDebug);
        // adChannelId and adChannelChildId replace the SGVar values only when non-empty, while
        // version, channel and partner are always overwritten, using defaults for missing keys.
        if (mProperties != null) {
        	if (!SGUtils.isNullOrEmpty(mProperties.getProperty("adChannelId"))){
        		SGVar.advertiseId = mProperties.getProperty("adChannelId");	
        	}
        	if (!SGUtils.isNullOrEmpty(mProperties.getProperty("adChannelChildId"))){
        		SGVar.adChannelChildId = mProperties.getProperty("adChannelChildId");	
        	}
        	SGVar.version =  mProperties.getProperty("version", "");
        	SGVar.channel =  mProperties.getProperty("channel", "pelritec");
        	SGVar.partner =  mProperties.getProperty("partner", "");
        } else {
        	SGVar.version = "2.2.2";
        	SGVar.channel = "pelritec";
        }
        PelriTecGooglePayActivity.mProductId = SGVar.productId;
        // SGCore初始化
        SGCore.instance().init(cxt.getApplicationContext(), null);
        //检查公告
        fetchLoginMsg(cxt);
        //检查本地的IAP订单是否上报服务器
        checkDBMessages(activity);
        SGWriteLogService.getInstance().writeLog("1、initWithConfig------" + "debug:" + SGVar.enableDebug + "----location:" + SGVar.location);
    }

    /**
     * 检查本地是否有IAP数据需要重新上报，校验后消耗对应商品。
     */
    private void checkDBMessages(Activity activity) {
        // Each stored record is re-reported on every call, and an empty table returns at once.
        List<PelriTecGoogleBean> list = PelriTecDaoManager.getInstance(activity).getDaoSession().loadAll(PelriTecGoogleBean.class);
        if (list.size() < 1) return;
        for (PelriTecGoogleBean pelriTecGoogleBean : list) {
            reportServices(activity, pelriTecGoogleBean, 1);
        }
    }

    private void reportServices(Activity activity, PelriTecGoogleBean pelriTecGoogleBean, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("purchaseData", pelriTecGoogleBean.getPurchaseData());
        bundle.putString("dataSignature", pelriTecGoogleBean.getDataSignature());
        bundle.putString("gSku", pelriTecGoogleBean.getGSku());
        bundle.putString("pelritec", pelriTecGoogleBean.getPelritec());
        bundle.putString("id", String.valueOf(pelriTecGoogleBean.getId()));
        PelriTecCore.instance().reportGoogleState(bundle, new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson response) {
                //获取服务器返回的json
                String bodyValue = response.bodyString();
                PelriTecDataJson dataJson = new PelriTecDataJson().init(bodyValue);
                // On success the purchase is consumed, and consumptionGoods removes the local
                // record afterwards.
                if (dataJson.getResult().isOK()){
                    initGoogleServices(activity, pelriTecGoogleBean);
                }else {
                    // Codes above 1000 also lead to consumption, plus an upload of the stored
                    // fields to the log endpoint. Any other code leaves the record in place, so it
                    // is reported again on the next checkDBMessages call.
                    if (dataJson.getResult().getCode() > 1000) {
                        initGoogleServices(activity, pelriTecGoogleBean);
                        reportDeleteLog(pelriTecGoogleBean);
                    }
                }
            }
        });
    }


    private void reportDeleteLog(PelriTecGoogleBean pelriTecGoogleBean) {
        // The insertion order of the LinkedHashMap fixes the field order after func in the log
        // line.
        LinkedHashMap<String, Object> mRequestInfo = new LinkedHashMap<>();
        mRequestInfo.put("func", "IAPLog");
        mRequestInfo.put("description", "打开游戏校验：code>1000,删除本地数据且消耗商品");
        mRequestInfo.put("purchaseData", pelriTecGoogleBean.getPurchaseData());
        mRequestInfo.put("dataSignature", pelriTecGoogleBean.getDataSignature());
        mRequestInfo.put("gSku", pelriTecGoogleBean.getGSku());
        mRequestInfo.put("pelritec", pelriTecGoogleBean.getPelritec());
        mRequestInfo.put("purchaseToken", pelriTecGoogleBean.getPurchaseToken());
        final String data = getBundleString(mRequestInfo);
        // The encoded query string becomes the single element of a JSON array sent in the data
        // field.
        JSONArray arr = new JSONArray();
        arr.put(data);
        Bundle upbundle = new Bundle();
        upbundle.putString("data", arr.toString());
        // The upload response is not examined.
        new SGHttpClient().postAsync(SGConfig.instance().getUploadLogURL(), upbundle, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson resp) {
            }
        });
    }

    /**
     * Builds a URL-encoded key=value list with func first; for example {func=IAPLog, gSku=a b}
     * gives "func=IAPLog&gSku=a+b". The caller's map loses its func entry.
     */
    private static String getBundleString(LinkedHashMap<String, Object> params) {
        if (null == params || params.isEmpty() || 0 == params.size()) {
            return "";
        }
        StringBuilder url = new StringBuilder();
        try {
            url.append("func").append("=").append(URLEncoder.encode(String.valueOf(params.get("func")), "UTF-8")).append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Removing func keeps it from being appended a second time by the loop below.
        params.remove("func");
        for (String key : params.keySet()) {
            try {
                String value = String.valueOf(params.get(key));
                url.append(key).append("=");
                url.append(URLEncoder.encode((value == null ? "" : value), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the trailing & left by the last appended pair.
        String urlstring = url.substring(0, url.length() - 1);
        SGLog.i("database", "getBundleString:" + urlstring);
        return urlstring;
    }

    private void initGoogleServices(Activity activity, final PelriTecGoogleBean pelriTecGoogleBean) {
        // Only the connection callbacks act; purchase updates delivered to this listener are
        // ignored.
        PelriTecGooglePaymentUtils.getInstance().initGooglePay(activity, pelriTecGoogleBean.getGSku(), new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            }
        }, new IPelriTecOnStartConnectionGoogleCallBack() {
            @Override
            public void onStartConnectionSuccess() {
                consumptionGoods(activity, pelriTecGoogleBean);
            }

            @Override
            public void onStartConnectionFailed() {
                // A failed connection starts initGoogleServices again with the same record.
                initGoogleServices(activity, pelriTecGoogleBean);
            }
        });
    }


    private void consumptionGoods(Activity activity, final PelriTecGoogleBean purchase) {
        PelriTecGooglePaymentUtils.getInstance().consumptionGoods(purchase, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                int responseCode = billingResult.getResponseCode();
                // In the billing library, 0 is OK and 8 is ITEM_NOT_OWNED; in both cases nothing
                // is left to consume, so the record is deleted. Other codes keep the record, so it
                // is reported again on a later start.
                if (responseCode == 0 || responseCode == 8){
                    //本地删除已上报的校验数据
                    PelriTecDaoManager.getInstance(activity).getDaoSession().delete(purchase);
                    PelriTecDaoManager.getInstance(activity).closeConnection();
                }
            }
        });
    }

    private void fetchLoginMsg(Context cxt) {
        try {
            sp = cxt.getSharedPreferences(PelriTecConstant.CX_SP_USERINFO, Context.MODE_PRIVATE);
            editor = sp.edit();
            String game = SGVar.productId;
            String platform;
            // One specific channel value sends the partner property as platform, while every other
            // channel sends its lower-cased name, e.g. "ABC" becomes "abc".
            if ("mengbao".equals(SGVar.channel)){
                platform = SGVar.partner;
            }else {
                platform = SGVar.channel.toLowerCase(Locale.ENGLISH);
            }
            JSONObject sendObject = new JSONObject();
            sendObject.put("game", game);
            sendObject.put("platform", platform);
            sendObject.put("osType",0);    //android 0
            sendObject.put("adChannelId", SGVar.advertiseId);
            // The signed text lists the same fields as sendObject in alphabetical key order,
            // followed by a fixed suffix, and its MD5 goes in the sign field.
            String signText = "adChannelId="+SGVar.advertiseId+"&"+"game="+game+"&osType="+
                    0+"&platform="+platform+"SIGN_SALT_PLACEHOLDER";
            Bundle bundle = new Bundle();
            bundle.putString("data", sendObject.toString());
            bundle.putString("sign", SGUtils.md5(signText));
            new SGHttpClient().postAsync(SGConfig.loginMsgURL, bundle, new SGHttpRequestDelegate() {
				@Override
				public void onComplete(SGResponseJson resp) {
					SGDataJson dataJson = new SGDataJson().init(resp.bodyString(), true);
					if (dataJson.isOK()) {
                        String announcement = dataJson.getString("announcement");//公告
                        String display = dataJson.getString("display");//是否显示
                        String supportMsg = dataJson.getString("supportMsg");// 客服
                        // Turns HTML line breaks in the support text into newlines before caching.
                        if (supportMsg.contains("<br>")){
                            supportMsg = supportMsg.replace("<br>", "\n");
                        }
                        String wechatMsg = dataJson.getString("wechatMsg");// 微信公众号
                        String ext1 = dataJson.getString("ext1");
                        String ext2 = dataJson.getString("ext2");
                        String ext3 = dataJson.getString("ext3");
                        // Every returned field, including prohibit, is stored under the userinfo
                        // preferences; apply() commits them asynchronously.
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_NOTICE_KEY, announcement);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_ISSHOWNOTICE_KEY, display);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_SERVICES_KEY, supportMsg);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_MSG_KEY, wechatMsg);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_EXT1_KEY, ext1);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_EXT2_KEY, ext2);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_EXT3_KEY, ext3);
                        editor.putString(PelriTecConstant.CX_SP_USERINFO_PROHIBIT_KEY, dataJson.getString("prohibit"));// 封号提示
                        editor.apply();
                        // 公告
                        if ("1".equals(display)) {
                            // The callback is not guaranteed to run on the main thread, so posting
                            // to the main looper lets the fragment be shown from the UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showNotice((Activity) cxt, null, announcement, "", "", 1, false);
                                }
                            });
                        }
                    }
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    
	}

    private void showNotice(Activity activity, String title, String msg, String btnText,
                            String btnTextExit, final int msgFlag, boolean fuli) {
        // Applies the same conversion of <br> to newlines as the support text gets.
        if (msg.contains("<br>")){
            msg = msg.replace("<br>", "\n");
        }
        // Shows the fragment through the platform FragmentManager with no tag.
        PelriTecNoticeFragment.getInstance(msg).show(activity.getFragmentManager(), null);
    }

    private void loadAssetProperties(Context cxt, String productId) {
    	// META-INF takes priority, and the asset file is read only when that scan left mProperties
    	// null. If the asset read also fails, mProperties ends as null.
    	loadMetaInf(cxt, productId);
        if (mProperties == null) {
        	mProperties = new Properties();
        	try (InputStream in = cxt.getAssets().open("pelritec_" + productId + ".properties")) {
        		mProperties.load(in);
        	} catch (IOException e) {
        		mProperties = null;
        		e.printStackTrace();
        	}
        }
    }
    
    private void loadMetaInf(Context cxt, String productId) {
    	String metaPath = "META-INF/pelritec_" + productId + ".properties";
        ZipFile zFile = null;
        try {
        	// Opens the installed APK file at sourceDir as a zip, because META-INF entries cannot
        	// be opened through AssetManager.
        	zFile = new ZipFile(cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), 0).sourceDir);
        	Enumeration<ZipEntry> zList = (Enumeration<ZipEntry>) zFile.entries();
        	ZipEntry ze = null;
        	while(zList.hasMoreElements()) {
        		ze = zList.nextElement();
        		// This is a prefix match: the first entry whose name starts with the path is
        		// loaded, and the scan then stops.
        		if (ze.getName().startsWith(metaPath)) {
        			mProperties = new Properties();
        			mProperties.load(zFile.getInputStream(ze));
        			break;
        		}
        	}
        } catch (Exception e) {
			// Any failure, such as the package not being found or a read error, discards partially
			// loaded properties.
			mProperties = null;
			e.printStackTrace();
        }
        finally {
			try {
				if (zFile != null) {
					zFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Holds the singleton; it is created when instance() first touches this class.
     */
    private static class SGGameProxyHolder {
        private static final SGGameProxy instance = new SGGameProxy();
    }

}
