/*
 * Wraps a list of Delivery options in a serializable value; the list is null until set.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Body of Addressinfo.
 */
public class Datalist implements Serializable {

    private List<Delivery> delivery;

    public List<Delivery> getDelivery() {
        return delivery;
    }

    public void setDelivery(List<Delivery> delivery) {
        this.delivery = delivery;
    }

}
