/*
 * Static input checks for account forms: username, phone number, password pair, email and captcha.
 * The username and password checks show a localized toast naming the first rule broken and return
 * false. The phone, email and captcha checks only log and return the result of a
 * regular-expression match.
 */
package com.fennolor.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatCheck {
	
	private static final String TAG = FormatCheck.class.getSimpleName();

	/**
	 * Needs a non-empty name whose first character is a lowercase ASCII letter, then a length
	 * accepted by StringUtil.checkLength with bounds 3 and 16; "9abc" fails at the first character
	 * before its length is checked.
	 */
	public static boolean checkUsername(String username) {
		boolean flag = false;
		if(StringUtil.isEmpty(username)){
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_input_username"));
			return false;
		}else if ((username.charAt(0) >= 'a' && username.charAt(0) <= 'z')) {
			flag = true;
		}else{
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_error_username"));
			return flag;
		}
		
		flag = StringUtil.checkLength(username, 3, 16);
		if(!flag){
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_length_username"));
		}
		return flag;
	}

	public static boolean checkPhoneNum(String phonenum) {
		// Anything not exactly 11 characters is rejected before the regex, which then needs a
		// leading 1 followed by ten digits; "10000000000" passes.
		if (phonenum == null || (phonenum != null && phonenum.length() != 11)) {
			return false;
		}else{
			Pattern p = Pattern.compile("^1[0-9]{10}$");
			Matcher m = p.matcher(phonenum);
			boolean flag = m.matches();
			if (!flag) {
				LogUtil.LogE("checkPhoneNum is not phonenum");
			}

			return flag;
		}
	}

	/**
	 * A null context returns false with no toast. The checks run in a fixed order and stop at the
	 * first failure: both passwords present, equal, lengths 6 to 18, no space in pwd, no character
	 * in U+4E00 to U+9FA5. Because the two passwords must already be equal, checking only pwd for
	 * the last two rules covers both.
	 */
	public static boolean checkPassword(String pwd, String re_pwd,Context mContext) {
		boolean flag = false;
		if(null == mContext){
			return flag;
		}
		if (pwd == null || re_pwd == null) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
			LogUtil.LogE("checkPassword is null");
			return false;
		}
		
		if (StringUtil.isEmpty(pwd)||StringUtil.isEmpty(re_pwd)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
			return false;
		} else if (!pwd.equals(re_pwd)) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_differ_password"));
			LogUtil.LogE("checkPassword password is not equals repassword");
			return false;
		} else if (pwd.length() < 6 || pwd.length() > 18 || re_pwd.length() < 6 || re_pwd.length() > 18) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_length"));
			LogUtil.LogE("checkPassword password repassword length error");
			return false;
		}
		
		// 密码不能有空格
		if (pwd.indexOf(" ") != -1) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_have_space"));
			LogUtil.LogE("checkPassword password repassword has space");
			return false;
		}
		
		// 密码不能包含中文
		String regex = "[\\u4E00-\\u9FA5]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(pwd);
		if (m.find()) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_have_chinese"));
			LogUtil.LogE("checkPassword password repassword type error");
			return false;
		}

		flag = true;

		return flag;
	}
	
	public static boolean checkEmailAddress(String emailStr) {
		if (emailStr == null || TextUtils.isEmpty(emailStr)) {
			return false;
		} else {
			String RULE_EMAIL = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
			Pattern p = Pattern.compile(RULE_EMAIL);
			Matcher m = p.matcher(emailStr);
			boolean flag = m.matches();
			if (!flag) {
				LogUtil.LogE(TAG + "checkEmailAddress is not email");
			}
			return flag;
		}
	}
	
	public static boolean checkCaptchaAddress(String captcha) {
		if (captcha == null || TextUtils.isEmpty(captcha)) {
			return false;
		} else {
			// matches() needs the whole string to fit the pattern, so a captcha must be exactly
			// six ASCII letters or digits; "abc1234" fails.
			String RULE_CAPTCHA = "^[A-Za-z0-9]{6}";
			Pattern p = Pattern.compile(RULE_CAPTCHA);
			Matcher m = p.matcher(captcha);
			boolean flag = m.matches();
			if (!flag) {
				LogUtil.LogE(TAG + "checkCaptchaAddress is not right!");
			}
			return flag;
		}
	}
}
