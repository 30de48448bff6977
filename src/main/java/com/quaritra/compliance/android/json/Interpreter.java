package com.quaritra.compliance.android.json;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Interpreter reads or writes value of unknown field
 * <p>{@link JsonSerializer} handles primitive, boxed primitive and String fields itself and calls this interface
 * for fields of any other type.
 */
public interface Interpreter {

	/**
	 * Interpreter writes unknown value.
	 * <p>This method is called when serializer meets a non-null value of unsupported type.
	 * @param writer new value should be written to
	 * @param object object to get field
	 * @param value value got from field, save it to writer
	 * @param field field to write value from
	 * @param <T> type of object
	 * @throws IllegalAccessException if accessing field failed
	 * @throws IOException if appending to writer failed
	 */
	<T> void writeValue(JsonWriter writer, T object, Object value, Field field) throws IllegalAccessException, IOException;

	/**
	 * Interpreter reads unknown value.
	 * <p>This method is called when serializer meets a field of unsupported type.
	 * @param reader JsonReader to read value from
	 * @param object object to write values to
	 * @param field field to write value to
	 * @param <T> type of object
	 * @return {@code true} if value was read into the field
	 * @throws IllegalAccessException if accessing field failed
	 * @throws IOException if reading field value failed
	 */
	<T> boolean readValue(JsonReader reader, T object, Field field) throws IllegalAccessException, IOException;
}
