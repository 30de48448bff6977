package com.quaritra.compliance.android.json;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.quaritra.compliance.android.annotations.Mapper;
import com.quaritra.compliance.android.sync.SyncErrorsStat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * A <em>streaming Json de/serializer</em>.
 * <p>This class is used for serializing objects to and from their streaming-based JSon representation using
 * {@link JsonWriter} and {@link JsonReader}.
 * <p>Primitive, boxed primitive and String fields are handled directly; fields of other types are passed to an {@link Interpreter}.
 */

@SuppressWarnings("OverlyComplexClass")
public class JsonSerializer {

	private final static String TAG = JsonSerializer.class.getSimpleName();
    /**
     * Maximum number of items returned by one call of {@link #deserializeArray(android.util.JsonReader, Class)}.
     */
    public static final int MAX_ITEMS_IN_PARTIAL_JSON_ARRAY = 25000;
    private Interpreter interpreter;
	/**
	 * Indicates if the last call of {@link #deserializeArray(android.util.JsonReader, Class)} read the array to its end,
	 * so the next call has to start a new array.
	 */
	private boolean isArrayEnded = true;
	/**
	 * Fields of the current object not yet matched by any JSON name; rebuilt per object and set to
	 * null afterwards, so one instance must not read two objects at once.
	 */
	Set<Field> dbModelEntityFields;

	/**
	 * Creates serializer with non-specific interpreter.
	 * @see Interpreter
	 * @see DefaultInterpreter
	 */
	public JsonSerializer() {
		this.interpreter = new DefaultInterpreter();
	}

	/**
	 * Creates serializer with specified interpreter
	 * @param interpreter interpreter to serialize with
	 * @see Interpreter
	 */
	public JsonSerializer(final Interpreter interpreter) {
		// Fail at construction rather than on the first unsupported field.
		if (interpreter == null) {
			throw new NullPointerException("interpreter should not be null");
		}
		this.interpreter = interpreter;
	}

	/**
	 * Serialize set of objects to JSon format.
	 * <p>Boolean values are written as real boolean values. Strings are written as strings.
	 * <p>Null values of reference fields are written as null; values of unsupported types are passed to the interpreter.
	 * @param writer writer to write to
	 * @param items list items to be serialized
	 * @param tClass class for each list items
	 * @param <T> class of each item
	 * @throws java.lang.IllegalAccessException if unable to get data
	 * @throws java.io.IOException if unable to appending data to JsonWriter
	 */
    public <T> void serialize(final JsonWriter writer, final Collection<T> items, final Class<T> tClass) throws IllegalAccessException, IOException {
        if (writer == null) {
            throw new NullPointerException("writer is null");
        }
        if (tClass == null) {
            throw new NullPointerException("class is not specified");
        }
        // A null collection is written as an empty array, the same as an empty one.
        if (items == null) {
            writer.beginArray();
            writer.endArray();
            return;
        }
        if (items.isEmpty()) {
            writer.beginArray();
            writer.endArray();
            return;
        }
        // Built once and reused for every item; its key order sets the order of names in each
        // object.
        final Map<String, Field> fields = Mapper.createFieldMap(tClass);
        writer.beginArray();
        for (final T item : items) {
            this.serialize(writer, item, fields);
        }
        writer.endArray();
    }

