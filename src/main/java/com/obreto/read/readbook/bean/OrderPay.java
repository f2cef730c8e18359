/*
 * Holds a payment reply: a response code beside one nested object with the parameters a pay
 * request needs. The values are stored exactly as set; nothing here builds, orders or verifies the
 * signature.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * WeChat pay parameters of an order.
 */
public class OrderPay implements Serializable {

    private String respCode;
    private DataListBean dataList;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        /**
         * Every field but timestamp is a String that stays null until set.
         */
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * A primitive long, so an unset value reads as 0 rather than null; a reader cannot tell a
         * missing timestamp from a zero one.
         */
        private long timestamp;
        /**
         * Kept as given; changing any other field afterwards does not update it.
         */
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

}
