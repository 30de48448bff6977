/*
 * Builds a Gson instance with a chosen Date serializer and UPPER_CAMEL_CASE field names. Nulls are
 * written and HTML is not escaped. Final, transient and static fields are skipped. setDateType
 * registers the date adapters, and build falls back to ISO output when no type was set.
 */
package com.quaritra.compliance.android.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.Date;

public class CMOGsonBuilder {

	GsonBuilder builder;
	DateSerializerTypes dateType;

	public CMOGsonBuilder setDateType(DateSerializerTypes dateType) {
		// Every date type gets DateDeserializer for reading, and the serializer registered next
		// handles writing.
		builder.registerTypeAdapter(Date.class, new DateDeserializer());
		if (dateType == DateSerializerTypes.DOT_NET) {
			builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
		}
		else if (dateType == DateSerializerTypes.ISO) {
			builder.registerTypeAdapter(Date.class, new ISODateSerializer());
		}
		this.dateType = dateType;
		return this;
	}

	public CMOGsonBuilder() {
        this.builder = new GsonBuilder();
	}

	public Gson build() {
        Gson gson;

		// Without setDateType only the ISO serializer is registered, so no DateDeserializer is
		// set.
		if (this.dateType == null) {
			this.builder.registerTypeAdapter(Date.class, new ISODateSerializer());
		}

		this.builder.disableHtmlEscaping().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).setFieldNamingPolicy(
				FieldNamingPolicy.UPPER_CAMEL_CASE).serializeNulls();
		gson = builder.create();
		return gson;
	}

	public enum DateSerializerTypes {DOT_NET, ISO}
}
