/*
 * Holds a two-level tree of named groups as a serializable value: each DataListBean has a name and
 * a list of SubBean entries, and each SubBean carries an id and a name. Building a menu from it
 * means walking dataList and then each group's sub list.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Side menu categories.
 */
public class CeHua implements Serializable {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String name;
        /**
         * Null until set, so iterating an unset group throws NullPointerException.
         */
        private List<SubBean> sub;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<SubBean> getSub() {
            return sub;
        }

        public void setSub(List<SubBean> sub) {
            this.sub = sub;
        }

        public static class SubBean implements Serializable {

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

}
