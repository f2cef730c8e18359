/*
 * Carries one item's identifiers, its type and a URL as Strings in a serializable value. It holds
 * no logic, so every check on these values, such as branching on type, happens in its users.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

/**
 * Item passed from the H5 pages to the app (type picks the screen to open).
 */
public class BookInfo implements Serializable {

    private String id;
    private String name;
    /**
     * Free text; nothing here limits it to known values, so an unmatched value reaches callers
     * unchanged.
     */
    private String type;
    private String url;
    private String nodeId;
    private String jifen;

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

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

}
