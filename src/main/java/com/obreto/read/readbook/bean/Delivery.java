/*
 * Describes one option with an id, name, description and price as Strings, plus a choosed flag.
 * The price must be parsed before it is added to any total.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * A delivery option.
 */
public class Delivery implements Serializable {

    private String id;
    private String name;
    private String desc;
    private String price;
    /**
     * Defaults to false, and nothing here clears the other options when one is set, so keeping a
     * single choice is left to the caller.
     */
    private boolean choosed;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

}
