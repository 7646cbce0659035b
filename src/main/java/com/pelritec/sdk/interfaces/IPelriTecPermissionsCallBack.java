/*
 * Callback for a permission request's outcome, passing the permissions and whether initialization
 * runs in the background.
 */
package com.pelritec.sdk.interfaces;

import java.util.List;

public interface IPelriTecPermissionsCallBack {
    void PermissionsOk(List<String> permissionList, boolean bBackgroundInit);
    void PermissionsFailed(List<String> permissionList, boolean bBackgroundInit);
}
