package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Advanced settings of an improved drop-down answer: its items grouped by category.
 */
public class ItemSubItemModel {
    @SerializedName(value = "ItemsWithCategories", alternate = {"itemsWithCategories"})
    private List<ItemsWithCategory> itemsWithCategories;

    public List<ItemsWithCategory> getItemsWithCategories() {
        return itemsWithCategories;
    }
}
