/*
 * Collects the parameter key names, fixed values and request codes the app uses when building
 * requests and passing data between screens. Most entries are final strings naming a key, and
 * several names share one value, so they are interchangeable: TYPE, type, SHEFT_TYPE and
 * STORE_TYPE are all "type". MEMBER_ID_VALUE is the only non-final field; it starts as an empty
 * string, and any code can reassign it for every other reader of the class.
 */
package com.obreto.read.readbook.bean;

/*
 * ********************************************************
 * 文件名称：Constants
 * 文件描述：
 */
public class Constants {
    /**
     * 微信APP_ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    public static final String CHANGE_THEME_KEY = "change_theme_key";

    public static final String      BOOK_ID          = "id";
    public static final String      BOOK          = "book";
    public static final String      LIST_BOOK          = "listbook";
    public static final String      THEME_BOOK          = "thembook";
    /**
     * Result codes are compared by value. THEME_RESPOMC_CODE is 1, while STORE_RESPOMC_CODE and
     * STORE_LIST_RESPOMC_CODE are both 2, so a receiver can tell a theme result from a store
     * result but cannot tell the two store results apart by code alone.
     */
    public static final int         THEME_RESPOMC_CODE    = 1;
    /**
     * 书籍排序
     */
    public static final String 	SHEFT_SORT = "sort";
    /**
     * 书籍排序类型
     */
    public static final String 	SHEFT_TYPE = "type";
    /**
     * TYPE and type repeat SHEFT_TYPE's value "type", as does STORE_TYPE below, so any of them
     * names the same key.
     */
    public static final String 	TYPE = "type";
    public static final String 	type = "type";

    public static final int         STORE_RESPOMC_CODE    = 2;
    public static final int         STORE_LIST_RESPOMC_CODE    = 2;

