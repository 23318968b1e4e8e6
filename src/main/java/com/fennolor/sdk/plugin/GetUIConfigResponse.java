/*
 * Handles the UI configuration reply. On retcode "0" it parses "thirdplats" as a JSON array of
 * platform names. It then adds each entry from getSdkCheckHidePlatformList that is not already
 * present and stores the merged list as ZLUIConfig's hidden-platform list. Error codes are shown
 * unless checkErrorType handles them; network errors only close the dialog and log.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class GetUIConfigResponse implements HttpResponseListener {
	private static final String TAG = "GetUIConfigResponse ";
	protected Activity mContext;

	public GetUIConfigResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String value) {
		LogUtil.LogD("GetSignResponse=" + value);
		Map<String, String> retMap = JSONUtil.getStringMap(value);
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("retcode");
		if (retcode == null || "".equals(retcode)) {
		}else {
			if (!retcode.equals("0")) {
				if(!FennoLorSDK.checkErrorType(retcode)){
					String strErr = "";
					if(retMap.containsKey("errormsg")){
						strErr = retMap.get("errormsg").toString();
					}
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, strErr), "", null);
					LogUtil.LogD(TAG +"error: " + retcode);
				}
			} else {
				try {
					String hiddenPlatforms = retMap.get("thirdplats").toString();
					ArrayList<String> hiddenPlatformsList = new ArrayList<String>();
					// An empty value sets an empty list here, but execution continues to the merge
					// below, which replaces it. For example, thirdplats "" with SDK list [a]
					// stores [a].
					if(hiddenPlatforms==null || hiddenPlatforms.isEmpty()){
						ZLUIConfig.getInstance().setHidePlatformList(new ArrayList<String>());
					}else {
						// Example: a server list of x and y merged with an SDK list of y and z
						// stores x, y, z; server order comes first, and contains skips duplicates.
						JSONArray arrayPlatforms = new JSONArray(hiddenPlatforms);
						for (int i = 0; i < arrayPlatforms.length(); i++) {
							hiddenPlatformsList.add(arrayPlatforms.getString(i));
						}
					}
					ArrayList<String> list = ZLUIConfig.getInstance().getSdkCheckHidePlatformList();
					for(String item:list){
						if(!hiddenPlatformsList.contains(item)){
							hiddenPlatformsList.add(item);
						}
					}
					ZLUIConfig.getInstance().setHidePlatformList(hiddenPlatformsList);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void onError(String value) {
		// Network errors only close the dialog and log; the hidden-platform list is not touched.
		FennoLorSDK.closeDailog();
		LogUtil.LogD(TAG +"onError:" + value);
	}
}
