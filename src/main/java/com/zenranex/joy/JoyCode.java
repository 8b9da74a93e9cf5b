/*
 * Integer codes for SDK events: initialization, login, logout, payment, binding, sharing,
 * invitation and friend and user queries. The general codes run from 0 to 20, with 17 and 19
 * unused. A separate Facebook group starts at 101.
 */
package com.zenranex.joy;

public class JoyCode {
    public static final int INIT_FB              = 0; /* FB初始化 */
    public static final int INIT_GOOGLE          = 1; /* google初始化 */
    public static final int LOGIN_SUCCESS        = 2; /* 登录成功 */
    public static final int LOGIN_FAIL           = 3; /* 登录失败 */
    public static final int PAY_SUCCESS          = 4; /* 支付成功 */
    public static final int PAY_FAIL             = 5; /* 支付失败 */
    public static final int BIND_SUCCESS         = 6; /* 绑定成功 */
    public static final int BIND_FAIL            = 7; /* 绑定失败 */
    /**
     * Sits between the payment and logout codes.
     */
    public static final int ONGOING_PURCHASE     = 8; /* 正在购买中 */
    public static final int LOGOUT_SUCCESE       = 9; /* 登出成功 */
    public static final int LOGOUT_FAIL          = 10; /* 登出失败 */
    public static final int QUERY_SKUS           = 11; /* 查询所有商品 */
    public static final int SHARED_SUCCESE       = 12; /* 分享成功 */
    public static final int SHARED_FAIL          = 13; /* 分享失败 */
    public static final int INVITE_SUCCESE       = 14; /* 邀请成功 */
    public static final int INVITE_FAIL          = 15; /* 邀请失败 */
    public static final int GET_FRIENDS_MSG      = 16; /* 获取好友信息 */
    public static final int GET_USER_MSG         = 18; /* 获取用户信息 */
    public static final int INIT                 = 20; /* 初始化 */
    /**
     * Starting at 101 keeps the Facebook codes clear of the general range, so the two groups
     * cannot collide.
     */
    public static final int WD_FB_LOGIN          = 101; /* facebook登錄*/
    public static final int WD_FB_FAIL           = 102; /* facebook login failed */
    public static final int WD_FB_BIND_LOGIN     = 103; /* facebook 綁定成功*/
    public static final int WD_FB_BIND_FAIL      = 104; /* facebook 於綁定失敗*/

}
