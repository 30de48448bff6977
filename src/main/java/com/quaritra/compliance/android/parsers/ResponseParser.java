package com.quaritra.compliance.android.parsers;

import android.util.JsonReader;
import android.util.JsonToken;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.DatabaseModel;
import com.quaritra.compliance.android.events.DatabaseModelParsedEvent;
import com.quaritra.compliance.android.events.DatabaseModelParsingError;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncErrorsStat;
import com.quaritra.compliance.android.sync.ValuesInterpreter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Reads the database model of an old-scheme sync module into the tables.
 * <p>The input is one JSON object whose names are table names ({@link DatabaseModel#ENTITIES})
 * and whose values are arrays of rows keyed by column name, e.g.
 * {@code {"Likelihood":[{"LikelihoodID":"…","Name":"Low","Code":1,"ModifiedDateTime":"…"}],"Report":[]}}.
 * Every row is stored with createOrUpdate, in batches of
 * {@link JsonSerializer#MAX_ITEMS_IN_PARTIAL_JSON_ARRAY}. Values that are not arrays (e.g. the
 * SETTINGS flag RestrictToSingleOrgUnitOnMobile) are skipped; arrays under an unknown name are
 * reported to {@link SyncErrorsStat} and skipped.
 */
public class ResponseParser {

    /**
     * Reads the JSON object (UTF-8) from the stream and closes it.
     */
    public void parse(InputStream in) throws Exception {
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            JsonSerializer serializer = new JsonSerializer(new ValuesInterpreter());
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                    Timber.d("skipping value %s, not a table", name);
                    reader.skipValue();
                    continue;
                }
                Class<?> entityClass = DatabaseModel.ENTITIES.get(name);
                if (entityClass == null) {
                    Timber.w("unknown table %s, skipped", name);
                    SyncErrorsStat.getInstance().registerMissingEntity(name);
                    reader.skipValue();
                    continue;
                }
                parseTable(reader, serializer, entityClass);
            }
            reader.endObject();
        } catch (Exception e) {
            CmoApplication.getInstance().getEventBus().post(new DatabaseModelParsingError());
            throw e;
        } finally {
            reader.close();
        }
        CmoApplication.getInstance().getEventBus().post(new DatabaseModelParsedEvent());
    }

    /**
     * Reads one table array batch by batch and stores each batch in one transaction.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void parseTable(JsonReader reader, JsonSerializer serializer, Class<?> entityClass) throws Exception {
        final CMOBaseDaoImpl dao = new CMOBaseDaoImpl(HelperFactory.getHelper().getConnectionSource(), entityClass);
        int count = 0;
        do {
            final Collection<?> rows = serializer.deserializeArray(reader, entityClass);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    for (Object row : rows) {
                        dao.createOrUpdate(row);
                    }
                    return null;
                }
            });
            count += rows.size();
        } while (!serializer.isArrayEnded());
        Timber.d("stored %d rows of %s", count, entityClass.getSimpleName());
    }
}
