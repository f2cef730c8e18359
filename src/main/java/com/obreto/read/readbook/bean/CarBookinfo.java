/*
 * Holds a list of cart rows as a serializable value, each row a DataListBean with the item's
 * identifiers, name, image, type, price and count. No logic lives here, so totals, counts and
 * selection are worked out by whoever reads the rows. Because price and num are Strings, that code
 * must parse them before any arithmetic.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Shopping cart list.
 */
public class CarBookinfo implements Serializable {

    /**
     * Null until set; the getter returns this same list, so edits made through it change this
     * object.
     */
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        /**
         * Two String ids, id and cartid, sit side by side alongside the int idcar; they are
         * separate fields, and nothing here keeps them in step.
         */
        private String id;
        private String cartid;
        private String name;
        private String image;
        private String type;
        private String price;
        private String mobile;
        private String num;
        /**
         * An int, so it reads 0 until set, while the String fields read null.
         */
        private int idcar;
        /**
         * Separate from type; both are plain text, and nothing here links them.
         */
        private String types;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCartid() {
            return cartid;
        }

        public void setCartid(String cartid) {
            this.cartid = cartid;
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

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public int getIdcar() {
            return idcar;
        }

        public void setIdcar(int idcar) {
            this.idcar = idcar;
        }

        public String getTypes() {
            return types;
        }

        public void setTypes(String types) {
            this.types = types;
        }
    }

}
