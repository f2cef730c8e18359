/*
 * Holds a list of entries, each with an id, name, image, type, url and path string. The outer
 * class keeps the list object it was given and returns that same object, so a caller that adds or
 * removes entries changes it for every holder.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bookshelf list.
 */
public class ShuJia implements Serializable {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String id;
        private String name;
        private String image;
        /**
         * type is free text with no fixed set of values enforced here.
         */
        private String type;
        /**
         * url and path are set independently; nothing here checks that they point at the same item
         * or that either is present.
         */
        private String url;
        private String path;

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

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
