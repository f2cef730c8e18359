/*
 * Holds one address record as a serializable value: an id, a person's name and phone, a detail
 * line, three region levels and a check flag. Setters are the only way values get in, and nothing
 * here validates the phone or joins the address parts.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * A delivery address (built from the address list JSON by hand).
 */
public class Contact implements Serializable {

    private String id;
    private String name;
    private String phone;
    private String detailaddress;
    /**
     * The region is split into three fields, so a full address means joining addressPro,
     * addressCity, addressArea and detailaddress in whatever order the caller chooses.
     */
    private String addressPro;
    private String addressCity;
    private String addressArea;
    /**
     * A primitive boolean, so a new Contact reads false until setCheck is called.
     */
    private boolean check;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getAddressPro() {
        return addressPro;
    }

    public void setAddressPro(String addressPro) {
        this.addressPro = addressPro;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressArea() {
        return addressArea;
    }

    public void setAddressArea(String addressArea) {
        this.addressArea = addressArea;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
