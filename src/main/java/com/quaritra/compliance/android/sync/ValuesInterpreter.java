/*
 * Serves as the JSON Interpreter that handles Date fields only: it writes them in one ISO format
 * and reads them by trying several ISO formats. Every other field is written as JSON null and
 * skipped when read, and readValue returns true only when it set the field.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.json.Interpreter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import timber.log.Timber;

public class ValuesInterpreter implements Interpreter {

    public static final String TAG = ValuesInterpreter.class.getSimpleName();

    @Override
    public <T> void writeValue(JsonWriter writer, T object, Object value, Field field) throws IllegalAccessException, IOException {
        if (field.getType() == Date.class) {
            writer.value(Constants.ISO_FULL_DATE_FORMAT.format((Date) value));
        } else {
            // Any field that isn't a Date is written as JSON null, whatever its value.
            writer.nullValue();//skip not processable values
        }
    }

    @Override
    public <T> boolean readValue(JsonReader reader, T object, Field field) throws IllegalAccessException, IOException {
        if (field.getType() == Date.class) {
            String dateString = reader.nextString();
            if (dateString != null) {
                Date date = null;
                // The formats are tried in order and the first one that parses wins. Because
                // DateFormat.parse(String) can succeed without using up the whole string, the
                // order decides which pattern is applied.
                for (DateFormat dateFormat : new DateFormat[] {
                        Constants.ISO_FULL_DATE_FORMAT_TZ,
                        Constants.ISO_FULL_DATE_FORMAT,
                        Constants.ISO_DATE_FORMAT_TZ,
                        Constants.ISO_DATE_FORMAT
                }) {
                    try {
                        date = dateFormat.parse(dateString);
                    } catch (ParseException e) {
                        // try the next format
                    }
                    if (date != null) {
                        field.set(object, date);
                        // A true result tells the caller the field was set; any other outcome
                        // below returns false and leaves the field unchanged.
                        return true;
                    }
                }
                // the value was already consumed by nextString()
                Timber.w("unable to parse the date: %s", dateString);
            } else {
                reader.skipValue();
            }
        } else {
            // The value is still consumed, so the reader stays in line with the next name.
            reader.skipValue(); //skip not processable values
        }
        return false;
    }
}
