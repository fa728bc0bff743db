package com.evvadex.d9000.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Wraps the Android WifiManager as a lazily built singleton. setContext must run before
 * getInstance, which otherwise returns null; the constructor fetches the manager and runs a first
 * scan. startScan caches the visible networks and saved configurations, and the connect paths
 * check network ids against that cached list, so the list is refreshed after each add. A caller
 * can get a cipher type from getCipherType and pass SSID, password and type to
 * addNetWorkAndConnect. That call reuses a saved configuration with the same SSID, or adds a new
 * one, and enables it. Most methods check for a missing manager and then do nothing or return
 * false, -255 or null.
 */
public class WifiConnector {

	// 记录网络ID
	private int networkID = -255;
	// 定义一个WifiManager对象
	private WifiManager wifiManager;
	// 得到配置好的网络信息
	private List<WifiConfiguration> wifiConfigurationList;
	// 扫描出的网络信息
	private List<ScanResult> scanResultList;
	// Wifi锁
	private WifiManager.WifiLock wifiLock;

	/**
	 * Static and used by the single instance; set it before the first getInstance.
	 */
	private static Context context;

	private static WifiConnector wifiOperator;

	/**
	 * With no context the manager stays null. getInstance avoids this case by not constructing
	 * until a context exists.
	 */
	private WifiConnector() {
		if (context != null) {
			this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			startScan();
		}
	}

	/**
	 * 单例
	 *
	 * @return WifiConnector
	 */
	public static WifiConnector getInstance() {
		// Once built, the instance keeps the manager from the first context; a later setContext
		// does not rebuild it.
		if (wifiOperator == null && context != null) {
			wifiOperator = new WifiConnector();
		}
		return wifiOperator;
	}

	public static void setContext(Context wifiOperatorContext) {
		context = wifiOperatorContext;
	}

