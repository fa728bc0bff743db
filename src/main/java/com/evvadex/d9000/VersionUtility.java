/*
 * Fetches this package's PackageInfo once, in the constructor, and serves the version name,
 * version code and install times from it; a failed lookup leaves info null, and every getter
 * checks for that.
 */
package com.evvadex.d9000;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;

/**
 * Reads this package's version and install times from the package manager. When the package
 * cannot be found, the getters return "", 0 and a zero date.
 */
public class VersionUtility {

	private PackageInfo info;

	public VersionUtility(Context context) {
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getVerName() {
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	public int getVersionCode() {
		return info == null ? 0 : info.versionCode;
	}

	public Date getInstallDate() {
		// Both times are milliseconds since the epoch, so a missing package gives a date at the
		// epoch itself rather than null.
		return new Date(info == null ? 0 : info.firstInstallTime);
	}

	public Date getUpdateDate() {
		return new Date(info == null ? 0 : info.lastUpdateTime);
	}
}
