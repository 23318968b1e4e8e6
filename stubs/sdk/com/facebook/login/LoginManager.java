/**
 * Stand-in for the Facebook SDK's LoginManager (not the real SDK). There is no Facebook app here:
 * logInWithReadPermissions starts an activity for result with ACTION_LOGIN and
 * LOGIN_REQUEST_CODE, and whoever plays the user answers with an activity result that the
 * caller forwards to CallbackManager.onActivityResult. RESULT_OK with EXTRA_USER_ID and
 * EXTRA_TOKEN logs that account in (it becomes the current access token); RESULT_CANCELED
 * cancels; CallbackManager.EXTRA_ERROR_MESSAGE fails.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Request code of the login activity started by logInWithReadPermissions. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    /** Action of the login intent. */
    public static final String ACTION_LOGIN = "com.facebook.standin.action.LOGIN";
    /** String array list extra of the login intent: the requested read permissions. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
    /** String extra of a RESULT_OK result: the user id of the account that logged in. */
    public static final String EXTRA_USER_ID = "com.facebook.standin.USER_ID";
    /** String extra of a RESULT_OK result: the access token of the account that logged in. */
    public static final String EXTRA_TOKEN = "com.facebook.standin.TOKEN";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("registerCallback needs a CallbackManager");
        }
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler<LoginResult>(callback) {
            @Override
            protected LoginResult resultOf(Intent data) {
                String userId = data.getStringExtra(EXTRA_USER_ID);
                String token = data.getStringExtra(EXTRA_TOKEN);
                if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
                    throw new FacebookException("The login result has no user id or token");
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                return new LoginResult(accessToken);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
