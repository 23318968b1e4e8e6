package com.fennolor.sharesdk;

/**
 * What to share; the type tells which platform's share info it is (2005 Facebook, 2006 VK).
 */
public abstract class ZLThirdSDKShareInfo {
	public abstract int getType();
}
