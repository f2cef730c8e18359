/*
 * Holds only a reply message string, null until set; there is no response code to check alongside
 * it.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Result of posting a comment.
 */
public class PingJia implements Serializable {

    private String respMsg;

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

}
