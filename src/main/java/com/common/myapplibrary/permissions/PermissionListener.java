/*
 * Receives the outcome of a permission request, with the permissions that were asked.
 */
package com.common.myapplibrary.permissions;

/**
 * Result of PermissionsUtil.requestPermission.
 */
public interface PermissionListener {
    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
