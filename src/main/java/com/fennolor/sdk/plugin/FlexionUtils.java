/*
 * Wraps the Flexion billing SDK for in-app purchases and forwards each paid purchase to the game
 * server for receipt checking. flexionInit must run first: it creates billingService and sets the
 * in-app and subscription support flags from two asynchronous checks. flexionPay and
 * getItemDetails only call billing once those flags are true. A payment starts with
 * getFlexionBillId, which posts the order to the server; flexionPay then launches the purchase
 * flow with the server's bill id as developer payload. Successful and recovered purchases both go
 * through checkPayReceipt, which posts the signed purchase data to the server.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.flexionmobile.sdk.Flexion;
import com.flexionmobile.sdk.billing.BillingError;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnPurchaseFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryBillingSupportedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlexionUtils {
	private static String TAG = FlexionUtils.class.getSimpleName();
	private static FlexionUtils mThis = null;
	protected boolean is_flexion_flag = false;
	/**
	 * Null until flexionInit runs; every method here that uses it assumes flexionInit has already
	 * been called.
	 */
	private FlexionBillingServiceAsync billingService;// 计费的核心API
	private boolean flexionIsSupportInApp = false;// 当前设备是否支持应用内商品交易
	private boolean flexionIsSupportSub = false;// 当前设备是否支持订阅服务

	/**
	 * Holds the last non-empty map from the all-purchases query; each such query replaces it, and
	 * it is used as the lock while its receipts are sent.
	 */
	private Map<String, Purchase> getPurchaseMaps = null;

	public FlexionUtils() {
	}

	/**
	 * Lazily creates the shared instance; the second null check inside the class lock stops two
	 * threads that both saw null from each building one.
	 */
	public static FlexionUtils getInstance() {
		if (mThis == null) {
			synchronized (FlexionUtils.class) {
				if (mThis == null) {
					mThis = new FlexionUtils();
				}
			}
		}

		return mThis;
	}

	public void setIsFlexion(boolean isFlexionFlag) {
		is_flexion_flag = isFlexionFlag;
	}

	/**
	 * The two support checks are asynchronous and independent, so either flag may still be false
	 * right after this method returns.
	 */
	public void flexionInit(Context mContext) {

		// 获取计费的核心API
		billingService = Flexion.createBillingService(mContext
				.getApplicationContext());

		// 检测当前设备游艺互连应用内商品计费服务是否可用
		billingService.isBillingSupported(ItemType.IN_APP,
				new OnQueryBillingSupportedCallback() {

					@Override
					public void onError(BillingError billingError) {
						// 计费服务当前是不可用的
						flexionIsSupportInApp = false;
					}

					// On success this also runs the full purchase query, so purchases paid earlier
					// but not yet checked are resent through checkPayReceipt once billing is known
					// to work.
					@Override
					public void onSuccess(ItemType itemType) {
						// 计费服务当前是可用的
						flexionIsSupportInApp = true;
						// 获取该用户已经支付成功的现存的应用内商品列表
						getPurchases();
					}
				});

		// 检测当前设备游艺互连订阅服务是否可用
		billingService.isBillingSupported(ItemType.SUBSCRIPTION,
				new OnQueryBillingSupportedCallback() {

					@Override
					public void onError(BillingError billingError) {
						// 订阅服务当前是不可用的
						flexionIsSupportSub = false;
					}

					@Override
					public void onSuccess(ItemType itemType) {
						// 订阅服务当前是可用的
						flexionIsSupportSub = true;
					}
				});
	}

	/**
	 * Builds the order parameters from payInfo and the SDK session and stores them with
	 * FennoLorSDK.set_curPayInfo before the request is queued. It then posts them asynchronously
	 * to the bill-id endpoint from the UI thread.
	 */
	public void getFlexionBillId(final Activity mContext, final ZLPayInfo payInfo) {
		LogUtil.LogI(TAG + " doFlexionPay");
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
				HttpConstant.getZlAppId(), "openid", payInfo.getOpenid(), "sig",
				FennoLorSDK.getLocalSignature(), "token",
				FennoLorSDK.getAccessToken(), "order_id", payInfo.getOrderId(),
				"server_id", payInfo.getServer_id(), "product_id",
				payInfo.getProduct_id(), "amount", payInfo.getAmount(),
				"currency", payInfo.getCurrency(), "callback_url",
				payInfo.getGm_callback_url(), "pay_type", "flexionpay",
				"device_uuid", FennoLorSDK.getDeviceId(), "device_type",
				DeviceUtil.getDeviceType(mContext), "device_os",
				DeviceUtil.getAndroidSysVersion(), "roleid",
				payInfo.getRoleId(), "ext_info", payInfo.getExtInfo());

		FennoLorSDK.set_curPayInfo(paramTable);
		final GetFlexionPayBindInfoResponse response = new GetFlexionPayBindInfoResponse(
				mContext, payInfo);
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
						+ "/account2/get_flexion_billid_with_openid", paramTable,
						response);
			}
		});
	}

	/**
	 * Acts only when in-app billing was reported supported; otherwise it just logs, launches
	 * nothing and never calls mPayListener. billId becomes the purchase's developer payload.
	 */
	public void flexionPay(final Activity activity, final String productid,
			final String billId, final String orderId) {

		LogUtil.LogI(TAG + "flexionPay begin");

		if (flexionIsSupportInApp) {
			// Starts the recovery query just before launching; its results arrive asynchronously
			// and may interleave with this purchase's callbacks.
			getPurchases();// 用户向服务器请求已经成功支付商品的补单
			// 发起支付请求, 结果通过OnPurchaseFinishedCallback回调
			billingService.launchPurchaseFlow(activity, productid,
					ItemType.IN_APP, billId, new OnPurchaseFinishedCallback() {

						@Override
						public void onError(BillingError billingError) {
							LogUtil.LogI(TAG
									+ "flexionPaypay onError! reason:"
									+ billingError.getDescription());

							// Any billing error reports code 9 to the game on the main thread,
							// independent of the re-query started below.
							FennoLorSDK.runOnMainThread(new Runnable() {

								@Override
								public void run() {
									if (FennoLorSDK.mPayListener != null) {
										FennoLorSDK.mPayListener.onResponse(9,
												billId, orderId);
									}
								}
							});
							// For ITEM_ALREADY_OWNED only this productid is re-queried and its
							// receipts resent; any other error re-queries all in-app purchases.
							if (billingError.getResponseType() == BillingError.ResponseType.ITEM_ALREADY_OWNED) {
								getPurchases(productid);
							} else {
								getPurchases();// 获取已经支付成功但服务器还未存储的商品并发送至服务器
							}
						}

						@Override
						public void onSuccess(Purchase purchase) {
							LogUtil.LogI(TAG + "flexionPaypay succeed!");
							// No listener call happens here; the outcome is left to the
							// receipt-check response.
							checkPayReceipt(purchase);
						}

						@Override
						public void onPending(Purchase purchase) {
							// Pending purchases are only logged: no receipt check and no listener
							// call.
							LogUtil.LogI(TAG + "flexionPaypay onPending!");
						}

						@Override
						public void onUserCanceled() {
							LogUtil.LogI(TAG + "flexionPaypay cancelled!");
							// Cancellation reports code 10 and, unlike onError, starts no purchase
							// re-query.
							FennoLorSDK.runOnMainThread(new Runnable() {

								@Override
								public void run() {
									if (FennoLorSDK.mPayListener != null) {
										FennoLorSDK.mPayListener.onResponse(10,
												billId, orderId);
									}
								}
							});
						}
					});
		}

		LogUtil.LogI(TAG + "flexionPay end");

	}

	/**
	 * Wraps the single id in a one-element list, queries in-app purchases for it, and sends each
	 * returned purchase to checkPayReceipt; query failures are only logged.
	 */
	private void getPurchases(String productIds) {
		// 获取指定商品中已经支付成功的购买记录，并逐个发送至服务器验单
		OnQueryGetPurchasesFinishedCallback getPurchaseFinishedCallback = new OnQueryGetPurchasesFinishedCallback() {
			@Override
			public void onError(BillingError billingError) {
				LogUtil.LogE(TAG
						+ "zl_get_purchase  get purchase failed! errorMsg:"
						+ billingError.getDescription());
			}

			@Override
			public void onSuccess(ItemType itemType,
					Map<String, Purchase> purchaseMap) {
				LogUtil.LogE("zl_get_purchase  get purchase success!");
				for (Purchase purchase : purchaseMap.values()) {
					checkPayReceipt(purchase);
				}
			}
		};
		List<String> nos = new ArrayList<String>();
		nos.add(productIds);
		billingService.getPurchases(ItemType.IN_APP, nos,
				getPurchaseFinishedCallback);

	}

	/**
	 * Same query with an empty id list. A result with at least one purchase is stored in
	 * getPurchaseMaps and each purchase is sent to checkPayReceipt; a null or empty result is only
	 * logged.
	 */
	private void getPurchases() {
		// 获取已经支付成功的应用内商品购买记录，并逐个发送至服务器验单
		OnQueryGetPurchasesFinishedCallback getPurchaseFinishedCallback = new OnQueryGetPurchasesFinishedCallback() {
			@Override
			public void onError(BillingError billingError) {
				LogUtil.LogE(TAG
						+ "zl_get_purchase  get purchase failed! errorMsg:"
						+ billingError.getDescription());
			}

			@Override
			public void onSuccess(ItemType itemType,
					Map<String, Purchase> purchaseMap) {
				LogUtil.LogE("zl_get_purchase  get purchase success!");
				try {
					if (purchaseMap != null && purchaseMap.size() > 0) {
						getPurchaseMaps = purchaseMap;
						// The map's lock is held while every receipt is posted, so other code
						// synchronizing on this map waits until all are queued.
						synchronized (getPurchaseMaps) {
							for (Purchase purchase : getPurchaseMaps.values()) {
								checkPayReceipt(purchase);
							}
						}
					} else {
						LogUtil.LogE("zl_get_purchase  get purchase success!getPurchaseMaps error!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE("zl_get_purchase  getPurchases onSuccess! and checkPayReceipt error!");
				}
			}
		};
		List<String> nos = new ArrayList<String>();
		billingService.getPurchases(ItemType.IN_APP, nos,
				getPurchaseFinishedCallback);

	}

	/**
	 * Consumes by the purchase token; both outcomes are only logged, so the caller gets no signal
	 * whether consumption worked.
	 */
	public void consumeSuccessedPurchase(Purchase purchase) {
		OnConsumeFinishedCallback consumePurchaseCallback = new OnConsumeFinishedCallback() {

			@Override
			public void onError(BillingError billingError) {
				// 消耗商品出错
				LogUtil.LogE("zl_consume_purchase  consume purchase failed! errorMsg:"
						+ billingError.getDescription());
			}

			@Override
			public void onSuccess() {
				// 商品消耗成功
				LogUtil.LogI("zl_consume_purchase  consume purchase success!");
			}
		};

		billingService.consumePurchase(purchase.getToken(),
				consumePurchaseCallback);
	}

	/**
	 * Sends the purchase JSON and its signature for server checking. bill_id is the developer
	 * payload set at launch, and openid is FennoLorSDK.getUserId().
	 */
	public void checkPayReceipt(Purchase purchase) {
		final Purchase curPurchase = purchase;
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
				HttpConstant.getZlAppId(), "openid", FennoLorSDK.getUserId(),
				"sig", FennoLorSDK.getLocalSignature(), "token",
				FennoLorSDK.getAccessToken(), "bill_id",
				curPurchase.getDeveloperPayload(), "device_uuid",
				FennoLorSDK.getDeviceId(), "signed_data", purchase.toJson(),
				"signature", purchase.getSignature());

		LogUtil.LogE(TAG + "Flexion支付成功！ bill_id："
				+ curPurchase.getDeveloperPayload());

		final CheckFlexionPayReceiptResponse response = new CheckFlexionPayReceiptResponse(
				FennoLorSDK.getCurContext(), curPurchase);
		// The POST is queued on the main thread, with a CheckFlexionPayReceiptResponse bound to
		// the current SDK context and this purchase.
		FennoLorSDK.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
						+ "/account2/check_flexion_receipt_with_openid",
						paramTable, response);
				LogUtil.LogE(TAG + "Flexion发起验单！");

			}
		});
	}

	/**
	 * A null listener or null params shows a parameter error and returns. productNos is split on
	 * commas, so "a,b" becomes [a, b], and a missing or empty value gives an empty list. The type
	 * value "0" queries in-app items and "1" queries subscriptions, each only if that kind was
	 * reported supported. Otherwise a toast is shown and the listener is never called.
	 */
	public void getItemDetails(final Activity mActivity,
			HashMap<String, String> params,
			final ZLCallbackListener zlCallbackListener) {
		if (zlCallbackListener == null || params == null) {
			FennoLorSDK.showDailogError(
					mActivity,
					FennoLorSDK
							.getResourceString("parameter_error"),
					"", null);
			LogUtil.LogE(TAG + " getItemDetails params error!");
			return;
		}
		final ZLCallbackListener callbackListener = zlCallbackListener;
		String nos = params.get("productNos");
		List<String> productNos = new ArrayList<String>();
		if (nos != null && !nos.equals("")) {
			String[] split = nos.split(",");
			for (String string : split) {
				productNos.add(string);
			}
		}

		// 设定获取商品信息的监听器

		OnQueryItemDetailsFinishedCallback getItemDetailsCallback = new OnQueryItemDetailsFinishedCallback() {
			@Override
			public void onError(BillingError billingError) {
				// 获取应用内商品信息出错
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("status", "1");
				params.put("msg", billingError.getDescription());
				// Errors reach the listener as code -1 with the map's HashMap.toString text, whose
				// key order is not fixed.
				callbackListener.onResponse(-1, params.toString());
			}

			@Override
			public void onSuccess(ItemType itemType,
					Map<String, Item> itemMap) {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("status", "0");
				// Any item type other than IN_APP is reported as "1".
				params.put("type", itemType == ItemType.IN_APP ? "0" : "1");
				StringBuffer buffer = new StringBuffer();
				buffer.append("{");
				// A null or empty item map leaves the items value as just "{}".
				if (itemMap != null && itemMap.size() != 0) {
					buffer.append("\"items\":[");
					int i = 0;
					for (Item item : itemMap.values()) {
						buffer.append("{");
						buffer.append("\"id\":\"" + item.getId()
								+ "\",\"title\":\"" + item.getTitle()
								+ "\",\"description\":\""
								+ item.getDescription() + "\",\"price\":\""
								+ item.getPrice() + "\",\"priceCurrencyCode\":\""
								+ item.getPriceCurrencyCode()
								+ "\",\"priceAmountMicros\":\""
								+ item.getPriceAmountMicros() + "\",\"type\":\""
								+ item.getType() + "\"");
						buffer.append("}");
						// The counter puts a comma after every item except the last: with three
						// items, commas follow items 0 and 1 only.
						if (i != itemMap.size() - 1) {
							buffer.append(",");
						}
						i++;
					}
					buffer.append("]");
				}
				buffer.append("}");
				params.put("items", buffer.toString());
				// The listener gets code 0 and the whole map as HashMap.toString text, so the
				// items JSON sits inside a string such as {status=0, type=0,
				// items={"items":[...]}}, with key order not fixed.
				callbackListener.onResponse(0,
						params.toString());
			}
		};

		// 按类型获取指定商品的信息

		if (params.get("type").equals("0") && flexionIsSupportInApp) {
			billingService.getItemDetails(ItemType.IN_APP, productNos,
					getItemDetailsCallback);
		} else if (params.get("type").equals("1") && flexionIsSupportSub) {
			billingService.getItemDetails(ItemType.SUBSCRIPTION, productNos,
					getItemDetailsCallback);
		} else {
			FennoLorSDK.showShortToast("The operation is not supported");
		}
	}

	/**
	 * 获取保存在本地的计费成功的Item的id的集合
	 */
	public Set<String> getPurchaseItemSet(
			HashMap<String, String> saveOrderMap) {
		// Collects the map's values, not its keys, so equal values collapse: {o1=x, o2=x} gives
		// {x}; a null or empty map gives an empty set.
		Set<String> purchaseItems = new HashSet<String>();
		if (saveOrderMap != null && saveOrderMap.size() > 0) {
			purchaseItems.addAll(saveOrderMap.values());
		}
		return purchaseItems;
	}

}
