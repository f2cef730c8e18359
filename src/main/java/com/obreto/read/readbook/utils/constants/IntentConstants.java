/*
 * Holds shared intent extra keys, request and result codes, and type values, named for login,
 * member broadcasts and page loading. Interface fields are implicitly public static final.
 */
package com.obreto.read.readbook.utils.constants;

public interface IntentConstants {
    int LOGIN_SUCCESS_REQUEST_CODE=10; //请求码
    int LOGIN_SUCCESS_RESULT_CODE=20;  //正确结果码
    /**
     * Values for the LOGIN_SUCCESS_TYPE extra.
     */
    int LOGIN_SUCCESS_TYPE_RETURN=1;
    int LOGIN_SUCCESS_TYPE_VALIDATE=2;
    String LOGIN_SUCCESS_TYPE="login_success_type";  //登陆成功类型
    String LOGIN_TARGET_CLASS = "loginTargetClass";  //登陆的目标class
    String LOGIN_VALIDATE_LOGIN = "loginValidate";  //登陆验证
    String LOGIN_IS_RETURN="loginIsReturn";

    String LOGIN_IS_RETURN_RESULT_CODE ="loginReturnResultCode" ;
    String USER_ID = "userID";  //用户id

    /**
     * Value for the MEMBER_BROADCAST_TYPE extra.
     */
    int MEMBER_BROADCAST_TYPE_LOGOUT=1;
    String MEMBER_BROADCAST_TYPE = "memberBroadcastType";
    String MEMBER_BROADCAST_RECEIVER = "memberBroadcastReceiver";

    String CURRENT_NAV_VIEW_MENU_ITEM = "current_nav_view_menu_item";

    String LOAD_TYPE = "loadType";
    String LOAD_URL = "urlm";
}
