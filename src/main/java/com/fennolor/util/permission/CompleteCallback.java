/*
 * Reports LaunchHandler's final result: true only if every requested permission is granted.
 */
package com.fennolor.util.permission;

public interface CompleteCallback {
    void onComplete(boolean bGranted);				//首次启动授权完成
}
