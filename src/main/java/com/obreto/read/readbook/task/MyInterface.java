/*
 * Callback pair that receives either a response string or an error signal.
 */
package com.obreto.read.readbook.task;

public interface MyInterface {
    /**
     * 正确返回结果的数据
     * @param string
     */
    void loadSuccess(String string);

    /**
     * 出现错误时，执行的方法
     */
    void  exception();


}
