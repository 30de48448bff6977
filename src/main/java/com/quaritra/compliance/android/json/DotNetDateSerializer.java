package com.quaritra.compliance.android.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes dates in the .NET JSON form {@code /Date(<milliseconds since the epoch>)/}, which
 * DateDeserializer reads back.
 */
public class DotNetDateSerializer implements com.google.gson.JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive("/Date(" + src.getTime() + ")/");
    }
}
