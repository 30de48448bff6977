package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category of an improved drop-down answer with its items.
 */
public class ItemsWithCategory {
    @SerializedName(value = "Text", alternate = {"text"})
    private String text;
    @SerializedName(value = "Items", alternate = {"items"})
    private List<Item> items;

    public String getText() {
        return text;
    }

    public List<Item> getItems() {
        return items;
    }
}
