/*
 * Holds the detail of one product as a plain serializable value: a top-level isBook flag and one
 * DataListBean with the item's descriptive fields, a favorite flag and a list of PricesBean
 * entries. Every nested type implements Serializable too, so the whole tree can be serialized
 * without a NotSerializableException. No logic lives here; every check or conversion on these
 * values happens in the code that reads them.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Book / magazine detail (store_product_detail).
 */
public class BookDetelInfo implements Serializable {

    /**
     * Kept as text rather than a boolean, so any test on it is a string comparison made by the
     * caller.
     */
    private String isBook;
    /**
     * A single object, not a list, despite the name; it is null until set.
     */
    private DataListBean dataList;

    public String getIsBook() {
        return isBook;
    }

    public void setIsBook(String isBook) {
        this.isBook = isBook;
    }

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String id;
        private String name;
        private String author;
        private String image;
        private String type;
        private String url;
        private String path;
        /**
         * Text as well; nothing here turns it into a boolean.
         */
        private String isBuy;
        private String categoryStrs;
        private String press;
        /**
         * The date and the count are Strings; nothing here parses them, so ordering or arithmetic
         * must convert them first, and a conversion fails on non-numeric text.
         */
        private String publishtime;
        private String commentNum;
        private String desc;
        private String catalog;
        /**
         * A primitive boolean, so it reads false until set, while the String fields read null.
         */
        private boolean favorite;
        /**
         * Null until set; an empty list means there are no price entries.
         */
        private List<PricesBean> prices;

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

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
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

        public String getIsBuy() {
            return isBuy;
        }

        public void setIsBuy(String isBuy) {
            this.isBuy = isBuy;
        }

        public String getCategoryStrs() {
            return categoryStrs;
        }

        public void setCategoryStrs(String categoryStrs) {
            this.categoryStrs = categoryStrs;
        }

        public String getPress() {
            return press;
        }

        public void setPress(String press) {
            this.press = press;
        }

        public String getPublishtime() {
            return publishtime;
        }

        public void setPublishtime(String publishtime) {
            this.publishtime = publishtime;
        }

        public String getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(String commentNum) {
            this.commentNum = commentNum;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCatalog() {
            return catalog;
        }

        public void setCatalog(String catalog) {
            this.catalog = catalog;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        /**
         * Returns the stored list itself, so changes made through it show up in this object.
         */
        public List<PricesBean> getPrices() {
            return prices;
        }

        public void setPrices(List<PricesBean> prices) {
            this.prices = prices;
        }

        /**
         * One price option with three text fields; because price is a String, a total needs
         * parsing first, and Double.parseDouble throws NumberFormatException on non-numeric text.
         */
        public static class PricesBean implements Serializable {

            private String code;
            private String price;
            private String mobile;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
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
        }
    }

}
