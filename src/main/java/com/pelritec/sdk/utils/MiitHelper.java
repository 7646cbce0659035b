package com.pelritec.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.IdSupplier;

/**
 * 通过移动安全联盟（MSA）SDK获取OAID
 */
public class MiitHelper implements IIdentifierListener {

    private static final String TAG = "MiitHelper";
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int code = MdidSdkHelper.InitSdk(cxt, true, this);
        Log.d(TAG, "MdidSdkHelper.InitSdk: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null || !isSupport) {
            return;
        }
        if (_listener != null) {
            _listener.OnIdsValid(supplier.getOAID());
        }
    }

    public interface AppIdsUpdater {
        void OnIdsValid(String oaid);
    }
}
