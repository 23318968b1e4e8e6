/*
 * Splash activity that, on Android 6.0 and later with a target SDK above 22, runs a LaunchHandler
 * permission flow for READ_EXTERNAL_STORAGE and then starts the activity for the unisdk main
 * action. On older setups it starts that activity at once. Resume and permission-result events are
 * forwarded to the handler so the flow can go on after dialogs and settings.
 */
package com.fennolor.unisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fennolor.util.permission.CompleteCallback;
import com.fennolor.util.permission.LaunchHandler;

public class UniSplashActivity extends Activity {
    private final String INTENT_MAIN = "unisdk.intent.action.MAIN";
    private final String TAG = "google permission";
    private LaunchHandler permission_handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate. Its callback ignores bGranted, so the game starts whether
        // or not the permission was granted.
        permission_handler = new LaunchHandler(this, new CompleteCallback() {
            @Override
            public void onComplete(boolean bGranted) {
                enterGame();
            }
        });
        super.onCreate(savedInstanceState);

        // Both checks must pass: an API 28 device running an app that targets 22 skips the request
        // and enters directly.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && (getTargetSdkVersion() > Build.VERSION_CODES.LOLLIPOP_MR1)) {
            String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            permission_handler.Start(permissions);
            Log.d(TAG, "enter googlePlayPermissionRoutine");
        } else {
            enterGame();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (permission_handler != null)
            permission_handler.OnResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permission_handler != null)
            permission_handler.OnPermissionResult(requestCode);
    }


    private void enterGame() {
        Intent intent = new Intent(INTENT_MAIN);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    private int getTargetSdkVersion() {
        int target = 0;
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            target = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when the lookup fails, which fails the check in onCreate and enters the game
        // directly.
        return target;
    }
}
