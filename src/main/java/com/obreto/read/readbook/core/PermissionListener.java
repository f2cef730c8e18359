/*
 * Callbacks reporting the outcome of a runtime permission request.
 */
package com.obreto.read.readbook.core;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onGranted(List<String> grantedPermission);

    void onDenied(List<String> deniedPermission);

}
