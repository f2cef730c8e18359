package com.syletro.core.api;

/**
 * Tells a loader whether to refresh, append a page, or load first.
 */
public enum EloadType {
    REFRESH,//下拉刷新类型
    PAGE,//上拉更多类型
    FIRST//首次加载类型
}
