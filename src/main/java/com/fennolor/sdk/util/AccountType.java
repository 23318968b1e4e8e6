/*
 * Maps account data to icon name strings and platform labels. Account types are bit flags that can
 * be combined in one int and are tested by the isXxx methods with a mask. Show types are plain
 * codes from 1 to 9, compared one at a time. getUserTypeIcon and getUserTypeIconSelect pick the
 * normal or selected icon for a flag combination, getShowTypeIcon and getShowTypeIconSelect do the
 * same for a show type, and getShowTypePlatFormStr maps a show type to a platform label. Every
 * member is static and keeps no state; the only side effect is debug logging.
 */
package com.fennolor.sdk.util;

public class AccountType {

	public static String TAG = "AccountType ";
	
	//用户账号类型图标
	public static final String guestIcon = "sdk_img_icon_yk" ;
	public static final String guestIconSelect = "sdk_img_icon_yk_select" ;
	public static final String emailIcon = "sdk_img_icon_email" ;
	public static final String emailIconSelect = "sdk_img_icon_email_select" ;
	public static final String phoneIcon = "sdk_img_zhuce_icon_ip" ;
	public static final String phoneIconSelect = "sdk_img_zhuce_icon_ip_select" ;
	public static final String userIcon = "sdk_img_user" ;
	public static final String userIconSelect = "sdk_img_user_select" ;
	public static final String wechatIcon = "sdk_img_icon_wechat" ;
	public static final String wechatIconSelect = "sdk_img_icon_wechat_select" ;
	public static final String facebookIcon = "sdk_img_icon_facebook" ;
	public static final String facebookIconSelect = "sdk_img_icon_facebook_select" ;
	public static final String googleIcon = "sdk_img_icon_google" ;
	public static final String googleIconSelect = "sdk_img_icon_google_select" ;
	public static final String vkIcon = "sdk_img_icon_vk" ;
	public static final String vkIconSelect = "sdk_img_icon_vk_select" ;
	public static final String closeIcon = "sdk_img_icon_close" ;
	public static final String guestDesc = "";
	
	//用户账号类型
	public static final int commonType = 0x0; 	// 普通账号
	public static final int guestType = 0x1;	//游客
	public static final int bindCellphoneType = 0x2;	//手机注册
	public static final int bindEmailType = 0x4; //邮箱注册
	public static final int thirdaccountType = 0x10; //第三方
	public static final int realnameType = 0x20; //实名制玩家
	public static final int minorAccountType = 0x40; //未成年帐号平台用
	public static final int forbidenType = 0x8; //禁止用户

	//账号展示类型
	public static final int common_showtype = 1;
	public static final int cellphone_showtype = 2;
	public static final int email_showtype = 3;
	public static final int guest_showtype = 4;
	public static final int wechat_showtype = 5;
	public static final int facebook_showtype = 6;
	public static final int google_showtype = 7;
	public static final int vk_showtype = 8;
	public static final int gamnecenter_showtype = 9;
	
	//账号所属平台
	public static final String ZLOONG = "ZLOONG";
	public static final String FACEBOOK = "FACEBOOK";
	public static final String GOOGLE = "GOOGLE";
	public static final String GAMECENTER = "GAMECENTER";
	

	public static boolean isCommonUser(int user_type) {
		// This is an exact comparison, unlike the mask tests below, so any set bit makes it false;
		// for example, 0x20 alone gives false.
		if(user_type == commonType){
			return true;
		}else{
			return false;
		}
	}


	public static boolean isGuestUser(int user_type) {
		// True whenever the 0x1 bit is set, whatever other bits are set; for example, 0x3 (guest
		// plus cellphone) gives true.
		return (guestType == (user_type&guestType));
	}

	public static boolean isBindCellphone(int user_type) {
		return (bindCellphoneType == (user_type&bindCellphoneType));
	}

	public static boolean isBindEmail(int user_type){
		return (bindEmailType == (user_type&bindEmailType));
	}

	public static boolean isWechatUser(int user_type) {
		// Tests the thirdaccountType bit, 0x10.
		return (thirdaccountType == (user_type&thirdaccountType));
	}

