/*
 * Stores one profile record, made of a name, a description and an avatar string, inside a single
 * nested object held in dataList. The outer class only keeps and returns that object; nothing here
 * checks, trims or fills in any field.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Writer detail.
 */
public class FindMjInfo implements Serializable {

    private DataListBean dataList;

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    /**
     * Static and Serializable, so serializing the outer object also writes this one; all three
     * fields stay null until set.
     */
    public static class DataListBean implements Serializable {

        private String name;
        private String desc;
        private String avatar;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

}
