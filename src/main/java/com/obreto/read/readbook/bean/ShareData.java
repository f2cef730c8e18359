/*
 * Holds share content: a reply message and one nested object with a URL, a title and an image
 * string. The nested object is mutable, so a URL set on it is seen by every holder of the same
 * instance.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Share content; dataList.url is replaced by the caller before sharing.
 */
public class ShareData implements Serializable {

    private String respMsg;
    private DataListBean dataList;

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    /**
     * All three fields are null until set; title and image are left exactly as stored.
     */
    public static class DataListBean implements Serializable {

        private String url;
        private String title;
        private String image;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

}
