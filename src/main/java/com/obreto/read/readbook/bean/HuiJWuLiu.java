/*
 * Wraps a plain list of strings; the getter returns the very list the setter stored, so edits
 * through either reference show up in both.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Logistics companies for returning an order.
 */
public class HuiJWuLiu implements Serializable {

    private List<String> dataList;

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

}
