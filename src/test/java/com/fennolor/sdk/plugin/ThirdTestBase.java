package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for the screens of the third-party jobs: started screens, their views, and the user of
 * a platform's screen played by answering its activity result.
 */
public abstract class ThirdTestBase extends SdkTestBase {

    /** Answers the newest activity that screen started for result, after checking its action. */
    protected static void answer(Activity screen, String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(action, started[0].intent.getAction());
        shadowOf(screen).receiveResult(started[0].intent, resultCode, data);
    }

    /** Signs the Facebook user in on the login screen that screen started. */
    protected static void facebookUser(Activity screen, String userId) {
        answer(screen, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, "token-" + userId));
    }

    /** Signs the Google user in on the sign-in screen that screen started. */
    protected static void googleUser(Activity screen, String userId) {
        answer(screen, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, userId).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-" + userId));
    }

    /** The text of a view of the newest dialog, shown or already gone. */
    protected static String lastDialogText(String name) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(FennoLorSDK.getResourceId(name))).getText().toString();
    }
}
