/*
 * Records one book file with its path, an int idz, an image string and the book's id, as a
 * serializable value with no logic.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * A downloaded epub file on the device.
 */
public class Epub implements Serializable {

    private String path;
    /**
     * An int, so it reads 0 until set, while the String fields read null.
     */
    private int idz;
    private String image;
    private String bookId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIdz() {
        return idz;
    }

    public void setIdz(int idz) {
        this.idz = idz;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

}
