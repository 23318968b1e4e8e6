/*
 * Immutable key for a saved account, made of a numeric type and a user id. It has a JSON form and
 * a "type@userid" string form, and AccountSaveInfo uses the string form as the preference key for
 * that account's data. equals and hashCode both use exactly these two fields, so list contains and
 * remove calls match keys by value.
 */
package com.fennolor.sdk.util;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public final class AccountKey implements Serializable {

	public AccountKey(int accountType, String userId) {
		this.userId = userId;
		this.accountType = accountType;
	}

	/**
	 * Returns null for empty input, and logs and returns null when userid is missing or
	 * accountType is not numeric. For example, {"userid":"abc","accountType":"2"} gives
	 * AccountKey(2, "abc").
	 */
	public static AccountKey	fromJson (String jsonData) {
		AccountKey result = null;
		if (!StringUtil.isEmpty(jsonData)) {
			Map<String, String> tempMap = JSONUtil.getStringMap(jsonData);
			String userId		= tempMap.get(userIdTag);
			
			String accountType	= tempMap.get(accountTypeTag);
			if (null != userId && StringUtil.isNumberic(accountType)) {				
				result = new AccountKey(Integer.valueOf(accountType), userId);
			} else {
				LogUtil.LogE(TAG + " fromJson Exception " + jsonData);
			}
			
		}
		
		return result;
	}
	
	public int	getAccountType() {
		return  accountType;
	}
	
	public String	getUserId() {
		return userId;
	}
	
	/**
	 * For example, type 2 with user "abc" gives "2@abc".
	 */
	public String	getKeyString() {
		return accountType + "@" + userId;
	}
	
	
	/**
	 * accountType is written as a string so that the numeric check in fromJson reads it back. The
	 * method returns null if building the JSON throws.
	 */
	public String 	toJson	() {
		String	result		= null;
		try {
			JSONObject json = new JSONObject();
			json.put(userIdTag,			StringUtil.formatString(userId));
			json.put(accountTypeTag,	String.valueOf(accountType));	
			result = json.toString(); 
		} catch (Exception e) {
			LogUtil.LogE(TAG + " toJson ", e);
		}
		return result;
	}
	
	
	@Override
	public boolean equals(Object that) {
		if (this == that) 								return true;
	    if (that == null || getClass() != that.getClass())	return false;

	    AccountKey thatKey = ((AccountKey) that);	    
	    // Two null user ids count as equal, and a null never equals a non-null id.
	    if (	(null == this.userId && null != thatKey.userId) 
	    	|| (null != this.userId && !this.userId.equals(thatKey.userId))
	    ) 	return false;
	    if (	this.accountType != (thatKey.accountType)) 	return false;
		return true;
	}
	 
	@Override
	public int hashCode() {
		// This combines the same two fields that equals compares, so equal keys always give the
		// same hash.
		int result = accountType;
		result = 31*result + (userId != null ? userId.hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString()
	{
		return "AccountKey[accountType=" + accountType + ", userid='" + userId + "']";
	}
	
	
	private static final String	TAG					= AccountKey.class.getSimpleName();
	/**
	 * toJson and fromJson share these tags, so changing one changes both the written and the read
	 * format.
	 */
	private static final String	userIdTag			= "userid";
	private static final String	accountTypeTag		= "accountType";
	
	/**
	 * 平台帐号
	 */
	private final String		userId;
	
	/**
	 * 帐号类型
	 * @see AccountType
	 */
	private final int			accountType;
}
