package com.quaritra.compliance.android.json.entities;

/**
 * <p>
 * Class for representing response of question-dropdown item, which can be hierarchical.
 * In this case parentId matches id of higher-level item
 * </p>
 */
public class DropDownImprovedItems {
    private String value;
    private String parentId;
    /**
     * Fields are set only by the constructor and have no setters. The item holds no id of its own,
     * only its parent's id.
     */
    private boolean isGroup;

    /**
     * Sets initial values of questionDropDownItem
     *
     * @param value text of item
     * @param parentId id of higher-level item
     * @param isGroup boolean which show if this is Hierarchy Path
     */
    public DropDownImprovedItems(String value, String parentId, boolean isGroup) {
        this.value = value;
        this.parentId = parentId;
        this.isGroup = isGroup;
    }

    /**
     * Returns text of dropdown item
     *
     * @return text of dropdown item
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns boolean which show if this is Hierarchy Path
     *
     * @return boolean which show if this is Hierarchy Path
     */
    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Returns id of higher-level item, which can be used for creating structured hierarchy
     *
     * @return id of higher-level item, which can be used for creating structured hierarchy
     */
    public String getParentId() {
        return parentId;
    }
}
