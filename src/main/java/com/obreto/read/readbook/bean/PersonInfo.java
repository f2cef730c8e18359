/*
 * Holds one user profile, with avatar, user name, phone, email and address strings, inside a
 * single nested object. Both classes only store and return values; none of the fields is
 * validated, so an email or phone in any format is accepted.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * User profile.
 */
public class PersonInfo implements Serializable {

    private DataListBean dataList;

    public DataListBean getDataList() {
        return dataList;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean implements Serializable {

        private String avatar;
        /**
         * The underscore name is kept in the field and in its getter and setter; renaming the
         * field changes the default Java serialized form, since field names are part of it.
         */
        private String user_name;
        private String phone;
        private String email;
        private String address;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

}
