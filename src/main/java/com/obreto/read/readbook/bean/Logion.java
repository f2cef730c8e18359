/*
 * Holds a login reply as four independent strings: a response code, a message, the dataList value
 * and an image URL. Nothing here links respCode to respMsg or checks that dataList is present, so
 * any success test is left to the code that reads this object.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Login result; dataList is the user id.
 */
public class Logion implements Serializable {

    private String respCode;
    private String respMsg;
    private String dataList;
    private String imgUrl;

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

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

}
