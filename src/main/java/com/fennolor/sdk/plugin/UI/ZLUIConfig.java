package com.fennolor.sdk.plugin.UI;

import java.util.ArrayList;

/**
 * The third-party platforms whose buttons are hidden: the server's list joined with the SDK's
 * own.
 */
public class ZLUIConfig {
	private static ZLUIConfig instance = null;
	private ArrayList<String> hidePlatformList = new ArrayList<String>();
	private final ArrayList<String> sdkCheckHidePlatformList = new ArrayList<String>();

	public static synchronized ZLUIConfig getInstance() {
		if (instance == null) {
			instance = new ZLUIConfig();
		}
		return instance;
	}

	public void setHidePlatformList(ArrayList<String> list) {
		hidePlatformList = list;
	}

	public ArrayList<String> getHidePlatformList() {
		return hidePlatformList;
	}

	/**
	 * Platforms the SDK hides whatever the server says; none so far.
	 */
	public ArrayList<String> getSdkCheckHidePlatformList() {
		return sdkCheckHidePlatformList;
	}
}
