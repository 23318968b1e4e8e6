package com.fennolor.sharesdk;

/**
 * Result of a platform's custom action (ZLThirdSDKBase.customAction).
 */
public interface ZLThirdSDKCustomActionCallback {
}
