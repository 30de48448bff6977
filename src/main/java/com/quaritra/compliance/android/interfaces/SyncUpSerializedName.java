/*
 * Annotation kept at runtime, so reflection can read a string name attached to a field or method.
 */
package com.quaritra.compliance.android.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SyncUpSerializedName {
	String value();
}
