/*
 * Walks password recovery from the login screen. A captcha is mailed for an existing email
 * account, and the reset is refused on the device until the captcha is typed. After the reset, the
 * login screen opens with the email filled in; the old password fails with the server's text and
 * the new one logs in.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class ZLRetrievePasswordActivityTest extends SdkTestBase {

    @Test
    public void aMailedCaptchaResetsThePasswordAndReturnsToLogin() throws Exception {
        initSdk();
        String email = "mage@example.com";
        server.addUser(email, "oldpass1");
        ZLFirstLoginNewActivity selection = openSelection();
        click(selection, "button_fennolor_login");
        ZLLoginNewActivity login = next(selection, ZLLoginNewActivity.class);
        click(login, "txt_getpassword");
        ZLRetrievePasswordActivity retrieve = next(login, ZLRetrievePasswordActivity.class);

        // A phone number also enables the captcha button, but the account's email is what is used.
        type(retrieve, "txt_phonenum", "13800138000");
        assertTrue(view(retrieve, "button_getcaptcha").isEnabled());
        type(retrieve, "txt_phonenum", email);
        click(retrieve, "button_getcaptcha");
        idleUntil(() -> string("get_verification_code_success").equals(latestToast()));
        click(retrieve, "button_getpassword");
        assertEquals(string("input_verification_code"), latestToast());
        type(retrieve, "txt_captcha", server.lastCaptcha(email));
        type(retrieve, "txt_password", "newpass1");
        click(retrieve, "button_getpassword");

        idleUntil(() -> string("info_msg_change_succeed").equals(latestToast()));
        ZLLoginNewActivity again = next(retrieve, ZLLoginNewActivity.class);
        assertEquals(email, ((TextView) view(again, "txt_username")).getText().toString());
        type(again, "txt_password", "oldpass1");
        click(again, "button_login");
        assertEquals("Wrong name or password", dialogText("txt_error"));
        type(again, "txt_password", "newpass1");
        click(again, "button_login");
        idleUntil(() -> heard.size() == 2 && heard.get(1).startsWith("0 "));
    }
}
