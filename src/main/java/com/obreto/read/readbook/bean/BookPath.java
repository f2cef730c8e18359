/*
 * Pairs an item id with a file path as a serializable value; nothing here checks that the path
 * exists.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Id and local path of a downloaded book.
 */
public class BookPath implements Serializable {

    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
