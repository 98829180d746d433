/*
 * Serializable holder for one row of the city table. Its four fields match the id, name, level and
 * parent_id columns.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * A row of the local city table: province, city or district, linked by parentId.
 */
public class CityInfo implements Serializable {
    private int id;
    private String name;
    private int level;
    /**
     * Holds the id of the row one level up.
     */
    private int parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
