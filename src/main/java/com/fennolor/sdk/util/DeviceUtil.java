package com.fennolor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device for the account server, and the device id kept on external storage so
 * that it outlives a reinstall.
 */
public class DeviceUtil {
	private static final String TAG = DeviceUtil.class.getSimpleName();
	private static final String UNIQUE_ID_FILE = ".fennolor/uniqueid";

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * "tablet" on a large screen, else "phone".
	 */
	public static String getDeviceType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
	}

	public static String getAndroidSysVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * "wifi", "mobile", another network's type name, or "none".
	 */
	public static String getNetworkAccess(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase(Locale.US);
	}

	/**
	 * The device's total memory in MB.
	 */
	public static String getSystemMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return String.valueOf(memoryInfo.totalMem / (1024 * 1024));
	}

	public static String getDeviceCarrier(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null ? "" : StringUtil.formatString(telephony.getNetworkOperatorName());
	}

	/**
	 * The language of the default locale with its country, e.g. "en_US".
	 */
	public static String getCurLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
	}

	/**
	 * The device id saved on external storage, or null when there is none or it can't be read.
	 */
	public static String readUniqueIdFromSDCard() {
		File file = new File(Environment.getExternalStorageDirectory(), UNIQUE_ID_FILE);
		if (!file.isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = in.read(data);
			return read <= 0 ? null : new String(data, 0, read, "UTF-8").trim();
		} catch (Exception e) {
			LogUtil.LogE(TAG + " readUniqueIdFromSDCard error", e);
			return null;
		}
	}

	public static void saveUniqueIdToSDCard(String uniqueId) {
		File file = new File(Environment.getExternalStorageDirectory(), UNIQUE_ID_FILE);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(uniqueId.getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtil.LogE(TAG + " saveUniqueIdToSDCard error", e);
		}
	}

	public static String getNewCreateUniqueId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Whether the SDK's current context holds the permission.
	 */
	public static boolean havaPermission(String permission) {
		Context context = FennoLorSDK.getCurContext();
		return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
