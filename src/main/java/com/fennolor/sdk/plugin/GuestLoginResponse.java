/*
 * Handles the server's reply to a guest login. The same reply can carry a guest or a non-guest
 * user type, and the handler stores it accordingly. onResponse parses the reply and closes the
 * progress dialog. On rescode "0" it reconciles the saved account list with the returned usertype
 * and finishes the calling activity unless it is FennoLorSDK.mContext. It then saves the account
 * as logged in and, for guests only, opens the bind screen on the first guest login or the login
 * dialog afterwards. Other codes go to checkErrorType, then to a dialog, or to a toast followed by
 * a jump to the login screen.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GuestLoginResponse implements HttpResponseListener {

	protected Activity mContext = null;

	/**
	 * Starts as the guest type and is overwritten when a reply brings a different usertype; the
	 * value persists on this instance, and getQuickKey compares against it.
	 */
	protected int accountType = AccountType.guestType;

	public GuestLoginResponse(Activity context) {
		this.mContext = context;
		this.accountType = AccountType.guestType;
	}

	/**
	 * A reply whose rescode is missing or empty only closes the progress dialog.
	 */
	@Override
	public void onResponse(String value) {
		Map<String, String> retMap = null;
		LogUtil.LogD("GuestLoginResponse=" + value);
		retMap = JSONUtil.getStringMap(value);
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("rescode");
		if (retcode == null) {
			return;
		}
		if (retcode.equals("")) {
			return;
		}
		if (retcode.equals("0")) // 正常逻辑
		{
			try {
				String accountTypeStr = StringUtil
						.formatString(retMap.get("usertype"));

				// 移除旧的帐号信息
				if (!accountTypeStr.equals(String.valueOf(accountType))) {
					// Reached only when the returned usertype differs from accountType. The first
					// saved key of the old type is removed before accountType switches to the new
					// one; a non-numeric usertype throws here into the catch, after that removal.
					AccountKey accountKey = getQuickKey();
					if (accountKey != null) {
						FennoLorSDK.mAccountInfo.removeAccountType(accountKey);
					}
					accountType = Integer.valueOf(accountTypeStr);
				}
				
				// The calling activity is finished before the new account is stored.
				if (mContext != FennoLorSDK.mContext) {
					FennoLorSDK.finishActivity(mContext);
				}
				
				final String token = StringUtil
						.formatString(retMap.get("token"));
				final String openid = StringUtil.formatString(retMap
						.get("openid"));
				final String showtype = StringUtil.formatString(retMap
						.get("showtype"));
				final String showname = StringUtil.formatString(retMap
						.get("showname"));
				final String uni_userid = StringUtil.formatString(retMap
						.get("userid"));
				
				
				// Only this guest branch shows anything after saving; the non-guest branch below
				// just stores the account and marks it logged in.
				if (AccountType.isGuestUser(accountType)) {
					Map<String, String> accountmap = new HashMap<String, String>();
					accountmap.put("token", token);
					accountmap.put("userid", openid);
					accountmap.put("usertype", accountTypeStr);
					accountmap.put("username", showname);
					accountmap.put("showname", showname);
					accountmap.put("showtype", showtype);
					accountmap.put("uni_userid", uni_userid);
					if (retMap.containsKey("userData")) {
						accountmap.put("userData",
								StringUtil.formatString(retMap.get("userData")));
					} 
					FennoLorSDK.mAccountInfo.saveAccountInfo(accountType,
							accountmap);
					FennoLorSDK.mAccountInfo.setIsLogined(true);
					
					// The first guest login opens ZLGuestLoginBindActivity with the name, token,
					// openid and current AccountKey (under the extra key "accoutKey"). The flag is
					// then cleared, so later guest logins in the same session get the login dialog
					// instead.
					if (FennoLorSDK.is_first_guest_login) {
						Intent intent = new Intent(mContext,ZLGuestLoginBindActivity.class);
						intent.putExtra("username", showname);
						intent.putExtra("token", token);
						intent.putExtra("openid", openid);
						AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();	
						intent.putExtra("accoutKey", accountKey);
						mContext.startActivity(intent);
						FennoLorSDK.is_first_guest_login = false;
					} else {
						AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();	
						// A non-numeric showtype throws here after the save, so the account stays
						// stored while the catch shows parameter_error.
						FennoLorSDK.showLoginDailog(Integer.valueOf(showtype), showname,accountKey);	
					}				
				} else {
					// 非游客账号：移除同 openid 的游客账号后保存
					String userid = StringUtil.formatString(retMap
							.get("openid"));
					// A guest entry keyed by this openid is removed before the non-guest account
					// is saved, so the same user is not listed twice under both types.
					AccountKey guastAccountKey = new AccountKey(AccountType.guestType, userid);
					FennoLorSDK.mAccountInfo
							.removeAccountType(guastAccountKey);
					Map<String, String> accountmap = new HashMap<String, String>();
					accountmap.put("userid", openid);
					accountmap.put("token", token);
					accountmap.put("usertype", accountTypeStr);
					accountmap.put("showtype", showtype);
					accountmap.put("showname", showname);
					accountmap.put("username", showname);
					accountmap.put("uni_userid", uni_userid);
					if (retMap.containsKey("userData")) {
						accountmap.put("userData",
								StringUtil.formatString(retMap.get("userData")));
					} 
					FennoLorSDK.mAccountInfo.saveAccountInfo(accountType,
							accountmap);
					FennoLorSDK.mAccountInfo.setIsLogined(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				FennoLorSDK.showDailogError(mContext,
						FennoLorSDK.getResourceString("parameter_error"), "",
						null);
			}

		} else if (retcode != null && !retcode.equals("")) // 登录异常处理
		{
			// Codes that checkErrorType does not handle fall through: "10072" gets a dialog
			// preferring err_messige, and every other code gets a toast joining
			// GetErrorDesc(retcode, "") and error_msg_login_error with a full-width comma.
			if (!FennoLorSDK.checkErrorType(retcode)) {// 统一处理错误码
				if ("10072".equals(retcode)) {
					String forbid_message = retMap.get("err_messige");
					if (forbid_message != null && !"".equals(forbid_message)) {
						FennoLorSDK.showDailogError(mContext, forbid_message, "",
								null);
					} else {
						String errormsg = "";
						if (retMap.containsKey("messige")) {
							errormsg = retMap.get("messige").toString();
						}
						// 弹框提示信息
						FennoLorSDK.showDailogError(mContext,
								ErrorConstant.GetErrorDesc(retcode, errormsg),
								"", null);
					}

				} else {
					FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc(
							retcode, "")
							+ "，" + FennoLorSDK.getResourceString("error_msg_login_error"));
					LogUtil.LogD("GuestLoginResponse error: " + retcode);
					// 展示登录选项
					if (FennoLorSDK.checkCurContext()) {
						// When FennoLorSDK.checkCurContext() is true, the login options screen is
						// started before the current activity is finished.
						Intent intent = new Intent(mContext,
								ZLLoginNewActivity.class);
						mContext.startActivity(intent);
						FennoLorSDK.finishActivity(mContext);
					}
				}
			}
		}
	}

	@Override
	public void onError(String error) {
		// The error string is logged, then used as a resource key for the dialog text.
		LogUtil.LogD("GuestLoginResponse=" + error);
		FennoLorSDK.showDailogError(mContext,
				FennoLorSDK.getResourceString(error), "", null);
	}

	/**
	 * 查找与当前账号类型相同的已保存账号，没有则返回 null
	 */
	private AccountKey getQuickKey() {
		// Scans in list order and returns the first match, so with several saved keys of one type
		// only the first is ever removed.
		for (AccountKey accountKey : FennoLorSDK.mAccountInfo.getAccountList()) {
			if (accountKey.getAccountType() == accountType) {
				return accountKey;
			}
		}
		return null;
	}

}
