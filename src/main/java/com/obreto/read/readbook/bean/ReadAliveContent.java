/*
 * Holds one batch of chat-style messages: a response code and an image URL at the top, and a list
 * of entries each giving the speaker's nickname, head image, the text, a time and a speaker type.
 * All values are strings stored as given; the list keeps its fill order and nothing here sorts it
 * by talkTime.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Messages of a live reading session.
 */
public class ReadAliveContent implements Serializable {

    private String respCode;
    /**
     * Top-level image URL, separate from each entry's headImgurl.
     */
    private String imgurl;
    private List<DataListBean> dataList;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String headImgurl;
        private String nickName;
        private String talkContent;
        /**
         * talkTime is text, so comparing two times as strings only orders them correctly if both
         * share one fixed format.
         */
        private String talkTime;
        /**
         * Free text; nothing here limits it to a fixed set of speaker types.
         */
        private String talkerType;

        public String getHeadImgurl() {
            return headImgurl;
        }

        public void setHeadImgurl(String headImgurl) {
            this.headImgurl = headImgurl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getTalkContent() {
            return talkContent;
        }

        public void setTalkContent(String talkContent) {
            this.talkContent = talkContent;
        }

        public String getTalkTime() {
            return talkTime;
        }

        public void setTalkTime(String talkTime) {
            this.talkTime = talkTime;
        }

        public String getTalkerType() {
            return talkerType;
        }

        public void setTalkerType(String talkerType) {
            this.talkerType = talkerType;
        }
    }

}
