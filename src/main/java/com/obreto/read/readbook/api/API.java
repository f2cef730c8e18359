/*
 * Holds the server base address and the relative endpoint paths the app calls. A caller builds a
 * full URL by passing a path, sometimes extended with query values, to getAbsoluteUrl, which puts
 * APP_ADDR in front of it. APP_ADDR is read from the readbook.server system property once, when
 * the class is initialized, so setting the property later has no effect on this class. Several
 * constants share one path, and many paths end in an open query key such as category_id= or
 * user_id= that the caller must complete by appending a value.
 */
package com.obreto.read.readbook.api;

/*
 * ********************************************************
 * 文件名称：API
 * 文件描述：API
 */
public class API {
    
    // The system property readbook.server points the app at another backend (the one in stubs/server).
    public static final String 	APP_ADDR = System.getProperty("readbook.server", "http://www.readbook.example/");
    public static final String 	WU_LIU = "/center_order_logistics";
    public static final String 	CANCEL_BACK_ORDER = "/center_order_returnx";
    public static final String 	HUI_JI = "/center_reback_product";
    public static final String 	SURE_GOOD = "/center_order_receipt";
    /**
     * CAR_ADDR has the same value as cart_express further down, so either name reaches the same
     * endpoint.
     */
    public static final String 	CAR_ADDR = "/cart_express";
    public static final String 	ORDER_STATUS = "/order_status";
    public static final String 	CANCEL_ORDER = "/center_order_cancel";
    public static final String 	About = "/aboutUs";
    
    // 获取用户关注的栏目列表
    public static final String 	NEW_TYPE = "/news_channel";
    // 获取首页新闻
    public static final String 	MOBILE_DATA = "/mobile_data";
    // 获取动态新闻数据
    public static final String 	NEW_DONG = "/newsDong";
    // 获取图书馆首页的数据 type=book 图书 video视频 magazine期刊
    public static final String 	BOOK_DATA = "/mallIndex.do?product_type=book";
    /**
     * Like BOOK_DATA above, this path already carries a query string, so any further parameter
     * appended to it must start with & rather than ?.
     */
    public static final String 	BOOK_VIDEO = "/mallIndex.do?product_type=video";
    // 图书详情接口
    public static final String 	BOOK_INFO = "/store_product_detail";
    public static final String 	add_read_num = "/add_read_number";
    // 评论详情
    public static final String 	BOOK_PL = "/store_book_comment";
    // 商城分类
    public static final String 	STORE_TYPE = "/store_channel";
    // 专题首页
    public static final String 	BOOK_XUN = "/bookXun";
    // 专题详情 ?type=magazine 期刊详情 &type=bookC图书详情
    public static final String 	CEHUA_BOOK = "/search.do?type=bookC&category_id=";
    /**
     * Each category-search path ends in category_id= and is incomplete alone; the caller appends
     * the id, so CEHUA_VIDEO + "12" gives /search.do?type=videoC&category_id=12 before the base is
     * added.
     */
    public static final String 	CEHUA_VIDEO = "/search.do?type=videoC&category_id=";
    public static final String 	CEHUA_MUSIC = "/search.do?type=musicC&category_id=";
    public static final String 	CEHUA_MAGAZINE =
            "/search.do?type=magazineC&category_id=";
    
