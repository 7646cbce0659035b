package com.zenlanor.tsyl.SDKProxy;

import android.content.Intent;
import android.os.Bundle;

import com.pelritec.game.SGGameProxy;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGExitCallbackInf;
import com.pelritec.game.interf.SGPayCallBackInf;
import com.pelritec.game.interf.SGReportDataBackInf;
import com.pelritec.game.interf.SGRoleOptCallBackInf;
import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.model.SGGameConfig;
import com.pelritec.game.model.SGPayParam;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGRoleParam;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;
import com.zenlanor.tsyl.SDKProxy.Core.Base.BaseSdkProxy;
import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PelriTec渠道的代理：Unity的调用经SGGameProxy交给PelriTec SDK
 * 回调统一为 {"status":1,"data":...}（成功）或 {"status":0,"data":"msg"}（失败）
 *
 */
public class PelriTecSdkProxy extends BaseSdkProxy {

    private UnityBridgeManager.UnityCallbackFunc _logoutCallback = null;

    /**
     * 渠道的登录、注销结果
     */
    private final SGUserListenerInf userListener = new SGUserListenerInf() {
        @Override
        public void onLogin(SGResult result) {
            if (!result.isOK()) {
                answer(_loginCallback, 0, result.getMsg());
                return;
            }
            JSONObject data = parse(result.getMsg());
            try {
                data.put("openid", data.optString("uid"));
                data.put("access_token", data.optString("token"));
                data.put("channelId", SGVar.channel);
                data.put("channelUid", data.optString("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SaveSDKUserInfo(data.toString());
            answer(_loginCallback, 1, data);
        }

        @Override
        public void onLogout(SGResult result) {
            if (!result.isOK()) {
                answer(_logoutCallback, 0, result.getMsg());
                return;
            }
            answer(_logoutCallback, 1, "");
            _logoutCallback = null;
            UnityBridgeManager.getInstance().CallUnity(SdkLogoutEvent, "");
        }
    };

    @Override
    public void SdkInit(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        _initCallback = callback;
        JSONObject json = parse(param);
        SGGameConfig cfg = new SGGameConfig();
        cfg.setProductId(json.optString("productId"));
        cfg.setSignKey(json.optString("signKey"));
        cfg.setLocation(json.optString("location"));
        cfg.setOrientation(json.optInt("orientation", PelriTecConstant.ORIENTATION_PORTRAIT));
        cfg.setDebugState(json.optBoolean("debug", false));
        cfg.setChannelAnaDataKey(json.optString("channelAnaDataKey"));
        cfg.setSupportLogout(json.optBoolean("supportLogout", true));
        SGGameProxy.instance().setUserListener(context, userListener);
        SGGameProxy.instance().initWithConfig(context, cfg, new SGCommonResult() {
            @Override
            public void onComplete(SGResult result, Bundle bundle) {
                answer(_initCallback, result);
            }
        });
        // 渠道SDK的初始化在生命周期的onCreate中
        SGGameProxy.instance().onCreate(context);
    }

    @Override
    public void Login(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        _loginCallback = callback;
        SGGameProxy.instance().login(context);
    }

    @Override
    public void Logout(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        _logoutCallback = callback;
        SGGameProxy.instance().logout(context);
    }

    @Override
    public void ChangeAccount(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        _logoutCallback = callback;
        SGGameProxy.instance().changeAccount(context);
    }

    @Override
    public void Pay(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        _payCallback = callback;
        JSONObject json = parse(param);
        if (json.has("serverid")) {
            PelriTecConfig.serverId = json.optString("serverid");
        }
        SGPayParam payParam = new SGPayParam();
        payParam.setItemId(json.optString("productId", json.optString("productName")));
        payParam.setItemName(json.optString("productName"));
        payParam.setItemCount(json.optInt("count", 1));
        payParam.setMoney((int) Math.round(json.optDouble("price", 0) * 100));
        payParam.setCallbackUrl(json.optString("callbackURL"));
        payParam.setCallbackInfo(json.optString("addInfo"));
        payParam.setPayCallback(new SGPayCallBackInf() {
            @Override
            public void onPay(SGResult result) {
                JSONObject data = new JSONObject();
                try {
                    data.put("result", result.isOK() ? "0" : "1");
                    data.put("msg", result.isOK() ? "" : result.getMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                answer(_payCallback, 1, data);
            }
        });
        SGGameProxy.instance().payFixed(context, payParam);
    }

    @Override
    public void ExitGame(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        _exitCallback = callback;
        SGGameProxy.instance().exit(context, new SGExitCallbackInf() {
            @Override
            public void onNo3rdExiterProvide() {
                // 渠道没有退出界面，由游戏显示自己的
                answer(_exitCallback, 1, "ShowGameExitView");
            }
        });
    }

    @Override
    public void CreateRole(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        SaveRoleInfo(param, false);
        SGRoleParam roleParam = roleParam(param, callback);
        SGGameProxy.instance().roleCreate(context, roleParam);
    }

    @Override
    public void LevelUp(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        SaveRoleInfo(param, true);
        SGRoleParam roleParam = roleParam(param, callback);
        SGGameProxy.instance().roleUpgrade(context, roleParam);
    }

    @Override
    public void EnterGame(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        SaveRoleInfo(param, false);
        SGRoleParam roleParam = roleParam(param, callback);
        roleParam.setReportDataBack(new SGReportDataBackInf() {
            @Override
            public void onCallBack(SGResult result) {
                answer(callback, result);
            }
        });
        SGGameProxy.instance().reportOptData(context, roleParam);
    }

    @Override
    public void SelectServer(String param) {
        SaveServerInfo(param);
        JSONObject json = parse(param);
        PelriTecConfig.serverId = json.optString("serverid");
        PelriTecConfig.serverName = json.optString("serverName");
        SGGameProxy.instance().initServer(context, PelriTecConfig.serverId, PelriTecConfig.serverName);
    }

    @Override
    public void SelectRole(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        SaveRoleInfo(param, false);
        SGRoleParam roleParam = roleParam(param, callback);
        SGVar.meUser.updateUserRoleInfo(roleParam.getRoleId(), roleParam.getRoleName(), roleParam.getLevel());
        answer(callback, 1, "");
    }

    /**
     * 参数：{"type":"事件类型","adjust":"adjust事件token","name":"facebook事件名"}
     */
    @Override
    public void ReportADjust(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        JSONObject json = parse(param);
        PelriTecAdjustUtils.reportAdjustData(json.optInt("type"), json.optString("adjust"), json.optString("name"));
        answer(callback, 1, "");
    }

    @Override
    public void ShowFloat(String param) {
        SGGameProxy.instance().showFloatMenu(context);
    }

    @Override
    public void HideFloat(String param) {
        SGGameProxy.instance().hideFloatMenu(context);
    }

    // ------ 生命周期
    @Override
    public void onStart() {
        SGGameProxy.instance().onStart(context);
    }

    @Override
    public void onResume() {
        SGGameProxy.instance().onResume(context);
    }

    @Override
    public void onPause() {
        SGGameProxy.instance().onPause(context);
    }

    @Override
    public void onStop() {
        SGGameProxy.instance().onStop(context);
    }

    @Override
    public void onRestart() {
        SGGameProxy.instance().onRestart(context);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SGGameProxy.instance().onNewIntent(context, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SGGameProxy.instance().onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        SGGameProxy.instance().onDestroy(context);
    }

    private SGRoleParam roleParam(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        JSONObject json = parse(param);
        SGRoleParam roleParam = new SGRoleParam(json.optString("rolename"), json.optString("roleLevel"),
                json.optString("partyname"), json.optString("addInfo"), new SGRoleOptCallBackInf() {
            @Override
            public void onCreate(SGResult result) {
                answer(callback, result);
            }

            @Override
            public void onUpgrade(SGResult result) {
                answer(callback, result);
            }
        });
        roleParam.setRoleId(json.optString("roleid"));
        return roleParam;
    }

    /**
     * 成功时data为空，失败时为错误信息
     */
    private static void answer(UnityBridgeManager.UnityCallbackFunc callback, SGResult result) {
        answer(callback, result.isOK() ? 1 : 0, result.isOK() ? "" : result.getMsg());
    }

    private static void answer(UnityBridgeManager.UnityCallbackFunc callback, int status, Object data) {
        if (callback == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.Invoke(json.toString());
    }

    private static JSONObject parse(String param) {
        try {
            return new JSONObject(param);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
