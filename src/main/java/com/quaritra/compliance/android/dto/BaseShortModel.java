/*
 * Abstract summary model whose subclasses each build a request object for their own item.
 */
package com.quaritra.compliance.android.dto;

public abstract class BaseShortModel {

    public abstract BaseItemRequest getItemRequest();
}
