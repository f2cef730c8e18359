/*
 * Holds a response code, a message and a list of strings side by side. The three are set
 * independently, so a reply can carry a code with a null list; nothing here ties one to another,
 * and the list is returned as stored.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Security questions (also the register result).
 */
public class mibao implements Serializable {

    private String respCode;
    private String respMsg;
    private List<String> dataList;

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

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

}