	/**
	 * 判断Wifi是否关闭
	 *
	 * @return true--是，false--否
	 */
	public boolean isWifiClosed() {
		int wifiState = getWifiState();
		// With no manager getWifiState returns 0, which is WifiManager's WIFI_STATE_DISABLING, so
		// this reports closed.
		if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
			return true;
		}
		return false;
	}

	/**
	 * 判断Wifi是否打开
	 *
	 * @return true--是，false--否
	 */
	public boolean isWifiOpened() {
		int wifiState = getWifiState();
		// A state still moving to enabled already counts as open, so closeWifi acts on it too.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
			return true;
		}
		return false;
	}

	/**
	 * 打开Wifi
	 */
	public void openWifi() {
		// The closed check keeps this from enabling Wi-Fi that is already on or turning on.
		if (wifiManager != null && isWifiClosed()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭Wifi
	 */
	public void closeWifi() {
		if (wifiManager != null && isWifiOpened()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 获得Wifi的状态
	 *
	 * @return Wifi的状态
	 */
	public int getWifiState() {
		return wifiManager != null ? wifiManager.getWifiState() : 0;
	}

	/**
	 * 获得已配置好的网络
	 *
	 * @return
	 */
	public List<WifiConfiguration> getSavedWifiConfiguration() {
		// Returns the cached list, not a fresh query; call startScan first for current data.
		return wifiConfigurationList;
	}

	/**
	 * 返回扫描出来的网络
	 *
	 * @return
	 */
	public List<ScanResult> getWifiScanResult() {
		return scanResultList;
	}

	/**
	 * 扫描网络
	 */
	synchronized public void startScan() {
		if (wifiManager != null) {
			// The scan runs asynchronously, so getScanResults returns the last completed scan
			// rather than the one requested here.
			wifiManager.startScan();
			// 得到扫描结果
			scanResultList = wifiManager.getScanResults();
			// 得到配置好的网络信息
			wifiConfigurationList = wifiManager.getConfiguredNetworks();
		}
	}

	/**
	 * 连接到指定配置好的网络
	 *
	 * @param index 配置好网络的ID
	 * @return true--连接成功，false--连接失败
	 */
	public boolean connetionConfiguration(int index) {
		// index is a networkId, not a list position. Enabling with true disables the other saved
		// networks, so only this one is tried.
		if (configurationNetWorkIdCheck(index) && wifiManager != null) {
			return wifiManager.enableNetwork(index, true);
		} else {
			return false;
		}
	}

	public void disconnectionConfiguration(int index) {
		// Disables by networkId, then drops the current connection; this needs a manager.
		wifiManager.disableNetwork(index);
		wifiManager.disconnect();
	}

	/**
	 * Returns false if the configuration list is not loaded, as when there is no manager or Wi-Fi is off.
	 */
	private boolean configurationNetWorkIdCheck(int index) {
		boolean isIndexExist = false;
		if (null == wifiConfigurationList) {
			return false;
		}
		for (WifiConfiguration wc : wifiConfigurationList) {
			if (wc.networkId == index) {
				isIndexExist = true;
				break;
			}
		}
		return isIndexExist;
	}

	/**
	 * 验证当前连接的Wifi
	 * 检查SSID是否正确，并且是否成功拿到服务器分配的Ip地址
	 * @param SSID
	 * @return
	 */
	public boolean verifyConnection(String SSID) {
		if (null == wifiManager) {
			return false;
		}

		boolean result = false;
		try {
			// getSSID returns the name in quotes, e.g. "Home" with quotes becomes Home before the
			// compare. An IP of 0 means no address has been assigned yet. Any exception, such as a
			// null SSID, gives false.
			String netSSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			if (netSSID.equals(SSID) && ipAddress != 0) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 得到连接的信息
	 *
	 * @return
	 */
	public WifiInfo getWifiConnectionInfo() {
		// Needs a manager; call this only on an instance built with a context.
		return wifiManager.getConnectionInfo();
	}

	/**
	 * 锁定WifiLock
	 */
	public void acquireWifiLock() {
		// Does nothing until createWifiLock has made the lock.
		if (wifiLock != null)
			wifiLock.acquire();
	}

	/**
	 * 解锁WifiLock
	 */
	public void releaseWifiLock() {
		// release is skipped when the lock is not held, so calling this without a matching acquire
		// does nothing.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * 创建一把wifi锁
	 */
	public void createWifiLock() {
		if (wifiManager != null) {
			// The lock is only created here; acquireWifiLock holds it.
			wifiLock = wifiManager.createWifiLock("wifiLock");
		}
	}

	/**
	 * 添加一个网络到Wifi
	 *
	 * @return 添加后的ID
	 */
	public int addNetWork(WifiConfiguration configuration) {
		if (configuration == null || wifiManager == null) {
			return -255;
		} else {
			// The rescan refreshes the cached configuration list, so the new id passes the id
			// check in connetionConfiguration. If the manager rejects the configuration it returns
			// -1, which is not -255, so the caller then gets false from that id check.
			int id = wifiManager.addNetwork(configuration);
			startScan();
			return id;
		}
	}

	public int getNetworkID() {
		return networkID;
	}

	/**
	 * 连接网络
	 * 需要在配置文件中加入权限，否则无效
	 * <uses-permission android:name="android.permission.CHANGE_WIFI_STATE"></uses-permission>
	 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"></uses-permission>
	 * <uses-permission android:name="android.permission.WRITE_SETTINGS"></uses-permission>
	 *
	 * @param wifiConfiguration WifiConfiguration
	 * @return 是否连接成功
	 */
	public boolean addNetWorkAndConnect(WifiConfiguration wifiConfiguration) {
		if (null == wifiManager) {
			return false;
		}

		// Drops the current connection before adding, so the old connection is gone even when the
		// add or enable below does not succeed.
		wifiManager.disconnect();
		int newNetwordId = addNetWork(wifiConfiguration);
		if (newNetwordId != -255) {
			boolean result = connetionConfiguration(newNetwordId);
			// networkID changes only on success, so it keeps the last network joined this way.
			if (result) {
				networkID = newNetwordId;
			}
			return result;
		} else {
			return false;
		}
	}

	public void remoteNetWork(int index) {
		if (null != wifiManager) {
			// Removes by networkId; the cached configuration list is not refreshed here.
			wifiManager.removeNetwork(index);
		}
	}

	public enum WifiCipherType {
		INVALID, NONE, WEP, WPA, WPA2, WPAWPA2
	}

	public WifiCipherType getCipherType(String ssid) {
		if (null == wifiManager) {
			return null;
		}

		// Reads fresh scan results rather than the cache. The first result with this SSID and
		// non-empty capabilities decides the type; if no result has both, INVALID is returned.
		List<ScanResult> scanResults = wifiManager.getScanResults();
		for (ScanResult result : scanResults) {
			if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(ssid)) {
				String capabilities = result.capabilities;
				if (!TextUtils.isEmpty(capabilities)) {
					// Order matters. "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" contains both markers
					// and gives WPAWPA2. "[WPA2-PSK-CCMP][ESS]" gives WPA2, because "WPA2-PSK"
					// does not contain "WPA-PSK". Text with no PSK or WEP marker gives NONE.
					if (capabilities.toUpperCase().contains("WPA-PSK") && capabilities.toUpperCase().contains("WPA2-PSK")) {
						return WifiCipherType.WPAWPA2;
					} else if (capabilities.toUpperCase().contains("WPA2-PSK")) {
						return WifiCipherType.WPA2;
					} else if (capabilities.toUpperCase().contains("WPA-PSK")) {
						return WifiCipherType.WPA;
					} else if (capabilities.toUpperCase().contains("WEP")) {
						return WifiCipherType.WEP;
					} else {
						return WifiCipherType.NONE;
					}
				}
			}
		}
		return WifiCipherType.INVALID;
	}

	public boolean addNetWorkAndConnect(String ssid, String password, WifiCipherType wifiCipherType) {
		// An INVALID type reaches the default branch of createWifiConfiguration and gets null, so
		// it also ends in false.
		if (null == wifiManager || null == wifiCipherType) {
			return false;
		}

		WifiConfiguration wifiConfiguration = createWifiConfiguration(ssid, password, wifiCipherType);
		if (null == wifiConfiguration) {
			return false;
		}
		WifiConfiguration isSaved = isWifiConfigurationSaved(wifiConfiguration);
		// A saved network with the same SSID is enabled as stored; the password passed here is not
		// applied to it.
		if (null != isSaved) {
			return connetionConfiguration(isSaved.networkId);
		} else {
			return addNetWorkAndConnect(wifiConfiguration);
		}
	}

	private WifiConfiguration isWifiConfigurationSaved(WifiConfiguration newWifiConfiguration) {
		// Fills the cache if no scan has run yet. The compare uses the quoted SSID, the same form
		// createWifiConfiguration builds.
		if (null == wifiConfigurationList) {
			startScan();
		}
		for (WifiConfiguration config : wifiConfigurationList) {
			if (config.SSID.equals(newWifiConfiguration.SSID)) {
				return config;
			}
		}
		return null;
	}

	private WifiConfiguration createWifiConfiguration(String ssid, String password, WifiCipherType type) {
		WifiConfiguration newWifiConfiguration = new WifiConfiguration();
		// Clears every bitset so only the flags set for the chosen type remain.
		newWifiConfiguration.allowedAuthAlgorithms.clear();
		newWifiConfiguration.allowedGroupCiphers.clear();
		newWifiConfiguration.allowedKeyManagement.clear();
		newWifiConfiguration.allowedPairwiseCiphers.clear();
		newWifiConfiguration.allowedProtocols.clear();
		// A plain-text SSID is wrapped in double quotes, e.g. Home becomes "Home".
		newWifiConfiguration.SSID = "\"" + ssid + "\"";

		switch (type) {
			case NONE:
				newWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WEP:
				if (!TextUtils.isEmpty(password)) {
					// A hex key of valid length is stored as is, and any other text is quoted as
					// an ASCII key, e.g. abcde becomes "abcde". An empty password leaves wepKeys
					// unset.
					if (isHexWepKey(password)) {
						newWifiConfiguration.wepKeys[0] = password;
					} else {
						newWifiConfiguration.wepKeys[0] = "\"" + password + "\"";
					}
				}
				newWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				newWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				newWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				newWifiConfiguration.wepTxKeyIndex = 0;
				break;
			case WPA:
				newWifiConfiguration.preSharedKey = "\"" + password + "\"";
				// Only the WPA branch sets hiddenSSID.
				newWifiConfiguration.hiddenSSID = true;
				newWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				newWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				newWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				newWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				newWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				newWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
				break;
			case WPA2:
			// WPA2 and mixed WPA/WPA2 share one setup that allows both TKIP and CCMP with the RSN
			// protocol.
			case WPAWPA2:
				newWifiConfiguration.preSharedKey = "\"" + password + "\"";
				newWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				newWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				newWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				newWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				newWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				newWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				newWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				newWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
				break;
			default:
				return null;
		}
		return newWifiConfiguration;
	}

	private boolean isHexWepKey(String wepKey) {
		// Each hex digit carries 4 bits, so 10, 26 and 58 digits give 40, 104 and 232 key bits;
		// any other length is treated as an ASCII key.
		final int wepLen = wepKey.length();
		// WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
		if (wepLen != 10 && wepLen != 26 && wepLen != 58)
			return false;
		return isHex(wepKey);
	}

	private boolean isHex(String key) {
		// Accepts upper and lower case. An empty string would pass, but isHexWepKey never passes
		// one.
		for (int i = key.length() - 1; i >= 0; i--) {
			final char c = key.charAt(i);
			if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
				return false;
			}
		}
		return true;
	}
}
