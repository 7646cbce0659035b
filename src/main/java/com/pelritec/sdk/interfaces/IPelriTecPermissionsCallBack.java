package com.pelritec.sdk.interfaces;

import java.util.List;

public interface IPelriTecPermissionsCallBack {
    void PermissionsOk(List<String> permissionList, boolean bBackgroundInit);
    void PermissonsFailed(List<String> permissionList, boolean bBackgroundInit);
}
