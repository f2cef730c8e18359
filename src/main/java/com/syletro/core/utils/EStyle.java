/*
 * Four plain style constants with no data of their own.
 */
package com.syletro.core.utils;

public enum EStyle {
    ALERT,WARNING,CONFIRM,INFO;
}
