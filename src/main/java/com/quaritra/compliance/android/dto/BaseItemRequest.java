/*
 * Empty base type for the per-item request bodies that short models build.
 */
package com.quaritra.compliance.android.dto;

public class BaseItemRequest {
}
