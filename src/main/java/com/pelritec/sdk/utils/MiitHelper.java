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
    private AppIdsUpdater mListener;

    public MiitHelper(AppIdsUpdater callback) {
        mListener = callback;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.d(TAG, "MdidSdkHelper.InitSdk: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null || !isSupport) {
            return;
        }
        if (mListener != null) {
            mListener.OnIdsValid(supplier.getOAID());
        }
    }

    public interface AppIdsUpdater {
        void OnIdsValid(String oaid);
    }
}
