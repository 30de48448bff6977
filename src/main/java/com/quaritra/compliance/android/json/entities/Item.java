package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An item of an improved drop-down answer: the caption and the value saved as the answer.
 */
public class Item {
    @SerializedName(value = "Text", alternate = {"text"})
    private String text;
    @SerializedName(value = "Value", alternate = {"value"})
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
