/*
 * Holds a list of comment entries, each with an avatar, nickname, context and time string. The
 * list keeps its fill order; nothing here sorts it or drops entries with empty text.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Comment list of a book or video.
 */
public class TuShuTalk implements Serializable {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String avatar;
        private String nickname;
        /**
         * context holds the entry's text under this name in the field, getter and setter alike.
         */
        private String context;
        /**
         * A string, not a date type, so no parsing or time-zone handling happens here.
         */
        private String time;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

}
