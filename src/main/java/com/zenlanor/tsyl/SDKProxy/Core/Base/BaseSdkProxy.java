package com.zenlanor.tsyl.SDKProxy.Core.Base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;
import com.zenlanor.tsyl.SDKProxy.Core.Utility.SdkDataManager;

/**
 * 渠道代理基类
 *
 */
public abstract class BaseSdkProxy {

    /**
     * This field is not assigned in this class, so whoever creates the proxy must set it before a
     * subclass uses it as the Activity.
     */
    public Activity context;

    /**
     * unity回调函数
     */
    protected UnityBridgeManager.UnityCallbackFunc _initCallback = null;
    /**
     * Callbacks are kept as fields so a subclass can answer Unity after the call has returned, and
     * they stay null until a subclass assigns them.
     */
    protected UnityBridgeManager.UnityCallbackFunc _loginCallback = null;
    protected UnityBridgeManager.UnityCallbackFunc _payCallback = null;
    protected UnityBridgeManager.UnityCallbackFunc _exitCallback = null;

    // 事件
    ///<summary>
    ///按下back按钮，通知unity
    ///</summary>
    protected final String BackPressedEvent = "BackPressedEvent";

    ///<summary>
    ///退出登录/切换账号
    ///</summary>
    protected final String SdkLogoutEvent = "SdkLogoutEvent";


    /**
     * <p>保存登录成功后的用户信息</p>
     *
     * @param jsonUserInfo:uid,token,channelId,channelUid,额外字段）
     */
    protected final void SaveSDKUserInfo(String jsonUserInfo) {
        // These save methods are final so that no channel subclass can change where login, server
        // and role data are stored.
        SdkDataManager.getInstance().SaveSDKUserInfo(jsonUserInfo);
    }

    /**
     * 选择区服时保存区服信息
     *
     * @param jsonStrInfo
     */
    protected final void SaveServerInfo(String jsonStrInfo) {
        SdkDataManager.getInstance().SaveServerInfo(jsonStrInfo);

    }

    /**
     * @param jsonStrInfo
     * @param isLevelUp,true--升级，false--创建角色
     */
    protected final void SaveRoleInfo(String jsonStrInfo, boolean isLevelUp) {
        // The flag is passed on unchanged, with true meaning a level-up and false meaning role
        // creation.
        SdkDataManager.getInstance().SaveRoleInfo(jsonStrInfo, isLevelUp);

    }

    /**
     * 监听Back按钮
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key is read from the event, not from the keyCode argument, so any back key-up
        // reaches Unity whatever code the caller passes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Unity gets the fixed payload "false" under the BackPressedEvent name, and this
            // method never sends any other payload.
            UnityBridgeManager.getInstance().CallUnity(BackPressedEvent, "false");
        }

        // Every key-up is reported as handled, back or not, so a subclass that wants other keys to
        // pass on must override this method.
        return true;
    }

    /**
     * The lifecycle hooks do nothing here, so forwarding them is harmless and a channel overrides
     * only the ones its SDK needs.
     */
    public void onBackPressed() {

    }

    /**
     * A lone semicolon here is an empty member declaration with no effect.
     */
    ;

    public void onStart() {
    }

    ;

    public void onStop() {
    }

    ;

    public void onRestart() {
    }

    ;

    public void onResume() {
    }

    ;

    public void onPause() {
    }

    ;

    public void onNewIntent(Intent intent) {
    }

    ;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    ;

    public void onCreate(Bundle savedInstanceState) {
    }

    ;

    public void onDestroy() {
    }

    ;

    /*
    * 创建角色行为
    * 一个帐号创建多个角色时，请传入更改前账号的角色信息
    * 参数：JSON对象{
    * "serverid": "serverid",
    "serverName": "serverName",
    "roleid":"roleid",
    "roleLevel":"roleLevel",
    "rolename": "rolename",
    "balance": "0",
    "vip": "0",
    "partyname": "partyname",
    "power": "power", //战力
    "createTime":"createTime",
    "levelUpTime":"levelUpTime",
    "addInfo":"addInfo", //额外字段
    }
    * 上报参数拼上：
    * uid:uid
    "channelId:channelId"
     */
    public abstract void CreateRole(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    ;

    /*
     * Unity中退出游戏
     * json参数:jsonObject
     *     "ExitGame":函数名，也是unity传入的
     *[key:value]
     *key: value(string) 含义
     *ExitGameForisFocus    true:无需切换账号，退出游戏
     *callback id:extra string, indicate which unique callback function will be called.
     */
    public abstract void ExitGame(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    ;

    /**
     * 切换账号
     *
     * @param param
     * @param callback
     */
    public void ChangeAccount(String param, final UnityBridgeManager.UnityCallbackFunc callback) {

    }

    /**
     * 设置角色升级行为
     *
     * @param param
     * @param callback
     */
    public abstract void LevelUp(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    /**
     * 进入游戏
     * 参数：JSON对象{
     * "serverid": "serverid", 基础字段
     "serverName": "serverName",基础字段
     "roleid":"roleid",基础字段
     "roleLevel":"roleLevel",基础字段
     "rolename": "rolename", 基础字段
     "balance": "0",基础字段
     "vip": "0", 基础字段
     "partyname": "partyname",基础字段
     "power": "power", //战力  基础字段
     "addInfo":"addInfo", //额外字段
     }
     *
     * @param param
     * @param callback
     */
    public void EnterGame(String param, final UnityBridgeManager.UnityCallbackFunc callback) {

    }

    /*
     * 解析调用渠道SDK登录的参数
     * 启动渠道SDK登录VIEW
     * callback：固定2个值
     * status==0为失败：data:"msg"
     * status==1: data JSON对象{
     * openid：openid，
     * access_token：access_token
     }
     以及其它需要返回的字段
     */
    public abstract void Login(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    ;

    /*
     * 参数：
     *{
     "count": "count",
     "productName": "productName",
     "price": "price",  //人民币，单位元
     "callbackURL":"callbackURL",
     "addInfo": "addInfo",

     "serverid":"serverid", //聚合计费需要传入的参数
     "serverName":"serverName", //必传
     "roleid":"roleid", //必传
     "roleLevel":"roleLevel",
     "rolename":"rolename", //必传
     "balance":"balance",
     "vip":"balance",
     "partyname":"partyname",
     }
     *  callback：
     *  status==1:{"result":"0 购买成功，1购买失败", "msg": "msg"}
     *  status==0:(data:"msg")
     */

    public abstract void Pay(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    /*
     * callback='SdkInit'不需要返回，使用统一CS方法调用SDK，
     */
    public abstract void SdkInit(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    /*
     * 选择服务器
     * param JSON对象{
     * "serverid": "serverid",
     * "serverName": "serverName",
     * }
    * 无需返回值
    */
    public abstract void SelectServer(String param);

    /**
     * 常规渠道：不做任何处理
     *
     * @param param
     * @param callback
     */
    public void ReportADjust(String param, final UnityBridgeManager.UnityCallbackFunc callback) {

    }

    /**
     * 选择角色
     *
     * @param param
     * @param callback
     */
    public abstract void SelectRole(String param, final UnityBridgeManager.UnityCallbackFunc callback);

    /**
     * 常规渠道：显示sdk
     *
     * @param param
     */
    public abstract void ShowFloat(String param);

    /**
     * 常规渠道：隐藏sdk
     *
     * @param param
     */
    public abstract void HideFloat(String param);

    /**
     * 常规渠道：注销
     *
     * @param param
     * @param callback
     */
    public abstract void Logout(String param, final UnityBridgeManager.UnityCallbackFunc callback);
}
