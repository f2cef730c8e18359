/*
 * Describes a list of orders, each with its buyer details, status, totals and the products it
 * contains, nested two levels deep. Every amount, count and date is kept as text and nothing here
 * parses it, so arithmetic or sorting needs a parse by the reader. The outer class, each order and
 * each product are all Serializable, so the whole tree can be written in one go; getters hand back
 * the stored lists rather than copies.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Order list.
 */
public class OrderInfo implements Serializable {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One order. Its fields match backOrderInfo.DataListBean, but the two are separate types and
     * nothing here converts one into the other.
     */
    public static class DataListBean implements Serializable {

        private String id;
        /**
         * status and ps are free text; no fixed set of values is enforced here.
         */
        private String status;
        private String ps;
        private String changeDate;
        /**
         * num and total are set independently of products: nothing sums the product counts or
         * prices, so an order whose single product has price "12.50" and num "2" keeps whatever
         * total it was given, not "25.00".
         */
        private String num;
        private String total;
        private String realName;
        private String address;
        private String phone;
        /**
         * Null until set; readers must handle both a null list and an empty one.
         */
        private List<ProductsBean> products;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPs() {
            return ps;
        }

        public void setPs(String ps) {
            this.ps = ps;
        }

        public String getChangeDate() {
            return changeDate;
        }

        public void setChangeDate(String changeDate) {
            this.changeDate = changeDate;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        public void setProducts(List<ProductsBean> products) {
            this.products = products;
        }

        /**
         * Unlike backOrderInfo's product, this one also carries an id and content.
         */
        public static class ProductsBean implements Serializable {

            private String id;
            private String name;
            private String image;
            private String type;
            /**
             * price and cost are separate strings with no relation kept between them.
             */
            private String price;
            private String cost;
            private String num;
            private String content;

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

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getCost() {
                return cost;
            }

            public void setCost(String cost) {
                this.cost = cost;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }

}
