package com.quaritra.compliance.android.json;

import com.quaritra.compliance.android.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.Date;

public class ISODateSerializer implements com.google.gson.JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Uses ISO_FULL_DATE_FORMAT, one of the formats DateDeserializer tries, so written dates
		// can be read back.
		return new JsonPrimitive(Constants.ISO_FULL_DATE_FORMAT.format(src));
	}
}
