package com.obreto.read.readbook.core;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the answer to a PermissionListener.
 */
public class BasePermissionActivity extends FragmentActivity {

	private static final int PERMISSION_REQUEST_CODE = 1;

	private PermissionListener mPermissionListener;

	/**
	 * Requests only the permissions not granted yet. When all are granted already, onGranted() is
	 * called at once; otherwise the result comes in onRequestPermissionsResult.
	 */
	public void requestRunTimePermission(String[] permissions, PermissionListener listener) {
		mPermissionListener = listener;
		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if (permissionList.isEmpty()) {
			listener.onGranted();
		} else {
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),
					PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was cancelled; nothing is reported then.
		if (requestCode != PERMISSION_REQUEST_CODE || grantResults.length == 0) {
			return;
		}
		List<String> grantedList = new ArrayList<>();
		List<String> deniedList = new ArrayList<>();
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				grantedList.add(permissions[i]);
			} else {
				deniedList.add(permissions[i]);
			}
		}
		if (deniedList.isEmpty()) {
			mPermissionListener.onGranted();
		} else {
			mPermissionListener.onGranted(grantedList);
			mPermissionListener.onDenied(deniedList);
		}
	}
}
