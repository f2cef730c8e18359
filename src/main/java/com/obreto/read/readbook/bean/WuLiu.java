/*
 * Holds one nested object with just an id and a name string. Both fields are null until set and
 * nothing here checks that a name comes with an id.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Logistics of an order: company name and tracking number.
 */
public class WuLiu implements Serializable {

    private DataListBean dataList;

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    /**
     * Static nested and Serializable, so it is written along with the outer object.
     */
    public static class DataListBean implements Serializable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
