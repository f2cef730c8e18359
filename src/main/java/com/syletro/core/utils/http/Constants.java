/*
 * Shared request and result codes, plus key names and fixed values kept as strings. Several fields
 * share one string and are interchangeable wherever only the string matters: SOURCE and source are
 * both "source", and TYPE, SHEFT_TYPE and STORE_TYPE are all "type".
 */
package com.syletro.core.utils.http;

public class Constants {

    /**
     * The only field here that is not final, so it can be reassigned at runtime and every reader
     * sees the latest value.
     */
    public static String MEMBER_ID_VALUE = "YOUR_MEMBER_ID";

    public static final int THEME_RESPOMC_CODE = 1;

    /**
     * Login request code 10 and result code 20 are distinct values, so each check compares against
     * its own constant.
     */
    public static final int LOGIN_SUCCESS_REQUEST_CODE = 10;
    public static final int LOGIN_SUCCESS_RESULT_CODE = 20;
    public static final String ORDER_STUDIO = "status";
    public static final String ORDER_STUDIO_INFO = "";

    public static final String THEME_BOOK = "thembook";
    public static final int STORE_RESPOMC_CODE = 2;
    public static final String STORE_TYPE = "type";

    /**
     * Has the same value, 2, as STORE_RESPOMC_CODE, so a comparison against either constant
     * matches both.
     */
    public static final int STORE_LIST_RESPOMC_CODE = 2;//书籍分类列表
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_MAGESIN = "magazine";

    public static final String CHANGE_THEME_KEY = "change_theme_key";


    public static final String MEMBER = "member";
    public static final String MEMBER_ID = "user_id";
    public static final String MEMBER_EMAIL = "memberEmail";
    public static final String MEMBER_PWD = "memberPwd";
    public static final String BOOK = "book";
    public static final String BOOK_ID = "id";
    public static final String TYPE = "type";
    public static final String SHEFT_SORT = "sort";
    public static final String SHEFT_TYPE = "type";
    public static final String USER_NAME = "user_name";

    //常量，用来区分商品类型
    public static final String PRODUCT_TYPE = "product_type";
    //常量，图书商品类型
    public static final String PRODUCT_TYPE_VALUE = "ebook";

    //常量，商品ID
    public static final String PRODUCT_ID = "product_id";
    //常量，商品数量
    public static final String PRODUCT_NUM = "product_num";

    //场景
    public static final String SOURCE = "source";
    /**
     * The fixed value that goes with the SOURCE key.
     */
    public static final String SOURCE_VALUE="android";
    /**
     * Lowercase twin of SOURCE with the identical string.
     */
    public static final String source = "source";
//签名
    public static final String __appid="__appid";
    public static final String __timestamp="__timestamp";
    public static final String __signed="__signed";


    /**
     * These field names differ from their strings: for example, CAR_COLLECS is "ids" and CAR_TDS
     * is "cartids".
     */
    public static final String CAR_COLLECS = "ids";
    public static final String CAR_TDS = "cartids";
    public static final String CAR_LIST_DETL = "catlist";
    public static final String LIST_BOOK = "listbook";
    public static final String AUTHER_ID = "auther_id";

    public static final String pw_question = "pw_question";
    public static final String pw_answer = "pw_answer";
    public static final String password = "password";
    public static final String gender = "gender";
    public static final String read_book = "read_book";
    /**
     * ADDR_PHONE is plain "phone" and lacks the address_ prefix that the other address keys carry.
     */
    public static final String ADDR_AREA = "address_area";
    public static final String ADDR_PRO = "address_pro";
    public static final String ADDR_CITY = "address_city";
    public static final String ADDR_DETAIL = "address_detail";
    public static final String ADDR_PHONE = "phone";
    public static final String ADDR_ID = "address_id";

    public static final String ADDRESS = "address";

    /**
     * The plural keys here, such as product_ids and product_nums, have different strings from the
     * singular PRODUCT_ID and PRODUCT_NUM.
     */
    public static final String order_id = "order_id";
    public static final String logistics_name = "logistics_name";
    public static final String logistics_id = "logistics_id";
    public static final String product_ids = "product_ids";
    public static final String product_types = "product_types";
    public static final String cart_ids = "cart_ids";
    public static final String product_nums = "product_nums";

    /**
     * camelCase keys, unlike the snake_case groups above; user_name repeats the string of
     * USER_NAME.
     */
    public static final String addressId = "addressId";
    public static final String nodeId = "nodeId";
    public static final String fee = "fee";
    public static final String isDirect = "isDirect";
    public static final String resourceType = "resourceType";
    public static final String deliverId = "deliverId";
    public static final String body = "body";
    public static final String resourceId = "resourceId";
    public static final String typeId = "typeId";
    public static final String user_name = "user_name";
    public static final String resourceType_value = "article";
}
