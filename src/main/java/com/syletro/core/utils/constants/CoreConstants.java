/*
 * IS_DEBUG switches L's logging on or off, and the two cache directory choices are 0 and 1.
 */
package com.syletro.core.utils.constants;

public interface CoreConstants {
    /**
     * 调试状态
     */
    final static boolean IS_DEBUG=true;
    /**
     *  <p>使用默认的系统路径
     */
    public final int CACHE_DIR_SYSTEM = 0;
    /**
     * <p>该种路径在SDCard下
     */
    public final int CACHE_DIR_SD = 1;

}
