package com.renrelio.lenco;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * A phone grants a target-19 app the permissions its manifest asks for when it is installed;
 * Robolectric grants none. This application does that grant, then starts the app as usual.
 */
public class LencoTestApplication extends LencoApplication {

	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