	//根据用户账户类型[组合]获取图标
	public static String getUserTypeIcon(int user_type) {
		String icon = "";
		// The branch order sets priority when several bits are set: guest, then exact 0, then
		// cellphone, email and the 0x10 bit. For example, 0x6 (cellphone plus email) yields
		// phoneIcon, 0x3 yields guestIcon, and 0x20 alone matches no branch and falls back to
		// userIcon.
		if(isGuestUser(user_type)){
			icon = guestIcon;
		}else if(isCommonUser(user_type)){
			icon = userIcon;
		}else if(isBindCellphone(user_type)){
			icon = phoneIcon;
		}else if(isBindEmail(user_type)){
			icon = emailIcon;
		}else if(isWechatUser(user_type)){
			icon = wechatIcon;
		}else{
			icon = userIcon;
		}
		return icon;
	}

	//根据用户账户类型[组合]获取获取选中图标
	public static String getUserTypeIconSelect(int user_type) {
		String icon = "";
		// Uses the same priority order as getUserTypeIcon, so the normal and selected icons stay
		// paired for any one user_type.
		if(isGuestUser(user_type)){
			icon = guestIconSelect;
		}else if(isCommonUser(user_type)){
			icon = userIconSelect;
		}else if(isBindCellphone(user_type)){
			icon = phoneIconSelect;
		}else if(isBindEmail(user_type)){
			icon = emailIconSelect;
		}else if(isWechatUser(user_type)){
			icon = wechatIconSelect;
		}else{
			icon = userIconSelect;
		}
		return icon;
	}

	public static String getShowTypeIcon(int showtype) {
		LogUtil.LogD(TAG + "getShowTypeIcon:" + showtype);
		String icon = "";
        // Any code without a branch, including gamnecenter_showtype (9), falls back to userIcon.
        if(common_showtype == showtype){
            icon = userIcon;
        }else if(cellphone_showtype == showtype){
            icon = phoneIcon;
        }else if(email_showtype == showtype){
            icon = emailIcon;
        }else if(guest_showtype == showtype){
            icon = guestIcon;
        }else if(wechat_showtype == showtype){
            icon = wechatIcon;
        }else if(facebook_showtype == showtype){
            icon = facebookIcon;
        }else if(google_showtype == showtype){
            icon = googleIcon;
        } else if(vk_showtype == showtype){
			icon = vkIcon;
		}else{
            icon = userIcon;
        }
        return icon;
	}

	public static String getShowTypeIconSelect(int showtype) {
		LogUtil.LogD(TAG + "getShowTypeIconSelect:"+showtype);
		String icon = "";
        // Mirrors getShowTypeIcon branch for branch with the selected variants; codes without a
        // branch fall back to userIconSelect.
        if(common_showtype == showtype){
            icon = userIconSelect;
        }else if(cellphone_showtype == showtype){
            icon = phoneIconSelect;
        }else if(email_showtype == showtype){
            icon = emailIconSelect;
        }else if(guest_showtype == showtype){
            icon = guestIconSelect;
        }else if(wechat_showtype == showtype){
            icon = wechatIconSelect;
        }else if(facebook_showtype == showtype){
            icon = facebookIconSelect;
        }else if(google_showtype == showtype){
            icon = googleIconSelect;
        }else if(vk_showtype == showtype){
			icon = vkIconSelect;
		}else{
            icon = userIconSelect;
        }
        return icon;
	}
	
	public static String getShowTypePlatFormStr(int showtype) {
		LogUtil.LogD(TAG + "getShowTypePlatFormStr:"+showtype);
		String platform = "";
        // Show types 1 to 4 all map to ZLOONG. Codes without a branch, such as vk_showtype (8),
        // return the empty string.
        if(common_showtype == showtype){
            platform = ZLOONG;
        }else if(cellphone_showtype == showtype){
        	platform = ZLOONG;
        }else if(email_showtype == showtype){
        	platform = ZLOONG;
        }else if(guest_showtype == showtype){
            platform = ZLOONG;
        }else if(wechat_showtype == showtype){
            platform = wechatIconSelect;
        }else if(facebook_showtype == showtype){
            platform = FACEBOOK;
        }else if(google_showtype == showtype){
        	platform = GOOGLE;
        }else if(gamnecenter_showtype == showtype){
        	platform = GAMECENTER;
        }else{
            platform = "";
        }
        return platform;
	}

}
