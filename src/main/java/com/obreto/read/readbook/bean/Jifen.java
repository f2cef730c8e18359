package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Result of a points exchange: "success", "integral" or "error".
 */
public class Jifen implements Serializable {

    private String dataList;

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }

}
