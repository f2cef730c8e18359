/*
 * Holds a list of entries, each with a name, a url, a type and a channel_id string. The list is
 * returned as the same object that was stored, and no field is checked or given a default.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Tabs of the find screen.
 */
public class findbean implements Serializable {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * Carries the fields of both StoreType's and ZiXun's entries, yet is a separate type with no
     * conversion to either.
     */
    public static class DataListBean implements Serializable {

        private String name;
        private String url;
        private String type;
        private String channel_id;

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

        public String getChannel_id() {
            return channel_id;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }
    }

}