    public static final String      STORE_TYPE       = "type";
    /**
     * 产品id
     */
    public static final String      PRODUCT_ID       = "product_id";
    /**
     * productid differs from PRODUCT_ID by the underscore, so the two produce different keys and
     * cannot be swapped.
     */
    public static final String      productid       = "productid";
    /**
     * 产品数量
     */
    public static final String      PRODUCT_NUM       = "product_num";
    /**
     * 产品类别
     */
    public static final String      PRODUCT_TYPE       = "product_type";
    /**
     * 产品类别值
     */
    public static final String      PRODUCT_TYPE_VALUE       = "ebook";
    /**
     * source
     */
    public static final String      source       = "source";
    /**
     * source mac地址
     */
    public static final String      mac_id       = "mac_id";
    public static final String      ip       = "ip";
    public static final String      ext       = "ext";
    public static final String      order_id       = "order_id";
    public static final String      android       = "android";
    public static final String      last_time       = "last_time";
    /**
     * SOURCE has the same text as source, and SOURCE_VALUE has the same text as android.
     */
    public static final String      SOURCE       = "source";
    public static final String      SOURCE_VALUE       = "android";
    /**
     * Not final: it starts empty and can be reassigned anywhere. Because it is not volatile, a
     * write on one thread is not guaranteed to be seen at once on another.
     */
    public static       String      MEMBER_ID_VALUE       = "";
    public static final String      MEMBER_ID       = "user_id";
    /**
     * MEMBER_ID_VALUE1 is a fixed key text, "userid", unlike the mutable MEMBER_ID_VALUE above,
     * and it differs from MEMBER_ID's "user_id".
     */
    public static final String      MEMBER_ID_VALUE1       = "userid";
    /**
     * user_name and USER_NAME hold the same text.
     */
    public static final String      user_name       = "user_name";
    public static final String      USER_NAME       = "user_name";
    public static final String      AUTHER_ID       = "auther_id";
    public static final String      __timestamp       = "__timestamp";
    public static final String      __appid       = "__appid";
    public static final String      __signed       = "__signed";
    /**
     * 购物车订单
     */
    public static final String CAR_TDS = "cartids";
    /**
     * 购物车下选择的产品ids
     */
    public static final String      product_ids       = "product_ids";
    /**
     * 购物车下选择的产品数量
     */
    public static final String      product_nums       = "product_nums";
    /**
     * 购物车下选择的产品类别
     */
    public static final String      product_types       = "product_types";
    /**
     * 购物车中加入订单的物流信息
     */
    public static final String      logistics_id       = "logistics_id";
    /**
     * 订单状态
     */
    public static final String      ORDER_STUDIO       = "status";
    /**
     * 订单状态信息
     * 0:表示未支持 1：表示支持成功 2：表示支持失败
     */
    public static final String      ORDER_STUDIO_INFO       = "";
    /**
     * 购物车头信息
     */
    public static final String      CAR_LIST_DETL       = "catlist";
    /**
     * 收藏列表信息
     */
    public static final String      CAR_COLLECS        = "ids";
    /**
     * 购物车id
     */
    public static final String      cart_ids       = "cart_ids";
    /**
     * 地址id
     */
    public static final String      addressId       = "addressId";
    /**
     * ADDR_ID ("address_id") and addressId ("addressId") are different keys, so the two cannot be
     * swapped.
     */
    public static final String      ADDR_ID       = "address_id";
    public static final String      ADDRESS       = "address";
    /**
     * 收货人电话
     */
    public static final String      ADDR_PHONE      = "phone";
    /**
     * 省份
     */
    public static final String      ADDR_PRO      = "address_pro";
    /**
     * 地区
     */
    public static final String      ADDR_AREA      = "address_area" ;
    /**
     * 城市
     */
    public static final String      ADDR_CITY      = "address_city";
    /**
     * 详细地址
     */
    public static final String      ADDR_DETAIL      = "address_detail";
    /**
     * 是否是默认地址
     */
    public static final String      is_default       = "is_default";
    /**
     * 物流类型
     */
    public static final String      logistics_name       = "logistics_name";
    /**
     * These product-type values are repeated by the lower-case book, magazine, music and video
     * constants further down.
     */
    public static final String      TYPE_MAGESIN       = "magazine";
    public static final String      TYPE_VIDEO       = "video";
    public static final String      TYPE_MUSIC       = "music";
    public static final String      TYPE_BOOK       = "book";
    /**
     * 专题状态返回
     */
    public static final String       nodeId       = "nodeId";
    public static final String       typeId       = "typeId";
    /**
     * 登录、退出时传递
     */
    public static final String       isDirect       = "isDirect";
    /**
     * 无活动时，直接展现文章(指定文章status=2对应的resourceId,在无活动时展现该文章) 有活动时，status=1,:
     * 1.1、没报名，点击为报名按钮、显示报名icon、返回结果经status=1,直接展现文章为null; 1.2
     * 、报名中,申请审核没通过，点击为报名按钮、不显示报名icon，可以正常收听学习填写评论点赞等、直接展现文章为null;
     * 1.3、报名成功（有流程、无流程）、显示已报名icon、可以正常收听学习填写评论点赞等、直接展现文章为null; 1.4
     * 、近期无活动（点击报名）、显示报名icon、填写报名信息后结束
     */
    public static final String       resourceId       = "resourceId";
    /**
     * status=1时: resourceType 为"special"专题列表
     * resourceType为"topic"专题(活动)直接展现 status=2时: resourceType 为"article"展现文章
     */
    public static final String       resourceType       = "resourceType";
    /**
     * resourceType_value has the same text as article below.
     */
    public static final String       resourceType_value       = "article";
    /**
     *公众在线交谈
     */
    public static final String       content       = "content";
    public static final String       topic       = "topic";
    public static final String       body       = "body";
    /**
     *专题话题返回的id
     */
    public static final String       topic_id       = "topic_id";
    /**
     *话题内容
     */
    public static final String       talk_content       = "talk_content";
    /**
     *返回的文章id
     */
    public static final String       article_id       = "article_id";
    /**
     *运费
     */
    public static final String       fee       = "fee";
    /**
     *图书
     */
    public static final String       book       = "book";
    /**
     *专题
     */
    public static final String       special       = "special";
    /**
     *文章
     */
    public static final String       article       = "article";
    public static final String       magazine       = "magazine";
    public static final String       music       = "music";
    public static final String       video       = "video";
    /**
     *收货地址id
     */
    public static final String       deliverId       = "deliverId";
    /**
     *积分
     */
    public static final String       integral      = "integral";
    /**
     *看过的书籍
     */
    public static final String       read_book      = "read_book";
    /**
     *专题下的节点id
     */
    public static final String       specialNode      = "specialNode";
    /**
     * 登录时候使用
     */
    public static final String           MEMBER_EMAIL = "memberEmail";
    /**
     * MEMBER_EMAIL and MEMBER_PWD use camel-case key text, while password is all lower-case, so
     * they form distinct keys.
     */
    public static final String           MEMBER_PWD = "memberPwd";
    public static final String           password = "password";
    public static final String           pw_question = "pw_question";
    public static final String           pw_answer = "pw_answer";
    public static final String           talker_id = "talker_id";
    public static final String MEMBER = "member";
    /**
     * 登录成功时使用的请求码与结果码
     */
    public static final int LOGIN_SUCCESS_REQUEST_CODE = 10;
    /**
     * The login request and result codes, 10 and 20, differ from each other and from the theme and
     * store codes above, 1 and 2.
     */
    public static final int LOGIN_SUCCESS_RESULT_CODE = 20;
    public static final String gender = "gender";
}