	/**
	 * Deserializes an array from json
	 * @param reader json reader
	 * @param tClass class to deserialize to
	 * @return array of objects of specified class
	 * @throws IOException if reading values of one or more fields failed
	 * @throws InstantiationException if constructing instance failed
	 * @throws IllegalAccessException if setting values to values failed
	 * @param <T> class to deserialize to
	 */
	public <T> Collection<T> deserialize(final JsonReader reader, final Class<T> tClass) throws InstantiationException, IllegalAccessException, IOException {
		checkReaderAndClass(reader, tClass);
		// Both maps are built once per call and shared by every object read.
		final Map<String, Field> mappedFields = Mapper.createFieldMap(tClass);
		final Map<Field, Boolean> mappedIsNotNulls = Mapper.createNotNullMap(mappedFields.values());
		int count = 0;
		Collection<T> objects = new ArrayList<>();
		//if it's just array and not an object
		if (reader.peek() == JsonToken.BEGIN_ARRAY) {
			reader.beginArray();
			Timber.d("deserializing objects of type " + tClass.getSimpleName() + " started");
			while (reader.hasNext()) {
				objects.add(this.deserializeObject(reader, tClass, mappedFields, mappedIsNotNulls));
				count++;
				if (count % 500 == 0) {
					Timber.d("deserialized " + count + " objects of type " + tClass.getSimpleName());
				}
			}
			Timber.d("deserializing objects of type " + tClass.getSimpleName() + " finished");
			reader.endArray();
		}
		else {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				objects.add(this.deserializeObject(reader, tClass, mappedFields, mappedIsNotNulls));
			}
			else {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
				}
			}
		}
		return objects;
	}

	/**
	 * Deserializes an array from json.
	 * <p>This method is used for partial deserialization: each call returns at most
	 * {@link #MAX_ITEMS_IN_PARTIAL_JSON_ARRAY} objects and continues where the previous call stopped.
	 * <p>When array is done, this method sets {@link #isArrayEnded} flag to {@code true}.
	 * @param reader JsonReader to read data from
	 * @param tClass class of objects to be deserialized
	 * @return new collection of deserialized objects
	 * @param <T> class to be deserialized
	 * @throws IOException if reading from JsonReader failed
	 * @throws IllegalAccessException if setting value failed
	 * @throws InstantiationException if creating instance failed
	 * @throws IllegalStateException if a new array has to be started and reader is not at the beginning of an array
	 */
	public <T> Collection<T> deserializeArray(final JsonReader reader, final Class<T> tClass)
			throws IOException, InstantiationException, IllegalAccessException {
		checkReaderAndClass(reader, tClass);
		final Map<String, Field> mappedFields = Mapper.createFieldMap(tClass);
		final Map<Field, Boolean> mappedIsNotNulls = Mapper.createNotNullMap(mappedFields.values());
		final Collection<T> objects = new ArrayList<>();
		// count restarts on every call, so the limit applies per batch rather than to the whole
		// array.
		int count = 0;
		// Only a call after a finished array opens a new one; a continuation resumes inside it, so
		// the reader must not be moved between calls.
		if (isArrayEnded) {
			if (reader.peek() != JsonToken.BEGIN_ARRAY) {
				throw new IllegalStateException("reader is not near array");
			}
			reader.beginArray();
			isArrayEnded = false;
		}
		Timber.d("deserializing objects of type " + tClass.getSimpleName() + " started");
		while (reader.hasNext()) {
			objects.add(this.deserializeObject(reader, tClass, mappedFields, mappedIsNotNulls));
			count++;
			if (count % 5000 == 0) {
				Timber.d("deserialized " + count + " objects of type " + tClass.getSimpleName());
			}
			// Returns with the reader still inside the array and isArrayEnded false: 60000 items
			// come back as 25000, 25000, 10000. With exactly 25000 items the second call returns
			// empty and closes the array.
			if (count % MAX_ITEMS_IN_PARTIAL_JSON_ARRAY == 0) {
				return objects;
			}
		}
		Timber.d("deserializing objects of type " + tClass.getSimpleName() + " finished");
		// Closing here leaves the reader after the array for the caller.
		reader.endArray();
		isArrayEnded = true;
		return objects;
	}

	private <T> void checkReaderAndClass(final JsonReader reader, final Class<T> tClass) {
		if (reader == null) {
			throw new NullPointerException("writer is null");
		}
		if (tClass == null) {
			throw new NullPointerException("class is not specified");
		}
	}

	/**
	 * Serialize data from field given from JsonWriter.
	 * @param writer JsonWriter to write to
	 * @param data object containing value to be serialized
	 * @param mappedFields map of field values serializer should go through and get object value from
	 * @param <T> type of data to serialize
	 * @throws IllegalAccessException if accessing item failed
	 * @throws IOException if appending to writer failed
	 */
	private <T> void serialize(final JsonWriter writer, final T data, final Map<String, Field> mappedFields) throws IllegalAccessException, IOException {
		writer.beginObject();
		// Every mapped field is written, nulls included, so each object carries the same names.
		for (final String fieldName : mappedFields.keySet()) {
			writer.name(fieldName);
			this.writeValue(writer, data, mappedFields.get(fieldName));
		}
		writer.endObject();
	}

	/**
	 * Universal algorithm to write values from fields to appropriate JsonWriter.
	 * <p>Primitive types are written here; other types are passed to {@link #writeNullableValue}.
	 * @param writer writer to save value to
	 * @param data data to get value from based on field
	 * @param field field to get value from
	 * @param <T> data type
	 * @throws IllegalAccessException if accessing field failed
	 * @throws IOException if saving value to JsonWriter failed
	 */
	private <T> void writeValue(final JsonWriter writer, final T data, final Field field) throws IllegalAccessException, IOException {
		//first, check primitive types
		if (field.getType() == byte.class) {
			// Primitive fields use typed getters, so no boxing or null check is needed.
			writer.value(field.getByte(data));
		}
		else {
			if (field.getType() == short.class) {
				writer.value(field.getShort(data));
			}
			else {
				if (field.getType() == int.class) {
					writer.value(field.getInt(data));
				}
				else {
					if (field.getType() == long.class) {
						writer.value(field.getLong(data));
					}
					else {
						if (field.getType() == float.class) {
							writer.value(field.getFloat(data));
						}
						else {
							if (field.getType() == double.class) {
								writer.value(field.getDouble(data));
							}
							else {
								if (field.getType() == boolean.class) {
									writer.value(field.getBoolean(data));
								}
								else {
									if (field.getType() == char.class) {
										writer.value(String.valueOf(field.getChar(data)));
									}
									else {
										// Boxed types and String also go this way, so their null
										// check happens first.
										writeNullableValue(writer, data, field);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * If field value is not primitive or is null
	 * @param writer writer to write value to
	 * @param data data to get value from
	 * @param field field to get value of
	 * @param <T> data type
	 * @throws IllegalAccessException if accessing field failed
	 * @throws IOException if writing to JsonWriter failed
	 */
	private <T> void writeNullableValue(final JsonWriter writer, final T data, final Field field) throws IllegalAccessException, IOException {
		// Needed for private fields; the flag stays set on the shared Field object.
		field.setAccessible(true);
		final Object value = field.get(data);
		if (value == null) {
			// JSON null covers every reference type, so the interpreter never receives null.
			writer.nullValue();
		}
		else {
			//check supported data types
			if (field.getType() == Byte.class) {
				writer.value((Byte) value);
			}
			else {
				if (field.getType() == Short.class) {
					writer.value((Short) value);
				}
				else {
					if (field.getType() == Integer.class) {
						writer.value((Integer) value);
					}
					else {
						if (field.getType() == Long.class) {
							writer.value((Long) value);
						}
						else {
							if (field.getType() == Float.class) {
								writer.value((Float) value);
							}
							else {
								if (field.getType() == Double.class) {
									writer.value((Double) value);
								}
								else {
									if (field.getType() == Boolean.class) {
										writer.value((Boolean) value);
									}
									else {
										if (field.getType() == Character.class) {
											writer.value(value.toString());
										}
										else {
											if (field.getType() == String.class) {
												writer.value((String) value);
											}
											else {
												//if none of the types is proper, pass this field to interpreted
												interpreter.writeValue(writer, data, value, field);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Universal algorithm to read values from fields to appropriate JsonReader.
	 * <p>Primitive, boxed primitive and String types are read here; other types are passed to the interpreter.
	 * @param reader reader to read value from
	 * @param data object to set values to
	 * @param tClass class of each of objects
	 * @param field field to set value to
	 * @param mappedIsNotNulls flags indicating if field is not null
	 * @param <T> type of data
	 * @return {@code false} if the interpreter could not read the value
	 * @throws IllegalAccessException if setting value failed
	 * @throws IOException if reading from JsonReader failed
	 */
	private <T> boolean readValue(final JsonReader reader, final T data, final Class<T> tClass, final Field field, final Map<Field, Boolean> mappedIsNotNulls) throws IllegalAccessException, IOException {
		// Any failure, including the not-null check and a field missing from mappedIsNotNulls, is
		// rethrown as IllegalStateException naming class and field.
		try {
			if (mappedIsNotNulls.get(field)) {
				// A field marked not null rejects JSON null instead of keeping its default value.
				if (reader.peek() == JsonToken.NULL) {
					throw new NullPointerException("null value in not null field (class " + tClass.getName() + ", field " + field.getName() + ") ");
				}
				if (field.getType() == byte.class) {
					// nextInt then a narrowing cast: 300 stored in a byte becomes 44.
					field.setByte(data, (byte) reader.nextInt());
				}
				else {
					if (field.getType() == short.class) {
						field.setShort(data, (short) reader.nextInt());
					}
					else {
						if (field.getType() == int.class) {
							// Read as double and cast, so 3.0 is accepted and 3.7 is stored as 3.
							field.setInt(data, (int) reader.nextDouble());
						}
						else {
							if (field.getType() == long.class) {
								field.setLong(data, reader.nextLong());
							}
							else {
								if (field.getType() == float.class) {
									field.setFloat(data, (float) reader.nextDouble());
								}
								else {
									if (field.getType() == double.class) {
										field.setDouble(data, reader.nextDouble());
									}
									else {
										if (field.getType() == boolean.class) {
											field.setBoolean(data, reader.nextBoolean());
										}
										else {
											if (field.getType() == char.class) {
												// Only the first character is kept; an empty string
												// throws and is wrapped below.
												field.setChar(data, reader.nextString().charAt(0));
											}
											else {
												//check for strings
												if (field.getType() == String.class) {
													field.set(data, reader.nextString());
												}
												else { //if it's not a string, pass it to interpreter
													return interpreter.readValue(reader, data, field);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			else { //for nullable fields we should pass it as objects - create wrapper for these
				// Skipping JSON null leaves whatever value the constructor set instead of
				// assigning null.
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
				} else {
					if (field.getType() == Byte.class) {
						// The cast makes the value box as Byte to match the field; Field.set would
						// reject an Integer here.
						field.set(data, (byte) reader.nextInt());
					} else {
						if (field.getType() == Short.class) {
							field.set(data, (short) reader.nextInt());
						} else {
							if (field.getType() == Integer.class) {
								field.set(data, reader.nextInt());
							} else {
								if (field.getType() == Long.class) {
									field.set(data, reader.nextLong());
								} else {
									if (field.getType() == Float.class) {
										// Cast so the value boxes as Float; a Double would be
										// rejected by Field.set.
										field.set(data, (float) reader.nextDouble());
									} else {
										if (field.getType() == Double.class) {
											field.set(data, reader.nextDouble());
										} else {
											if (field.getType() == Boolean.class) {
												field.set(data, reader.nextBoolean());
											} else {
												if (field.getType() == Character.class) {
													field.set(data, reader.nextString().charAt(0));
												} else {
													//check for strings
													if (field.getType() == String.class) {
														field.set(data, reader.nextString());
													} else { //if it's not a string, pass it to interpreter
														return interpreter.readValue(reader, data, field);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("an error occured while parsing JSon. " + "Class: " + tClass.getSimpleName() + " Field: " + field.getName() +
					                                "  Reader: " + reader.toString(),
					e);
		}
		// Also reached when a nullable field's JSON null was skipped.
		return true;
	}

	/**
	 * Universal algorithm to read object from appropriate JsonReader.
	 * @param reader reader to read object from
	 * @param tClass java class of deserializing type
	 * @param mappedFields map for all fields from tClass
	 * @param mappedIsNotNulls flags indicating if field is not null
	 * @param <T> type of class
	 * @return target object
	 * @throws IllegalAccessException if setting and field access failed
	 * @throws IOException if reading failed
	 * @throws InstantiationException if instantiating failed
	 */
	private <T> T deserializeObject(final JsonReader reader, final Class<T> tClass, final Map<String, Field> mappedFields,
			final Map<Field, Boolean> mappedIsNotNulls)
			throws IllegalAccessException, InstantiationException, IOException {
		// If SyncErrorsStat already reports excess fields for this class, per-object tracking of
		// unmatched fields is skipped.
		boolean hasExcessFields = SyncErrorsStat.getInstance().hasExcessFieldsForClass(tClass);
		reader.beginObject();
		// Requires an accessible no-argument constructor, otherwise InstantiationException or
		// IllegalAccessException.
		final T object = tClass.newInstance();
		if (!hasExcessFields) {
			// Starts with every mapped field; each matching JSON name removes one, leaving those
			// the JSON lacked.
			dbModelEntityFields = new HashSet<>(mappedFields.values());
		}
		//reading fields once one by one, no way back to the field
		while (reader.hasNext()) {
			//json field name
			final String name = reader.nextName();
			//if current json name is not an actual field near the object, skip value paired with the name
			final Field field = mappedFields.get(name);
			if (field == null) {
                // Unknown names are reported and their values skipped, keeping the reader on the
                // next name.
                SyncErrorsStat.getInstance().registerMissingField(tClass, name);
				reader.skipValue();
				continue;
			}
			if (!hasExcessFields){
				dbModelEntityFields.remove(field);
			}
			//try read the value
			if (!this.readValue(reader, object, tClass, field, mappedIsNotNulls)) {
				Timber.e("FAILED to read field named:'"+name+"' for class '"+tClass.getSimpleName()+
						         "'. Possible reason: unsupported field type");
			}
		}
		if (!hasExcessFields) {
			// Reports fields absent from this object: a class with fields A, B, C read from
			// {"A":1} reports B and C.
			SyncErrorsStat.getInstance().registerExcessFields(tClass, dbModelEntityFields);
			dbModelEntityFields = null;
		}
		reader.endObject();
		return object;
	}

	/**
	 * Returns whether the last call of {@link #deserializeArray(android.util.JsonReader, Class)} read the array to its end.
	 * <p>If this flag is <code>false</code>, the array still has items and the next call of
	 * {@link #deserializeArray(android.util.JsonReader, Class)} continues reading it.
	 * @return definition of array serialization completion
	 */
	public boolean isArrayEnded() {
		return isArrayEnded;
	}

	/**
	 * Default interpreter for type-specific objects.
	 * <p>This interpreter writes value as string; when reading, it skips the value and reports failure.
	 */
	public static class DefaultInterpreter implements Interpreter {

		@Override
		public <T> void writeValue(JsonWriter writer, T object, Object value, Field field) throws IllegalAccessException, IOException {
			// Any non-null value is written as its toString() text.
			writer.value(value.toString());
		}

		@Override
		public <T> boolean readValue(JsonReader reader, T object, Field field) throws IllegalAccessException, IOException {
			// Skipping keeps the reader on the next name although nothing was stored; false makes
			// deserializeObject log the field.
			reader.skipValue();
			return false;
		}
	}
}
