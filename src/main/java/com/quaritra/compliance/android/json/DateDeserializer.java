/*
 * Turns a JSON string into a Date. It accepts either a /Date(millis)/ wrapper or one of four
 * formats from Constants, tried in turn. A string that matches none is logged and rejected with
 * IllegalStateException.
 */
package com.quaritra.compliance.android.json;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		final String jObj = json.getAsJsonPrimitive().getAsString();
		Pattern startsWithMilliSecond = Pattern
				.compile("\\/(Date\\((-?.*?)([+-].*)?\\))\\/");
		// check if date is a milisecond date
		if (jObj.contains("Date")) {
			// Keeps only group 2, the millisecond part. For example "/Date(1500000000000+0200)/"
			// becomes "1500000000000", and the offset is dropped.
			String date = startsWithMilliSecond.matcher(
					json.getAsJsonPrimitive().getAsString())
					.replaceAll("$2");

			return new Date(Long.valueOf(date));
		} else {
			Date d = null;
			// loop through differnt date formats
			DateFormat[] formats = {Constants.ISO_FULL_DATE_FORMAT_TZ, Constants.ISO_FULL_DATE_FORMAT, Constants.ISO_DATE_FORMAT_TZ, Constants.ISO_DATE_FORMAT};
			// The first format that parses wins. DateFormat.parse can accept a leading prefix of
			// the text, so this order decides the result.
			for (DateFormat f : formats) {
				try {
					d = f.parse(jObj);
				} catch (ParseException e) {
				}
				if (d != null) {
					break;
				}
			}
			if (d == null) {
				Timber.w("unable to parse the date: %s", jObj);
				throw new IllegalStateException("cannot parse Date: " + jObj);
			}
			return d;
		}
	}
}