    // 获取购物车中的信息 cart_list
    public static final String 	CAR_LIST = "/cart_list";
    // 商城首页数据
    public static final String 	DATA_LIST = "/store_channel";
    // 商城搜索
    public static final String 	SearchType = "/search.do?type=";
    // 标题
    public static final String 	SearchAnd = "&title=";
    // 用户id
    public static final String 	SearchUserId = "&user_id=";
    // i领袖数据
    public static final String 	LEADER_DATA = "/leadXun";
    /**
     * 修改个人信息接口
     */
    public static final String 	CHANGE_INFO = "/profile_change";
    /**
     * CENTER_ORDER and ORDER_LIST hold the same path, as do CHANGE_INFO and profile_change, and
     * STORE_TYPE and DATA_LIST.
     */
    public static final String 	CENTER_ORDER = "/center_orders";
    /**
     * 商品类别
     */
    public static final String 	STORE_MENU = "/store_menu";
    // 获取订单列表
    public static final String 	ORDER_LIST = "/center_orders";
    /**
     * 我的数字书架列表
     */
    public static final String 	SHELF_LIST = "/shelf_list";
    /**
     * 搜索首地址
     */
    public static final String   MOBILE_H5 = "/mobile_h5";
    public static final String   first_start = "/first_start";
    /**
     * 积分兑换商品
     */
    public static final String   score_product_exchange = "/score_product_exchange";
    /**
     * 提交购物车
     */
    public static final String   cart_commit = "/cart_commit";
    /**
     * 快速登录注册
     */
    public static final String   logon_signon = "/logon_signon";
    /**
     * 修改密码
     */
    public static final String   logon_change_password = "/logon_change_password";
    /**
     * 获取密保问题
     */
    public static final String   logon_question = "/logon_question";
    /**
     * 忘记密码
     */
    public static final String   logon_forget_password = "/logon_forget_password";
    /**
     * 注册
     */
    public static final String   logon_signup = "/logon_signup";
    /**
     * 更换头像
     */
    public static final String   profile_change_avatar = "/profile_change_avatar";
    /**
     * 获取个人资料
     */
    public static final String   profile_info = "/profile_info";
    /**
     * 修改个人资料
     */
    public static final String   profile_change = "/profile_change";
    /**
     * 从购物车删除
     */
    public static final String   CAR_DELETE = "/cart_delete";
    /**
     * 书籍阅读相关统计数据上传
     */
    public static final String   read_book = "/read_book";
    /**
     * 收藏
     */
    public static final String   CAR_COLLECT = "/cart_bookmark";
    /**
     * 发表评论
     */
    public static final String   activity_comment = "/activity_comment";
    /**
     * 订单支付
     */
    public static final String   order_pay = "/order_pay";
    /**
     * 加入购物车
     */
    public static final String   ADD_CAR = "/cart_insert";
    /**
     * 发现
     */
    public static final String   FIND = "/discovery";
    /**
     * 发现详情
     */
    public static final String   Find_DATA = "/find_detail";
    /**
     * 修改订单地址
     */
    public static final String   cart_express = "/cart_express";
    /**
     * 申请退货
     */
    public static final String   center_order_return = "/center_order_return";
    /**
     * 获取评论
     */
    public static final String   news_comment = "/news_comment";
    /**
     * 新闻分享
     */
    public static final String   news_share = "/news_share";
    /**
     * 获取物流信息
     */
    public static final String   center_get_logistics = "/center_get_logistics";
    /**
     * 订单详情
     */
    public static final String   center_order = "/center_order";
    /**
     * 发现频道
     */
    public static final String   discovery = "/discovery_channel";


    /**
     * 获取专题状态
     */
    public static final String   get_topic_status = "/get_topic_status";

    /**
     * 获取活动内容
     */
    public static final String   get_active_info = "/get_active_info.do";
    /**
     * 获取活动详细内容
     */
    public static final String   get_active_content = "/get_active_content.do";

    /**
     * 更新活动内容
     */
    public static final String   update_active_content = "/update_active_content.do";
    /**
     * 获取报名
     */
    public static final String   get_is_apply = "/get_is_apply";
    /**
     * 设置默认收货地址
     */
    public static final String DEFAULT_ADDR ="/set_default_address";
    /**
     * 添加新的收货地址
     */
    public static final String ADD_ADDR = "/add_address" ;
    /**
     * 删除收货地址
     */
    public static final String DEL_ADDR = "/del_address";
    /**
     * 编辑收货地址信息
     */
    public static final String EDIT_ADDR = "/edit_address";
    /**
     * 访问统计
     */
    public static final String pv_log = "/pv_log";
    /**
     * 取消收藏
     */
    public static final String cancel_favorite = "/cancel_favorite";
    /**
     * 报名接口
     */
    public static final String BaoMing = "/book_mobile/goApply.do?userId=";
    /**
     * 查看收藏接口
     */
    public static final String Collection = "/collect.do?type=book&user_id=";
    /**
     * 查看评论接口
     */
    public static final String Comment = "/comment.do?user_id=";
    /**
     * 查看浏览足迹接口
     */
    public static final String Foot = "/foot.do?user_id=";
    /**
     * 查看线上阅读接口
     */
    public static final String ReadHOn = "/mineRead.do?type=online&user_id=";
    /**
     * 查看线下阅读接口
     */
    public static final String ReadHOff = "/mineRead.do?type=offline&user_id=";
    /**
     * 查看积分接口
     */
    public static final String Jifen = "/jifen.do?user_id=";
    /**
     * 查看积分规则接口
     */
    public static final String JifenGz = "/jifenRule.do?";
    /**
     * 文章专题id
     */
    public static final String Topic = "&topicId=";


    /**
     * Joins APP_ADDR and the path by plain string concatenation, adding or removing no separator.
     * A composed path passes through unchanged: SearchType + "book" + SearchAnd + "x" +
     * SearchUserId + "7" becomes APP_ADDR followed by /search.do?type=book&title=x&user_id=7.
     */
    public static String getAbsoluteUrl(String relativeUrl)
    {
    	// A null argument is concatenated as the text "null", so the result is never null.
    	return APP_ADDR + relativeUrl;
    }
}
