/*
 * Keeps saved accounts, their recent-login order, and a signature with its expiry in a
 * SharedPreferences. Each account's info map is stored as JSON under its AccountKey key string. A
 * separate OrderKey entry holds a JSON list of AccountKey JSON strings, most recent first, with at
 * most Max_Count entries. The preferences object and the login flag are static, so every instance
 * uses whichever preferences were passed last, and one must be supplied before any read or write.
 * List lookups reparse the order entry on every call instead of caching it.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSaveInfo {

	public static final String	SaveSignatureKey		= "SIGNATURE";
	/**
	 * This entry holds an absolute expiry in epoch seconds, written by SaveSignLife and checked by
	 * getSaveSignLife.
	 */
	public static final String	SaveSignLifeKey			= "SIGN_LIFE";
	
	
	/**
	 * 最大保留的帐号个数(包括游客帐号)
	 */
	private static final int 	Max_Count			= 10;
	
	private static final String	TAG					= AccountSaveInfo.class.getSimpleName();
	
	
	private static final String	OrderKey			= "_PLATFORM_ORDER"; 		// 保存的最近登录的帐号关键字
	private static SharedPreferences mAccountInfo	= null;				 		// 保存的帐号信息
	/**
	 * The login flag lives only in memory and is not written to the preferences.
	 */
	private static boolean 		mIsLogined			= false;
	
	
	/**
	 * Each construction replaces the static preferences that all other instances use.
	 */
	public AccountSaveInfo(SharedPreferences preferences) {
		mAccountInfo = preferences;
	}
	
	public void	reSetSharedPreferences(SharedPreferences preferences) {
		mAccountInfo = preferences;
	}
	
	public void setIsLogined(boolean isLogined) {
		mIsLogined = isLogined;
	}

	public boolean isLogined() {
		return mIsLogined;
	}
	

	public Map<String, String>	getAccountInfo(int accountType, String userId) {
		return getAccountMap(new AccountKey(accountType, userId));
	}
	
	/**
	 * 根据帐号获取保存信息
	 * @param accountKey
	 * @return
	 */
	public Map<String, String>	getAccountMap(AccountKey accountKey) {
		// Always returns a non-null map. The map is empty when the key or userId is null or
		// nothing is stored, so callers can call get on it without a null check.
		Map<String, String>	result = new HashMap<String, String>();
		if (null != accountKey && null != accountKey.getUserId()) {
			// The lookup key is the key string, for example "2@abc".
			String	accountJson = mAccountInfo.getString(accountKey.getKeyString(), "");
			if (null != accountJson && !accountJson.equals("")) {
				result.putAll(JSONUtil.getStringMap(accountJson));
			} else {
				LogUtil.LogE(TAG + "getAccountType accountType is empty !");
			}
		} else {
			LogUtil.LogE(TAG + "getAccountType accountKey or userId is null !");
		}
		
		return result;
	}
		
	/**
	 * 检测帐号是否游客帐号
	 * @param userName
	 * @return
	 */
	public boolean	checkGuestUser(String userName) {
		boolean result = false;
		if (null != userName && !"".equals(userName)) {
			AccountKey 	guestAccountKey = getGuestAccount();
			if (null == guestAccountKey) {
				LogUtil.LogE(TAG + "guestAccountKey is null !");
			} else {
				Map<String, String>	map = getAccountMap(guestAccountKey);
				if (null == map) {
					LogUtil.LogE(TAG + "map is null !");
				} else {
					result = userName.equals(map.get("userid"));
				}
			}
		} else {
			LogUtil.LogE(TAG + "userName is null !");
		}
		return result;
	}
	
	/**
	 * 将帐号保存信息转换为JSON形式
	 * @param accountKeyList
	 * @return
	 */
	private String	getJsonString(List<AccountKey> accountKeyList) {
		// Both branches serialize the list, so null or empty input gives an empty JSON list rather
		// than null. Each element is itself a JSON string from AccountKey.toJson.
		String				result	= null;
		List<String>	saveList	= new ArrayList<String>();
		if (null != accountKeyList && !accountKeyList.isEmpty()) {
			for (AccountKey type : accountKeyList) {
				saveList.add(type.toJson());
			}
			result = JSONUtil.toJsonString(saveList);
		} else {
			result = JSONUtil.toJsonString(saveList);
		}
		return result;
	}

	
	/**
	 * 将帐号移动至列表前端
	 * @param accountKey
	 * @return
	 */
	public boolean	pollFirst(AccountKey accountKey) {
		boolean	result = false;
		if (null != accountKey) {
			List<AccountKey> curList = getAccountList();
			if (null != curList && curList.contains(accountKey)) {
				curList.remove(accountKey);
				curList.add(0, accountKey);
				SharedPreferences.Editor	editor		= mAccountInfo.edit();
				editor.putString(OrderKey, getJsonString(curList));
				editor.commit();
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 保存帐号信息
	 * @return
	 */
	public boolean	saveAccountInfo(int accountType, Map<String, String> saveInfoMap) {
		boolean	result = false;
		if (null != saveInfoMap && !saveInfoMap.isEmpty()) {
			if (accountType < 0) {
				LogUtil.LogE(TAG + "saveAccountTypeInfo accountType is error !");
			} else {
				String userId = saveInfoMap.get("userid");
				if (StringUtil.isEmpty(userId)) {
					LogUtil.LogE(TAG + "saveAccountInfo userId error !");
				} else {					
					AccountKey	accountKey	= new AccountKey(accountType, userId);
					List<AccountKey>	accountTypeList		= getAccountList();
					accountTypeList.remove(accountKey);
					accountTypeList.add(0, accountKey);
					
					
					SharedPreferences.Editor	editor		= mAccountInfo.edit();
					 
					// Only one entry is dropped per save. For example, with 10 accounts stored, a
					// new key makes the list 11 long, and the key at index 10, the oldest, loses
					// both its order entry and its info map.
					if (accountTypeList.size() > Max_Count) {
						AccountKey delAccountKey = accountTypeList.get(Max_Count);
						editor.remove(delAccountKey.getKeyString());
						accountTypeList.remove(delAccountKey);
					}
					
					editor.putString(accountKey.getKeyString(), JSONUtil.toJsonString(saveInfoMap));					
					editor.putString(OrderKey, getJsonString(accountTypeList));
					editor.commit();
					result = true;
				}
			}
		} else {
			LogUtil.LogE(TAG + "saveAccountInfo map is error !");
		}
		return result;
	}
	
	/**
	 * 删除保存信息
	 * @param accountKey
	 * @return
	 */
	public boolean	removeAccountType(AccountKey accountKey) {
		boolean	result = false;
		if (null == accountKey) {
			LogUtil.LogE(TAG + "removeAccountType accountKey is null !");
		} else {
			List<AccountKey>	accountTypeList		= getAccountList();
			accountTypeList.remove(accountKey);
			SharedPreferences.Editor	editor		= mAccountInfo.edit();
			editor.remove(accountKey.getKeyString());
			editor.putString(OrderKey, getJsonString(accountTypeList));
			editor.commit();
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取帐号列表
	 * @return
	 */
	public List<AccountKey>	getAccountList() {
		List<AccountKey>	result	= new ArrayList<AccountKey>();
		String	orderString =  mAccountInfo.getString(OrderKey, "");
		if (orderString == null || orderString.equals("")) {
			LogUtil.LogE(TAG + "getAccountList orderString is empty !");
		} else {
			List<String> orderList = JSONUtil.getStringList(orderString);
			for (String jsonStr : orderList) {
				AccountKey accountKey = AccountKey.fromJson(jsonStr);
				if (null != accountKey) result.add(accountKey);
			}
		}
		
		return result;		
	}
	
	

	/**
	 * 获取游客帐号信息
	 * @return 游客帐号, 不存在时为 null
	 */
	public AccountKey getGuestAccount() {
		List<AccountKey>	accountTypeList = getAccountList();
		
		if (null != accountTypeList && !accountTypeList.isEmpty()) {
			for (AccountKey accountKey : accountTypeList) {
				if (AccountType.isGuestUser(accountKey.getAccountType())) {
					return accountKey;
				}
			}
		}
		
		return null;
	}
	

	/**
	 * 获取当前帐号类型
	 * @return 最近登录的帐号, 不存在时为 null
	 */
	public AccountKey getCurAccount() {
		List<AccountKey>	accountTypeList = getAccountList();
		
		if (null != accountTypeList && !accountTypeList.isEmpty()) {
			return accountTypeList.get(0);
		}
		
		return null;
	}
	

    /**
     * Copies only the listed fields, each through formatString, into a nested JSON string. The
     * result has the form {"accountinfo":"<json>","accountype":<usertype>}. It returns "" when no
     * data is available or when building the JSON throws.
     */
    public String getAccountInfoStr(Map<String, String> _platformMapST) {
        String result = "";
    	if (null == _platformMapST || _platformMapST.isEmpty()) {
			// With no current account, getAccountMap(null) gives an empty map, so the check below
			// yields "".
			_platformMapST = getAccountMap(getCurAccount());	// 防止Nullpoint异常 
    	}
    	
        try {
            if (null != _platformMapST && !_platformMapST.isEmpty()) {
                Map<String, String> jsonMap = new HashMap<String, String>();

                if (_platformMapST.containsKey("uni_userid"))     jsonMap.put("uni_userid", StringUtil.formatString(_platformMapST.get("uni_userid")));
                if (_platformMapST.containsKey("userid"))         jsonMap.put("userid", StringUtil.formatString(_platformMapST.get("userid")));
                if (_platformMapST.containsKey("usertype"))       jsonMap.put("usertype", StringUtil.formatString(_platformMapST.get("usertype")));
                if (_platformMapST.containsKey("token"))          jsonMap.put("token", StringUtil.formatString(_platformMapST.get("token")));
                if (_platformMapST.containsKey("deviceId"))       jsonMap.put("deviceId", StringUtil.formatString(_platformMapST.get("deviceId")));
                if (_platformMapST.containsKey("username"))       jsonMap.put("username", StringUtil.formatString(_platformMapST.get("username")));
                if (_platformMapST.containsKey("nickname"))       jsonMap.put("nickname", StringUtil.formatString(_platformMapST.get("nickname")));
                if (_platformMapST.containsKey("showtype"))       jsonMap.put("showtype", StringUtil.formatString(_platformMapST.get("showtype")));
                if (_platformMapST.containsKey("showname"))       jsonMap.put("showname", StringUtil.formatString(_platformMapST.get("showname")));
                if (_platformMapST.containsKey("cellphone"))       jsonMap.put("cellphone", StringUtil.formatString(_platformMapST.get("cellphone")));
                if (_platformMapST.containsKey("last_logintime")) jsonMap.put("last_logintime", StringUtil.formatString(_platformMapST.get("last_logintime")));
                if (_platformMapST.containsKey("userData"))       jsonMap.put("userData", StringUtil.formatString(_platformMapST.get("userData")));

                Map<String, String> mapNow = new HashMap<String, String>();
                
                mapNow.put("accountinfo", JSONUtil.toJsonString(jsonMap));
                // Unlike the fields above, usertype is copied here without formatString.
                mapNow.put("accountype", _platformMapST.get("usertype"));
                
                result = JSONUtil.toJsonString(mapNow);
            } else {
                result = "";
                LogUtil.LogE(TAG + "getSession platform is null !");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
            LogUtil.LogE(TAG + "getAccountInfoStr get account info data error!");
        }
        
        return result;
    }
    
    /**
     * 展现名称 类型
     * @param accountKey
     * @return
     */
    public String	getNickname(AccountKey accountKey) {
    	// The nickname is read from the "username" field, and "" is returned for a null key.
    	return null == accountKey ? "" : StringUtil.formatString(getAccountMap(accountKey).get("username"));
    }

	/**
	 * 展现名称
	 * @param accountKey
	 * @return
	 */
	public String	getShowName(AccountKey accountKey) {
		String	result = "";
		if (null == accountKey) {
			result = "";
		} else {
			// Uses "showname" when it is non-empty, and otherwise falls back to "username".
			Map<String, String>	map = getAccountMap(accountKey);
			result	= StringUtil.formatString(map.get("showname"));
			if (null == result || result.equals("")) {
				result = StringUtil.formatString(map.get("username"));
			}
		}
		return result;
	}

    /**
     * 展现名称 类型
     * @param accountKey
     * @return
     */
    public int	getShowType(AccountKey accountKey) {
    	// Returns 0 for a null key, a missing "showtype", or one that does not parse as an int.
    	int	result = 0;
    	if (null != accountKey) {
    		String showtype =  StringUtil.formatString(getAccountMap(accountKey).get("showtype"));
    		if (null != showtype && !showtype.isEmpty()) {	// 防止Nullpoint异常
    			try {
    				result = Integer.parseInt(showtype);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
    		}   		    		
    	}
    	return result;
    }

    /**
     * 实名名称
     * @param accountKey
     * @return
     */
    public String getBaseName(AccountKey accountKey) {
    	return null == accountKey ? "" : StringUtil.formatString(getAccountMap(accountKey).get("realname"));
    }

    /**
     * 获取帐号保存令牌
     * @param accountKey
     * @return
     */
    public String getSaveToken(AccountKey accountKey) {
    	return null == accountKey ? "" : StringUtil.formatString(getAccountMap(accountKey).get("token"));
    }
    
    /**
     * 获取游客保存令牌 
     * @return
     */
    public String getGuestToken() {
		for (AccountKey accountKey : getAccountList()) {
			if (AccountType.isGuestUser(accountKey.getAccountType())) {
				return StringUtil.formatString(getAccountMap(accountKey).get("token"));
			}
		}
    	return "";
    }

	/**
	 * 获取帐号令牌
	 * @param accountKey
	 * @return
	 */
	public String getToken(AccountKey accountKey) {
		// Returns the raw value without formatString. It is null when no token is stored or the
		// key is null, since getAccountMap then returns an empty map.
		return getAccountMap(accountKey).get("token");
	}

	/**
	 * 获取加密签名信息
	 * @return
	 */
	public String getSaveSignature() {
		// Returns "" when no signature has been saved.
		String	saveSignature = mAccountInfo.getString(SaveSignatureKey, "");
		if (saveSignature == null || saveSignature.equals("")) {
			LogUtil.LogE(TAG + "saveSignature is empty !");
			saveSignature = "";
		}
		return saveSignature;
	}

	/**
	 * 获取有效期
	 * @return
	 */
	public String getSaveSignLife() {
		String	saveLife = mAccountInfo.getString(SaveSignLifeKey, "");
		if (null == saveLife || saveLife.equals("")) {
			LogUtil.LogE(TAG + "saveLife is empty !");
			saveLife 	= "";
		} else {			
			Date curDate=new Date(System.currentTimeMillis());  
			long lifeTime = curDate.getTime()/1000;	// 得到秒显示的时间戳  
			if (Integer.parseInt(saveLife) < lifeTime) {
				LogUtil.LogE(TAG + "timeout request for new signature!");
				saveLife = "";
			}
		}
		return saveLife;
	}

	/**
	 * 保存验签信息
	 * @param signature
	 */
	public void	SaveSignature(String signature) {
		// An empty signature is only logged; it is still written.
		if (signature == null || signature.equals("")) {
			LogUtil.LogE(TAG + " signature is empty !");
		}
		
		SharedPreferences.Editor editor = mAccountInfo.edit();
		editor.remove(SaveSignatureKey);
		editor.putString(SaveSignatureKey, signature);

		editor.commit();
	}
	
	/**
	 * 保存验签信息有效期
	 * @param signlife
	 */
	public void	SaveSignLife(String signlife) {
		if (signlife == null || signlife.equals("")) {
			LogUtil.LogE(TAG + " signature is empty !");
		}

		Date curDate=new Date(System.currentTimeMillis());
		// signlife is a duration in seconds that is turned into an absolute time. For example, at
		// 1000000 s now, "7200" is stored as "1007200", and getSaveSignLife returns it until that
		// moment passes.
		long lifeTime = curDate.getTime()/1000 + Integer.parseInt(signlife);	// 得到秒显示的时间戳

		SharedPreferences.Editor editor = mAccountInfo.edit();
		editor.remove(SaveSignLifeKey);
		editor.putString(SaveSignLifeKey, String.valueOf(lifeTime));

		editor.commit();
	}

	/**
	 * 获取保存信息
	 * @param saveKey
	 * @return
	 */
	public String getLocalSaveInfo(String saveKey) {
		String	saveInfo = "";

		// Returns "" for a null or empty key and for a key with no stored value.
		if (saveKey == null || saveKey.equals("")) {
			LogUtil.LogE(TAG + " saveKey is empty !");
		} else {
			saveInfo = mAccountInfo.getString(saveKey, "");
			if (null == saveInfo || saveInfo.equals("")) {
				LogUtil.LogE(TAG + " saveInfo is empty !");
				saveInfo = "";
			}
		}
		
		return saveInfo;
	}

	/**
	 * 保存数据信息
	 * @param saveKey
	 * @param saveinfo
	 */
	public Boolean 	saveLocalInfo (String saveKey, String saveinfo) {
		Boolean	result = false;

		// Rejects an empty key or value and returns false. Keys share the same preferences as the
		// account, order and signature entries, so reusing one of those strings would overwrite
		// it.
		if (saveKey == null || saveKey.equals("") || saveinfo == null || saveinfo.equals("")) {
			LogUtil.LogE(TAG + " saveinfo is empty !");
		} else {
			SharedPreferences.Editor editor = mAccountInfo.edit();
			editor.remove(saveKey);
			editor.putString(saveKey, saveinfo);
			editor.commit();
			result = true;
		}

		return result;
	}
}// class AccountSaveInfo
