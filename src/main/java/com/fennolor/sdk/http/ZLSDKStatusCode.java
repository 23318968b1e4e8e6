package com.fennolor.sdk.http;

/**
 * Integer result codes; for example, PAY_SUCCESS is passed to the pay listener. Outcome codes are
 * non-negative, and internal errors are negative.
 */
public class ZLSDKStatusCode {

	//登陆相关
	public static final int LOGIN_SUCCESS = 0;      //登录成功
	public static final int LOGIN_FAIL = 1;        	//登录失败
	public static final int BIND_SUCCESS = 2;       //绑定成功
	public static final int BIND_FAIL = 3;          //绑定失败
	public static final int SWITHCH_SUCCESS = 4;    //切换成功
	public static final int SWITHCH_FAIL = 5;       //切换失败
	public static final int LOGOUT_SUCCESS = 6;     //登出成功
	public static final int LOGOUT_FAIL = 7;        //登出失败
	
	//支付相关
	public static final int PAY_SUCCESS = 8;        //支付成功
	public static final int PAY_FAIL = 9;           //支付失败
	public static final int PAY_CANCEL = 10;        //支付取消
	/**
	 * The values are not in declaration order (13 here, 11 below; -12 before -11), and each must
	 * stay distinct across every group. Check the whole class before adding one.
	 */
	public static final int REFRESH_ACCOUNTINFO = 13;//玩家信息更新
	
	//注册相关
	public static final int REGISTER_SUCCESS = 11;  //注册成功

	//连接相关
	public static final int CONNECT_ERROR = -9999;  //连接失败
	public static final int CONNECT_SUCCESS = 10000;//连接成功
	//服务端错误码相关
	public static final int SERVER_CALLBACK_ERROR = -10000;//sdk内部返回给服务器错误码
	
	//内部错误码
	public static final int PARAM_ERROR = -1;       //参数有误
	public static final int HTTP_ERROR = -2;        //网络请求失败
	public static final int NETWORK_UNUSE = -3;     //网络不可用
	public static final int PRODUCTINFO_ERROR = -4; //该商品ID不存在
	public static final int USER_ID = -5;           //试图重复统计同一个ID
	public static final int PAYRESULT_FAIL = -6;    //支付结果校验失败
	public static final int USER_CANCEL = -7;       //取消登录
	public static final int JSON_ERROR = -8;        //json解析错误
	public static final int ENCODE_ERROR = -9;      //加密错误
	public static final int CONTEXT_ERROR = -100;   //SDKContext为空
	public static final int SDK_CREATEORDER_ERROR = -10;//CP创建订单失败
	public static final int CASH_ERROR = -12;       //体现失败
	public static final int NOT_LOGIN_ERROR = -11;  //没有登录
	
	/**
	 * These sit next to SERVER_CALLBACK_ERROR (-10000) in the same -10000 range.
	 */
	public static final int HTTP_DNS_ERROR = -10001;  //HttpDns服务域名解析错误
	public static final int INIT_PARAMS_ERROR = -10002;  //参数有误
}
