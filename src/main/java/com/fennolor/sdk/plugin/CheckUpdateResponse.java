/*
 * Decides, from an update-check reply, whether to offer a newer package. For retcode 10068 with a
 * valid version, downloadurl, packagemd5 and sign, and a version above the current one, it checks
 * an RSA signature over those fields. If the signature is valid, a dialog either opens the
 * download or exits the process. Retcode "0", a missing retcode, failed checks, exceptions and
 * network errors call onResponse(0, ""). Other non-zero retcodes call nothing.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.Base64;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckUpdateResponse implements HttpResponseListener{
	/**
	 * These fields are static, so each new instance overwrites them for all instances; the dialog
	 * callback reads mContext at click time.
	 */
	private static ZLCallbackListener zlCallbackListener;
	private static Activity mContext;
	private static int curVersion;

	public CheckUpdateResponse(Activity context,int version,ZLCallbackListener listener){
		
		mContext = context;
		curVersion = version;
		zlCallbackListener = listener;
	}
	
	@Override
	public void onResponse(String info) {
		
		LogUtil.LogD("CheckUpdateResponse=" + info);
		Map<String, String> resultMap = JSONUtil.getStringMap(info);
	
		String retcode = resultMap.get("retcode");
		if(retcode != null && !"".equals(retcode)){
			if(!retcode.equals("0")){
		
				if(resultMap.get("retcode") != null){
					// 服务器返回有新版本
					if("10068".equals(retcode)){
						try{
							String version = resultMap.get("version").toString();
							
							if(version != null && !version.isEmpty()){
								// A non-numeric version throws NumberFormatException, as does a
								// missing field on the toString calls. Both land in the catch
								// below, which reports 0 and shows parameter_error.
								int newVersion= Integer.valueOf(resultMap.get("version"));
								String newVersionstr = resultMap.get("version").toString();
								final String downloadurl = resultMap.get("downloadurl").toString();
								String packagemd5 = resultMap.get("packagemd5").toString();
								String sign = resultMap.get("sign").toString();
		
								if(newVersion >= 0 && downloadurl != null&&!"".equals(downloadurl)
										&&packagemd5 != null&& !"".equals(packagemd5) 
										&& sign != null&&!"".equals(sign)){
								
									// A curVersion of 0 or less never offers an update. For
									// example, curVersion 3 with newVersion 5 proceeds, while
									// newVersion 3 goes to the no-update branch.
									if(curVersion > 0 && newVersion > curVersion){
										
										Map<String, String> params_map = new HashMap<String, String>();
										params_map.put("version", newVersionstr);
										params_map.put("downloadurl", downloadurl);
										params_map.put("packagemd5", packagemd5);
		
										// 对参数进行排序
										List<String> keys = new ArrayList<String>(params_map.keySet());
										// The sorted keys are downloadurl, packagemd5, version.
										// The signed string is their values joined with no
										// separator, so U, M and 5 give "UM5".
										Collections.sort(keys);
		
										
										// 根据排序结果对参数进行拼接
										StringBuilder signstr = new StringBuilder("");
										for (String key : keys) {
											signstr.append(params_map.get(key));
										}
										// 进行签名校验
										boolean isValid = RSAUtil.verify(signstr.toString().getBytes(),
												HttpConstant.getAppKey(), Base64.decode(sign));
										if(isValid){
											
											//提示用户是否要去下载
											FennoLorSDK.showDailogWithType(
													FennoLorSDK.mContext,
													FennoLorSDK.getResourceString("info_check_update_tip"), 
													new ZLCallbackListener() {
														
														@Override
														public void onResponse(int resultCode,String info) {
															// Result 1 opens downloadurl with a VIEW intent, and
															// 0 ends the whole process. Any other code does
															// nothing.
															if (1 == resultCode) {
																Intent i = new Intent("android.intent.action.VIEW",Uri.parse(downloadurl));
																mContext.startActivity(i);
									        					}
						        					    	else if(resultCode == 0){
						        					    		System.exit(0);
						        					    	}
														}
													});
										}else{
											
											//签名验证未通过
											zlCallbackListener.onResponse(0, "");
										}
									
									}else{
										//无需更新
										zlCallbackListener.onResponse(0, "");
									}
								
								}else{
									//Json中某一个为空和整体结构有问题
									zlCallbackListener.onResponse(0, "");
								}
							}else{
								zlCallbackListener.onResponse(0, "");
							}
						}catch (Exception e) {
							e.printStackTrace();
							zlCallbackListener.onResponse(0, "");
							FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"),"", null);
						}
						
					}
				}
			}else{
				zlCallbackListener.onResponse(0, "");
			}
		}else{
			zlCallbackListener.onResponse(0, "");
		
		}
	}

	/**
	 * Network failures only report 0 to the listener, without a dialog.
	 */
	@Override
	public void onError(String  resInfo) {
		//网络列出错误，不显示信息
		zlCallbackListener.onResponse(0, "");
	}
}
