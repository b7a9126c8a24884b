/*
 * Base fields shared by the stored models, persisted by ORMLite and mapped by Jackson.
 */
package com.welvitix.slickwatchface.database;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

public class StoredModel {

    /**
     * ORMLite primary key. DatabaseHelper.save fills it with a UUID when it is empty.
     */
    @DatabaseField(id = true)
    @JsonProperty
    public String localId;

    @DatabaseField
    @JsonProperty
    public int id;

    @DatabaseField
    @JsonProperty
    public Double updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
