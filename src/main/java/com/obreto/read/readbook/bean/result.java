/*
 * Holds a response code and a message string, both null until set and independent of each other;
 * nothing here derives success from either.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Plain request result.
 */
public class result implements Serializable {

    private String respCode;
    private String respMsg;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

}
