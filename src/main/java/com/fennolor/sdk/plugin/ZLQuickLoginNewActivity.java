/*
 * Runs the quick-login screen for a saved account. On creation it picks the first saved account
 * whose type is common or bound email, shows its icon and name, and builds a dropdown of saved
 * accounts. The login button checks the network, then the signature, then posts the saved token
 * with device details to login_with_token; with no saved token it opens the full login screen
 * instead. Deleting a row from the dropdown asks for confirmation, removes the account and
 * rebuilds the list. The curType selection is shared by setCurAccountInfo, the login click and the
 * delete handler, and list_data is shared with the adapter.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ZLQuickLoginNewActivity extends Activity {
	protected ImageView img_logintype;
	protected ImageView img_arrow;
	protected TextView selecterText;
	protected String username;
	private static final String TAG = ZLQuickLoginNewActivity.class
			.getSimpleName();
	static private int totalLenght = 290;
	/**
	 * Account currently shown and used for login. It stays null until onCreate or a dropdown pick
	 * sets it through setCurAccountInfo.
	 */
	private AccountKey curType = null;
	private ListView listView = null;
	private SimpleAdapter simpleAdapter = null;
	/**
	 * Rows that back simpleAdapter, one map per listed account keyed by the four tag constants; it
	 * is cleared and refilled in place so the adapter keeps the same list object.
	 */
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	private static final String LogoTag = "'ivLogo";
	private static final String NameTag = "applicationName";
	private static final String CloseTag = "'close";
	/**
	 * Not bound to any view by the adapter; it carries the AccountKey so click and delete handlers
	 * can recover the account behind a row.
	 */
	private static final String AccountKeyTag = "'accountKey";
	/**
	 * Static, so a token and open id taken from a guest_bind launch stay visible to later
	 * instances until another guest_bind launch overwrites them.
	 */
	private static String curToken = "";
	private static String curOpenId = "";
	/**
	 * Created only by initPopuWindow; it stays null until then, which is why onDestroy checks it
	 * before dismissing.
	 */
	private PopupWindow selectPopupWindow = null;
	/**
	 * Taken from the "netertype" extra and may be null; only "first_login" and "guest_bind" change
	 * behaviour, and the same key passes it on to the login screens.
	 */
	private String enterType = "";
	/**
	 * Layouts whose clickability setThridLoginStatue switches off when its timer starts and back
	 * on when it stops.
	 */
	private List<RelativeLayout> thridLoginList = new ArrayList<RelativeLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = FennoLorSDK.getResourceId("sdk_activity_quick_login_new"
				+ FennoLorSDK.getLayoutPostfix(), "layout");

		// A non-positive id means the layout resource was not found, so the activity finishes
		// without setting a view.
		if (layoutId <= 0) {
			finish();
		} else {
			super.setContentView(layoutId);
			// 把此activity加入缓存，界面退出时用
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);
			Button autoLoginButton = (Button) findViewById(FennoLorSDK
					.getResourceId("button_common_login"));

			final Button button_otherlogin = (Button) findViewById(FennoLorSDK
					.getResourceId("button_otherlogin"));

			enterType = getIntent().getStringExtra("netertype");
			selecterText = (TextView) findViewById(FennoLorSDK.getResourceId(
					"txt_selecter"));

			Button button_return = (Button) findViewById(FennoLorSDK
					.getResourceId("button_return"));
			// A null or empty entry type leaves the return button at its layout default and reads
			// no token extras.
			if (enterType != null && !enterType.isEmpty()) {
				if (enterType.equals("first_login")) {
					button_return.setVisibility(View.VISIBLE);
				} else if (enterType.equals("guest_bind")) {
					// 首次登录绑定,让返回按钮不可见
					button_return.setVisibility(View.INVISIBLE);
					curToken = getIntent().getStringExtra("token");
					curOpenId = getIntent().getStringExtra("openid");
				}
			}

			// The return button only acts for a first_login entry, going back to the first-login
			// screen; for any other entry type the tap does nothing.
			button_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if (!FennoLorSDK.checkCurContext())
						return;
					if (enterType != null && !enterType.isEmpty()
							&& enterType.equals("first_login")) {
						Intent intent = new Intent();
						intent.setClass(ZLQuickLoginNewActivity.this,
								ZLFirstLoginNewActivity.class);
						ZLQuickLoginNewActivity.this.startActivity(intent);
						FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
					}
				}
			});

			Button button_close = (Button) findViewById(FennoLorSDK
					.getResourceId("button_close"));
			button_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					if (!FennoLorSDK.checkCurContext())
						return;

					// Clears the cached SDK activities before deciding on navigation; for
					// first_login the first-login screen is then started fresh.
					FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
					FennoLorSDK.clearActivitys();

					if (enterType != null && !enterType.isEmpty()
							&& enterType.equals("first_login")) {
						Intent intent = new Intent();
						intent.setClass(ZLQuickLoginNewActivity.this,
								ZLFirstLoginNewActivity.class);
						ZLQuickLoginNewActivity.this.startActivity(intent);
						FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
					}

				}
			});
			// Takes the first account in list order whose type is common or bound email; if none
			// matches, nothing is shown and initPopuWindow is never called, so the dropdown
			// listeners are never attached.
			if (curType == null) {
				for (AccountKey accountKey : FennoLorSDK.mAccountInfo
						.getAccountList()) {
					if (AccountType.isCommonUser(accountKey.getAccountType())
							|| AccountType.isBindEmail(accountKey
									.getAccountType())) {
						curType = accountKey;
						setCurAccountInfo(curType);
						initPopuWindow(curType);
						break;
					}
				}
			}
			button_otherlogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("netertype", enterType);
					intent.setClass(ZLQuickLoginNewActivity.this,
							ZLLoginNewActivity.class);
					ZLQuickLoginNewActivity.this.startActivity(intent);
					FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
				}
			});

			// Login runs in this order: network check, signature check, loading dialog, token
			// lookup, then the asynchronous post whose result goes to LoginWithTokenResponse.
			autoLoginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!DeviceUtil
							.isNetworkAvailable(ZLQuickLoginNewActivity.this)) {
						LogUtil.LogE(" register isNetworkAvailable error !");
						FennoLorSDK.showShortToast(FennoLorSDK
								.getResourceString("info_msg_has_no_network"));
						return;
					}
					FennoLorSDK
							.checkSignature(new ZLGetHttpInfoCallbackListener() {
								@Override
								public void onResponse() {
									FennoLorSDK.showDailogLoading(
											ZLQuickLoginNewActivity.this,
											FennoLorSDK
													.getResourceMsg("info_msg_signing_in"));
									// Arguments come in key, value pairs, so this table holds
									// memory, network_access and an empty idfa before being
									// serialised to JSON.
									Hashtable<String, String> extend_infoTable = StringUtil
											.ofTable(
													"memory",
													DeviceUtil
															.getSystemMemory(FennoLorSDK.mContext),
													"network_access",
													DeviceUtil
															.getNetworkAccess(FennoLorSDK.mContext),
													"idfa", "");
									String extend_infoStr = JSONUtil
											.toJsonString(extend_infoTable);
									String userToken = FennoLorSDK.mAccountInfo
											.getSaveToken(curType);
									// No saved token for the current account means token login is
									// impossible, so the full login screen opens with the same
									// entry type and an out-of-date toast is shown.
									if (userToken == null
											|| userToken.equals("")) {
										if (!FennoLorSDK.checkCurContext())
											return;

										Intent intent = new Intent(
												ZLQuickLoginNewActivity.this,
												ZLLoginNewActivity.class);
										intent.putExtra("netertype",
												enterType);
										ZLQuickLoginNewActivity.this
												.startActivity(intent);
										FennoLorSDK
												.finishActivity(ZLQuickLoginNewActivity.this);

										FennoLorSDK
												.showShortToast(FennoLorSDK
														.getResourceString("info_msg_token_outofdate"));
										return;
									}
									final String userid = curType.getUserId();
									// The open id sent is the account's user id and the token is
									// the saved one; a null JSON string for info becomes "" so the
									// table gets a value.
									final Hashtable<String, String> paramTable = StringUtil
											.ofTable("appid",
													HttpConstant.getZlAppId(),
													"sig",
													FennoLorSDK.getLocalSignature(),
													"openid", userid,
													"token", userToken,
													"dev_id",
													FennoLorSDK.getDeviceId(),
													"dev_type",
													DeviceUtil
															.getDeviceType(ZLQuickLoginNewActivity.this),
													"dev_model",
													DeviceUtil.getDeviceModel(),
													"dev_sys",
													DeviceUtil
															.getAndroidSysVersion(),
													"dev_carrier",
													DeviceUtil
															.getDeviceCarrier(FennoLorSDK.mContext),
													"info",
													extend_infoStr == null ? ""
															: extend_infoStr);
									final LoginWithTokenResponse response = new LoginWithTokenResponse(
											ZLQuickLoginNewActivity.this);
									// The post is scheduled on the UI thread, since this code runs
									// inside the signature-check callback.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											HttpUtil.httpPostAsync(
													HttpConstant
															.getZlSvrUrl()
															+ "/account2/login_with_token",
													paramTable, response);
										}
									});
								}
							});
				}
			});

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back mirrors the close button: it finishes this screen, clears cached activities and,
		// for first_login, reopens the first-login screen. It then returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.class);
			FennoLorSDK.clearActivitys();

			if (enterType != null && !enterType.isEmpty()
					&& enterType.equals("first_login")) {
				Intent intent = new Intent();
				intent.setClass(ZLQuickLoginNewActivity.this,
						ZLFirstLoginNewActivity.class);
				ZLQuickLoginNewActivity.this.startActivity(intent);
				FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	/**
	 * 设置当前账号的显示view
	 * 
	 * @param curType
	 */
	private void setCurAccountInfo(AccountKey curType) {

		// A null argument is ignored and the previous selection stays.
		if (curType != null) {
			this.curType = curType;
			int showtype = FennoLorSDK.mAccountInfo.getShowType(curType);
			String showicon = "";
			// A non-zero show type picks the selected icon for that show type; zero falls back to
			// the selected icon of the account type.
			if (showtype != 0) { // 非普通账号 servertype == showtype
				showicon = AccountType.getShowTypeIconSelect(showtype);
			} else
				showicon = AccountType.getUserTypeIconSelect(curType
						.getAccountType());

			ImageView icon = (ImageView) findViewById(FennoLorSDK.getResourceId(
					"img_logintype"));
			icon.setImageResource(FennoLorSDK.getResourceId(showicon, "drawable"));

			TextView spinner = (TextView) findViewById(FennoLorSDK.getResourceId(
					"txt_selecter"));
			username = FennoLorSDK.mAccountInfo.getNickname(curType);
			String showname = FennoLorSDK.mAccountInfo.getShowName(curType);
			// Both branches show the show name, but the guest branch concatenates it with an empty
			// string, so a null name appears as the text null rather than blank.
			if (AccountType.isGuestUser(curType.getAccountType())) {
				spinner.setText("" + showname); // 匿名账号
			} else
				spinner.setText(showname);
		}

	}

	/**
	 * Builds the account dropdown. Tapping the container, the type icon, the account text or the
	 * combo checkbox sizes the popup to the container's current width and drops it below the
	 * container.
	 */
	private void initPopuWindow(AccountKey curType) {
		LayoutInflater inflater = getLayoutInflater();
		View listWindow = inflater.inflate(
				FennoLorSDK.getResourceId("sdk_options", "layout"), null);
		ImageView spinner = (ImageView) findViewById(FennoLorSDK.getResourceId(
				"img_logintype"));

		final RelativeLayout par = (RelativeLayout) findViewById(FennoLorSDK
				.getResourceId("popupview"));
		par.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) { // 把下拉支框的宽度设为刚开始加载的布局的宽度
						selectPopupWindow.setWidth(par.getWidth());
						selectPopupWindow.showAsDropDown(par, 0, 0);
					}
				});

		listView = (ListView) listWindow.findViewById(FennoLorSDK.getResourceId(
				"accountList"));
		// Clearing before filling keeps repeated calls from duplicating rows.
		list_data.clear();
		initDataList(list_data);
		int itemResId = FennoLorSDK.getResourceId("sdk_item", "layout");
		int itemLogoId = FennoLorSDK.getResourceId("imageview");
		int itemViewId = FennoLorSDK.getResourceId("textview");
		int itemDeleId = FennoLorSDK.getResourceId("imagedel");
		// Maps logo, name and close tags to the item layout's image, text and delete views in that
		// order.
		simpleAdapter = new SimpleAdapter(this, list_data, itemResId,
				new String[] { LogoTag, NameTag, CloseTag }, new int[] {
						itemLogoId, itemViewId, itemDeleId });

		getLayoutInflater().inflate(itemResId, null);

		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast works because initDataList stores every row as a HashMap.
				HashMap<Object, Object> item = (HashMap<Object, Object>) listView
						.getItemAtPosition(position);
				AccountKey selectType = (AccountKey) item.get(AccountKeyTag);
				setCurAccountInfo(selectType);
				selectPopupWindow.dismiss();
			}
		});

		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的宽度
		// 参数3：height 指定PopupWindow的高度
		selectPopupWindow = new PopupWindow(listWindow, 0,
				LayoutParams.WRAP_CONTENT, true);
		// An outside-touchable popup with a background drawable closes when the user taps outside
		// it.
		selectPopupWindow.setOutsideTouchable(true);
		BitmapDrawable dw = new BitmapDrawable();
		selectPopupWindow.setBackgroundDrawable(dw);

		spinner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) { // 把下拉支框的宽度设为刚开始加载的布局的宽度
						selectPopupWindow.setWidth(par.getWidth());
						selectPopupWindow.showAsDropDown(par, 0, 0);
					}
				});
		TextView txt_curaccount = (TextView) findViewById(FennoLorSDK
				.getResourceId("txt_selecter"));
		txt_curaccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPopupWindow.setWidth(par.getWidth());
				selectPopupWindow.showAsDropDown(par, 0, 0);
			}
		});

		final CheckBox comboBtn = (CheckBox) findViewById(FennoLorSDK
				.getResourceId("button_selecter"));
		comboBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectPopupWindow.setWidth(par.getWidth());
				selectPopupWindow.showAsDropDown(par, 0, 0);
			}
		});
		// Unchecking the combo box on dismiss keeps its arrow state matched to the popup, however
		// the popup was closed.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				comboBtn.setChecked(false); // 当popwindow消失的时候把图片回复默认
			}
		});
	}

	/**
	 * Delete handler for a row's close icon. getPositionForView maps the clicked view back to its
	 * row, whose stored AccountKey is named in a confirmation dialog.
	 */
	public void close_cache(View view) {
		SDKAlertDialog.Builder builder = new SDKAlertDialog.Builder(
				ZLQuickLoginNewActivity.this, FennoLorSDK.getResourceId(
						"sdk_alert_dialog" + FennoLorSDK.getLayoutPostfix(),
						"layout"));

		HashMap<Object, Object> item = (HashMap<Object, Object>) simpleAdapter
				.getItem(listView.getPositionForView(view));
		final AccountKey removeType = (AccountKey) item.get(AccountKeyTag);
		builder.setAlertMessage(FennoLorSDK
				.getResourceString("plugin_tip_delete_left")
				+ " "
				+ FennoLorSDK.mAccountInfo.getShowName(removeType)
				+ " "
				+ FennoLorSDK.getResourceString("plugin_tip_delete_right"));
		builder.setPositiveButton(FennoLorSDK
				.getResourceString("plugin_tip_sure"),
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						int showtype = FennoLorSDK.mAccountInfo
								.getShowType(removeType);

						// Show types above 4 trigger a logout from the matching third-party
						// platform before the account is removed.
						if (showtype > 4) {
							LogUtil.LogE(TAG + "will logout!");
							int platFormType = ThirdSDKUtils
									.getPlatformTypeWithUserType(showtype);
							// 此次登录，如果属于第三方登录，调用此方法
							ThirdSDKUtils.thirdLogOut(
									ZLQuickLoginNewActivity.this, platFormType);
						}

						// After removal the rows are rebuilt from the account list and the adapter
						// is told to redraw.
						FennoLorSDK.mAccountInfo.removeAccountType(removeType);
						list_data.clear();
						initDataList(list_data);
						simpleAdapter.notifyDataSetChanged();
						// 删除账号，然后切换其他账号显示
						FennoLorSDK.mAccountInfo.getAccountList();
						// If rows remain and the removed account was the shown one, the first
						// common or bound-email account takes its place. Rows are filtered by show
						// type while this search uses account type, so the two can differ.
						if (list_data != null && !list_data.isEmpty()) {
							if (removeType.equals(curType)) {
								for (AccountKey accountKey : FennoLorSDK.mAccountInfo
										.getAccountList()) {
									if (AccountType
											.isCommonUser(accountKey
													.getAccountType())
											|| AccountType
													.isBindEmail(accountKey
															.getAccountType())) {
										setCurAccountInfo(accountKey);
										return;
									}
								}
							}
						} else {
							selectPopupWindow.dismiss();
							if (!FennoLorSDK.checkCurContext())
								return;

							if (enterType != null && !enterType.isEmpty()) {
								Intent intent = new Intent();
								intent.putExtra("netertype", enterType);
								if (enterType.equals("first_login")) {
									intent.setClass(
											ZLQuickLoginNewActivity.this,
											ZLFirstLoginNewActivity.class);
									ZLQuickLoginNewActivity.this
											.startActivity(intent);
									FennoLorSDK
											.finishActivity(ZLQuickLoginNewActivity.this);
								} else {
									intent.setClass(
											ZLQuickLoginNewActivity.this,
											ZLLoginNewActivity.class);
									ZLQuickLoginNewActivity.this
											.startActivity(intent);
									FennoLorSDK
											.finishActivity(ZLQuickLoginNewActivity.this);
								}
							}

						}

					}
				});
		builder.setNegativeButton(FennoLorSDK
				.getResourceString("plugin_tip_cancel"),
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						LogUtil.LogE(TAG + "click cancel btn!");
						return;
					}
				});
		SDKAlertDialog alertDialog = builder.create();
		// 点击对话框外部区域，对话框不消失；对keyback正常响应
		alertDialog.setCanceledOnTouchOutside(false);
		// Cancel, for example by the back key, only logs; the account list stays unchanged.
		alertDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LogUtil.LogE(TAG + "click onCancel btn!");
					}
				});
		alertDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FennoLorSDK.dismiss();
		// Dismisses the popup along with the activity so its window does not outlive the screen.
		if (selectPopupWindow != null) {
			selectPopupWindow.dismiss();
		}
	}

	/**
	 * Appends one row per account whose show type is the common or email show type and skips the
	 * rest. For example, three saved accounts where one has a third-party show type give two rows.
	 * A null or empty account list adds nothing.
	 */
	private void initDataList(List<Map<String, Object>> list) {
		List<AccountKey> accountList = FennoLorSDK.mAccountInfo.getAccountList();
		if (accountList != null && !accountList.isEmpty()) {
			for (AccountKey accountKey : accountList) {
				Map<String, Object> map = new HashMap<String, Object>();
				int showtype = FennoLorSDK.mAccountInfo.getShowType(accountKey);
				String showicon = "";
				// 只显示显示类型为1和3的账号
				if (showtype == AccountType.common_showtype || showtype == AccountType.email_showtype) {

					// A show type of 0 uses the account type's icon; any other allowed show type
					// uses its own show-type icon.
					if (showtype == 0) { // 普通账号个别特殊，单独处理 servertype ==
											// showtype
						showicon = AccountType.getUserTypeIcon(accountKey
								.getAccountType());
					} else {
						showicon = AccountType.getShowTypeIcon(showtype);
					}
				} else {
					continue;
				}

				map.put(LogoTag,
						FennoLorSDK.getResourceId(showicon, "drawable"));
				if (AccountType.isGuestUser(accountKey.getAccountType())) {
					map.put(NameTag,
							""
									+ FennoLorSDK.mAccountInfo
											.getShowName(accountKey)); // 匿名账号
				} else {
					map.put(NameTag,
							FennoLorSDK.mAccountInfo.getShowName(accountKey));
				}
				// Every row gets the same close icon, which is the view close_cache is reached
				// from.
				map.put(CloseTag, FennoLorSDK.getResourceId(
						"sdk_img_icon_close", "drawable"));
				map.put(AccountKeyTag, accountKey);
				list.add(map);

			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that isOutOfBounds reports is consumed here, so it never reaches the
		// default activity handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& FennoLorSDK.isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to ZLThirdParty so third-party login flows started from this screen
		// receive their callbacks.
		ZLThirdParty.getInstance().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZLThirdParty.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the loading dialog shown during login so it does not remain over another screen.
		FennoLorSDK.closeDailog();

	}

	private void setThridLoginStatue() {
		if (thridLoginList != null) {
			// While the timer runs, the third-party login layouts cannot be clicked; onStartTimer
			// disables them and onStopTimer enables them again.
			TimerUtil.startTimer(1, 3, new ZLTimeCallbackListener() {
				public void onPerTimeChange() {
				}

				@Override
				public void onStopTimer() {
					for (RelativeLayout layout : thridLoginList) {
						layout.setClickable(true);
					}
				}

				@Override
				public void onStartTimer() {
					for (RelativeLayout layout : thridLoginList) {
						layout.setClickable(false);
					}
				}

			});
		}
	}

}
