/*
 * Holds one payment order as strings, built either from constructor arguments or from a JSON
 * string through fromJson, and written back to JSON by toJson under the same keys that fromJson
 * reads. There are no setters, so the fields keep their constructor values. Before a payment goes
 * ahead, checkPayInfo must pass: it rejects null or empty required fields, a non-numeric amount,
 * no login, or a missing user id.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ZLPayInfo implements Serializable  {

	private static final String			TAG						= ZLPayInfo.class
			.getSimpleName();

	private String orderId;// id
	private String openid;
	private String server_id;// xx区
	private String product_id;// 魔石
	private String amount;// 价格￥
	private String currency;// 货币单位
	
	private String gm_callback_url;//CP回调地址，用于游戏发货 

	private String roleId;
	/**
	 * extInfo is the only field that checkPayInfo does not require, so it may be null or empty.
	 */
	private String extInfo;

    /**
     *
     * @param product_id 产品ID，例如6米
     * @param orderId 游戏方生成的订单ID
     * @param amount 支付金额，注意，已是String格式，如果需要四舍五入，例如10.56元，需要CP方计算好传入，不可直接传入浮点型等
     * @param currency 货币单位,例如英镑GBP，欧元EUR等等
     * @param server_id  区ID
     * @param gm_callback_url  CP回调地址，用于游戏发货
     * @param openid  用户openid，Channel SDK登录回调获取
     * @param roleId  角色ID
     * @param extInfo 额外信息
     */
	public ZLPayInfo(String product_id, String orderId, String amount,String currency,
				String server_id, String gm_callback_url, String openid,
			  String roleId, String extInfo) {
		super();
		this.orderId = orderId;
		this.openid = openid;
		this.server_id = server_id;
		this.product_id = product_id;
		this.amount = amount;
		this.currency = currency;
		this.gm_callback_url = gm_callback_url;
		this.roleId = roleId;
		this.extInfo = extInfo;
		LogUtil.LogE("ZLPayInfo init with params!");
	}

	/**
	 * Returns null when dataJson is empty, or when the orderId key is absent or amount is empty;
	 * any other missing key just leaves that field null. Only null is tested for orderId here, so
	 * an orderId of "" still builds an object and is rejected later by checkPayInfo.
	 */
	public static ZLPayInfo fromJson(String dataJson) {

		ZLPayInfo info = null;
		if (!StringUtil.isEmpty(dataJson)) {

			Map<String, String> payinfo_map = JSONUtil.getStringMap(dataJson);

			String orderId = (String) payinfo_map.get("orderId");
			String openid = payinfo_map.get("openid");
			String server_id = payinfo_map.get("server_id");
			String product_id = payinfo_map.get("product_id");
			String amount = payinfo_map.get("amount");
			String currency = payinfo_map.get("currency");
			String gm_callback_url = payinfo_map.get("gm_callback_url");
			String roleId = payinfo_map.get("roleId");
			String extInfo = payinfo_map.get("extInfo");

			// For example, {"orderId":"A1","amount":""} logs and returns null, while
			// {"orderId":"A1","amount":"6"} returns an object whose other fields are all null.
			if (orderId != null && !StringUtil.isEmpty(amount)) {

				info = new ZLPayInfo(product_id, orderId, amount,currency, server_id,
						gm_callback_url, openid, roleId, extInfo);
			} else {
				LogUtil.LogE(TAG + " fromJson Exception " + dataJson);
			}

		}
		return info;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public String getGm_callback_url() {
		return gm_callback_url;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getOpenid() {
		return openid;
	}

	public String getServer_id() {
		return server_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getOrderId() {
		return orderId;
	}

	
	/**
	 * The checks run in order and stop at the first failure, returning false. The null test comes
	 * before the equals("") test, so equals is never called on a null field.
	 */
	public boolean checkPayInfo() {

		boolean isPayInfoPass = false;

		if (this.getOrderId() == null
				|| this.getOpenid() == null
				|| this.getServer_id() == null
				|| this.getProduct_id() == null
				|| this.getAmount() == null
				|| this.getCurrency() == null
				|| this.getGm_callback_url() == null
				|| this.getRoleId() == null
			) {

			LogUtil.LogE(TAG + "ZLPayInfo params has null !");

		} else if (this.getOrderId().equals("") || this.getOpenid().equals("")
				|| this.getServer_id().equals("")
				|| this.getProduct_id().equals("")
				|| this.getAmount().equals("") || this.getCurrency().equals("") 
				|| this.getGm_callback_url().equals("")
				|| this.getRoleId().equals("")
				) {

			LogUtil.LogE(TAG + "ZLPayInfo params error!");

		} else if (!StringUtil.isNumberic(this.getAmount())) {

			LogUtil.LogE(TAG + "ZLPayInfo amount error!");

		} else if (!FennoLorSDK.isLogined()) {

			FennoLorSDK.showShortToast(FennoLorSDK
					.getResourceString("error_need_login_first"));

		} else {

			String userid = FennoLorSDK.getUserId();
			if (StringUtil.isEmpty(userid)) {
				LogUtil.LogE(TAG + "can not find userid!");
			} else {
				isPayInfoPass = true;
			}

		}

		return isPayInfoPass;

	}

	/**
	 * Each field goes through StringUtil.formatString and is stored under the same key fromJson
	 * reads. Any exception while building the object is logged and the method returns null.
	 */
	public String toJson() {

		try {

			JSONObject jo = new JSONObject();
			jo.put("orderId", StringUtil.formatString(orderId));
			jo.put("openid", StringUtil.formatString(openid));
			jo.put("server_id", StringUtil.formatString(server_id));
			jo.put("product_id", StringUtil.formatString(product_id));
			jo.put("amount", StringUtil.formatString(amount));
			jo.put("currency", StringUtil.formatString(currency));
			jo.put("gm_callback_url",
					StringUtil.formatString(gm_callback_url));

			jo.put("roleId", StringUtil.formatString(roleId));

			jo.put("extInfo", StringUtil.formatString(extInfo));

			String jsonStr = jo.toString();
			return jsonStr;

		} catch (Exception e) {
			LogUtil.LogE(TAG + " toJson ", e);
		}
		return null;
	}

	@Override
	public String toString() {
		return "ZLPayInfo[orderId=" + orderId + ",openid=" + openid
				+ ",server_id=" + server_id + ",product_id=" + product_id
				+ ",amount=" + amount + ",currency=" + currency
				+ ",gm_callback_url=" + gm_callback_url
				+ ",roleId=" + roleId + ",extInfo"
				+ extInfo + "']";
	}
}
