/*
 * Plain holder for one item's id, name, order, value and description, all filled by the
 * constructor.
 */
package com.obnevo.svoyaigra;

public class ItemRecord {
    public ItemRecord(int id, String name, int order, int value, String description) {
        this.name = name;
        this.id = id;
        this.value = value;
        this.description = description;
        this.order = order;
    }

    int order;
    int id;
    int value;
    String description;
    String name;
}
