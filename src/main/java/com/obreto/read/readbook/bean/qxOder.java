/*
 * Holds only a reply message string, which is null until set; there is no response code beside it.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Result of cancelling / confirming an order.
 */
public class qxOder implements Serializable {

    private String respMsg;

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

}
