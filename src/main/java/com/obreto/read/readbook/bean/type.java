/*
 * Holds one nested object with four independent strings, key1 to key4. The outer class only stores
 * and returns that object; each key is null until set and no relation between the keys is kept
 * here.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Status of a reading-club topic (key1..key4).
 */
public class type implements Serializable {

    private DataListBean dataList;

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    /**
     * Each key is plain text; nothing here limits it to a fixed set of values.
     */
    public static class DataListBean implements Serializable {

        private String key1;
        private String key2;
        private String key3;
        private String key4;

        public String getKey1() {
            return key1;
        }

        public void setKey1(String key1) {
            this.key1 = key1;
        }

        public String getKey2() {
            return key2;
        }

        public void setKey2(String key2) {
            this.key2 = key2;
        }

        public String getKey3() {
            return key3;
        }

        public void setKey3(String key3) {
            this.key3 = key3;
        }

        public String getKey4() {
            return key4;
        }

        public void setKey4(String key4) {
            this.key4 = key4;
        }
    }

}
