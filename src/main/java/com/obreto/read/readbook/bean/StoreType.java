/*
 * Holds a list of entries, each with a name, a url and a type string, in the order they were
 * stored. Nothing here checks for duplicate names or missing urls, and the list is returned as
 * stored, not copied.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Tabs of the store screen.
 */
public class StoreType implements Serializable {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String name;
        private String url;
        /**
         * Unlike findbean's entries, these carry no channel_id.
         */
        private String type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
