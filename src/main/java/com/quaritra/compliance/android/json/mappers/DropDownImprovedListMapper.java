/*
 * Flattens an ItemSubItemModel's categorized items into one flat list of DropDownImprovedItems,
 * built eagerly in the constructor. The list always opens with an empty, unflagged entry. An item
 * whose text equals a category's text is preceded, once, by a flagged entry holding that
 * category's first item value.
 */
package com.quaritra.compliance.android.json.mappers;

import com.quaritra.compliance.android.json.entities.DropDownImprovedItems;
import com.quaritra.compliance.android.json.entities.Item;
import com.quaritra.compliance.android.json.entities.ItemSubItemModel;
import com.quaritra.compliance.android.json.entities.ItemsWithCategory;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DropDownImprovedListMapper {
    /**
     * Source model. It is read only while generateList runs.
     */
    private ItemSubItemModel itemSubItemModel;
    private List<DropDownImprovedItems> itemsList;
    public DropDownImprovedListMapper(ItemSubItemModel itemSubItemModel) {
        this.itemSubItemModel = itemSubItemModel;
        this.itemsList= new ArrayList<>();
        generateList();
    }

    /**
     * Rebuilds itemsList from scratch. Every category must contain at least one item, because
     * get(0) below throws on an empty category.
     */
    private void generateList(){
        itemsList.clear();
        itemsList.add(new DropDownImprovedItems("","",false));
        List<Item> items=new ArrayList<>();
        List<ItemsWithCategory> itemsWithCategories = itemSubItemModel.getItemsWithCategories();
        HashMap<String, String> textIdMap = new HashMap<>();

        // Maps each category text to the value of its first item. Two categories with the same
        // text leave only the later value.
        for (int i=0;i<itemsWithCategories.size();i++) {
            textIdMap.put(itemSubItemModel.getItemsWithCategories().get(i).getText(), itemSubItemModel.getItemsWithCategories().get(i).getItems().get(0).getValue());
        }

        // When this loop ends, items holds the items of all categories in order. The list below is
        // built from it.
        for (int i=0;i<itemSubItemModel.getItemsWithCategories().size();i++) {items.addAll(itemSubItemModel.getItemsWithCategories().get(i).getItems());}

        // Example: category "Fire" whose first item has value "12", and a later item with text
        // "Fire" and value "7". This adds ("12","",true), then ("Fire","7",false).
        for (int i=0; i<items.size();i++){
            // Items with a null or empty value are added as unflagged entries carrying that value
            // and no second string.
            if (Strings.isNullOrEmpty(items.get(i).getValue())){
                itemsList.add(new DropDownImprovedItems(items.get(i).getValue(),"",false));
            }else{
                if (textIdMap.containsKey(items.get(i).getText())){
                    itemsList.add(new DropDownImprovedItems(textIdMap.get(items.get(i).getText()),"",true));
                    itemsList.add(new DropDownImprovedItems(items.get(i).getText(),items.get(i).getValue(),false));
                    // Removing the key means a second item with the same text gets no flagged
                    // entry before it.
                    textIdMap.remove(items.get(i).getText());
                }else{
                    itemsList.add(new DropDownImprovedItems(items.get(i).getText(),items.get(i).getValue(),false));
                }
            }
        }
    }


    public List<DropDownImprovedItems> getItemsList(){
        if (this.itemsList == null) {
            return new ArrayList<>();
        } else {
            // Returns the stored list, which begins with an empty, unflagged entry, not a copy.
            return this.itemsList;
        }
    }




}
