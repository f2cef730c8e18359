package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Plain result of a collect / favorite request.
 */
public class SomeResult implements Serializable {

    private String respMsg;

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

}
