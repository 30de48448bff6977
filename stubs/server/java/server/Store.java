// Stand-in for the company's server (local runs and tests only): the data store behind
// server.ComplianceServer. It holds the tables (rows keyed by column name, as the app's entities
// name them), the accounts, the tokens handed out and the files, seeded from /seed/ on the classpath.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    /** Old-scheme (zip) modules and the seed file each starts from. */
    static final String[][] ZIP_MODULES = {
            {"SETTINGS", "settings.json"},
            {"DICTIONARY", "dictionary.json"},
            {"AUDITEE", "auditees.json"},
            {"BULLETIN", "bulletins.json"},
            {"COMPETENCE", "competences.json"},
    };
    /** Per-object data seeded at start: templates and documents. */
    static final String[] OBJECT_SEEDS = {"templates.json", "documents.json", "actions.json", "findings.json"};

    /** Tables by lower-cased name; each keeps the name it was first given. */
    private final Map<String, Table> tables = new LinkedHashMap<>();
    /** Zip module name to its table names, in order. */
    private final Map<String, List<String>> moduleTables = new HashMap<>();
    /** Non-table keys of a zip module (e.g. RestrictToSingleOrgUnitOnMobile). */
    private final Map<String, JsonObject> moduleExtras = new HashMap<>();

    final List<JsonObject> companies = new ArrayList<>();
    final List<JsonObject> accounts = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();

    static class Table {
        final String name;
        final List<JsonObject> rows = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }
    }

    static class Session {
        final JsonObject account;
        final long expires;

        Session(JsonObject account, long expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    static class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    Store() {
        JsonObject acc = readSeed("accounts.json").getAsJsonObject();
        for (JsonElement e : acc.getAsJsonArray("Companies")) companies.add(e.getAsJsonObject());
        for (JsonElement e : acc.getAsJsonArray("Accounts")) accounts.add(e.getAsJsonObject());
        for (String[] m : ZIP_MODULES) {
            List<String> names = new ArrayList<>();
            JsonObject extras = new JsonObject();
            for (Map.Entry<String, JsonElement> e : readSeed(m[1]).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    names.add(e.getKey());
                    putRows(e.getKey(), e.getValue().getAsJsonArray());
                } else {
                    extras.add(e.getKey(), e.getValue());
                }
            }
            moduleTables.put(m[0], names);
            moduleExtras.put(m[0], extras);
        }
        for (String seed : OBJECT_SEEDS) {
            for (Map.Entry<String, JsonElement> e : readSeed(seed).getAsJsonObject().entrySet()) {
                putRows(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
    }

    static JsonElement readSeed(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/seed/" + name)) {
            if (in == null) throw new IllegalStateException("seed file missing from the classpath: /seed/" + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + name, e);
        }
    }

    static byte[] readSeedFile(String name) {
        if (name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        try (InputStream in = Store.class.getResourceAsStream("/seed/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    // ---- tables ----

    synchronized Table table(String name) {
        Table t = tables.get(name.toLowerCase(Locale.ROOT));
        if (t == null) {
            t = new Table(name);
            tables.put(name.toLowerCase(Locale.ROOT), t);
        }
        return t;
    }

    synchronized List<JsonObject> rows(String name) {
        Table t = tables.get(name.toLowerCase(Locale.ROOT));
        return t == null ? new ArrayList<>() : new ArrayList<>(t.rows);
    }

    synchronized List<String> moduleTables(String module) {
        return new ArrayList<>(moduleTables.get(module));
    }

    synchronized JsonObject moduleExtras(String module) {
        return moduleExtras.get(module).deepCopy();
    }

    /**
     * Stores uploaded rows. A row replaces the stored row with the same key (the table's id column),
     * a row of a link table without an id column replaces an equal row. A zip module also gets the
     * table in its list, so the next download of that module returns it.
     */
    synchronized void putRows(String tableName, JsonArray rows) {
        Table t = table(tableName);
        for (JsonElement e : rows) {
            if (!e.isJsonObject()) continue;
            JsonObject row = withoutNulls(e.getAsJsonObject());
            String key = keyColumn(t.name, row);
            int found = -1;
            for (int i = 0; i < t.rows.size() && found < 0; i++) {
                JsonObject old = t.rows.get(i);
                if (key != null ? same(get(old, key), get(row, key)) : old.equals(row)) found = i;
            }
            if (found >= 0) t.rows.set(found, row);
            else t.rows.add(row);
        }
    }

    synchronized void addToModule(String module, String tableName) {
        List<String> names = moduleTables.get(module);
        for (String n : names) if (n.equalsIgnoreCase(tableName)) return;
        names.add(tableName);
    }

    /** The id column of a table: TableID, or TableID without a plural s, or a known exception. */
    static String keyColumn(String table, JsonObject row) {
        String[] candidates = {
                table + "ID",
                table.endsWith("s") ? table.substring(0, table.length() - 1) + "ID" : null,
                KEY_EXCEPTIONS.get(table.toLowerCase(Locale.ROOT)),
        };
        for (String c : candidates) {
            if (c != null && get(row, c) != null) return c;
        }
        return null;
    }

    static final Map<String, String> KEY_EXCEPTIONS = new HashMap<>();

    static {
        KEY_EXCEPTIONS.put("findingcustomfields", "NonComplianceCustomFieldID");
    }

    /** A column value, the name matched without regard to case (SQLite column names ignore it too). */
    static JsonElement get(JsonObject row, String column) {
        JsonElement v = row.get(column);
        if (v == null) {
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(column)) {
                    v = e.getValue();
                    break;
                }
            }
        }
        return v == null || v.isJsonNull() ? null : v;
    }

    static String str(JsonObject row, String column) {
        JsonElement v = get(row, column);
        return v == null ? null : v.getAsString();
    }

    static void set(JsonObject row, String column, JsonElement value) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(column)) {
                row.add(e.getKey(), value);
                return;
            }
        }
        row.add(column, value);
    }

    /** Ids compare as text, so 5, 5.0 and "5" are one id, and GUIDs ignore case. */
    static boolean same(JsonElement a, JsonElement b) {
        if (a == null || b == null) return false;
        return idText(a).equalsIgnoreCase(idText(b));
    }

    static String idText(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d)) return Long.toString((long) d);
        }
        return e.getAsString();
    }

    static JsonObject withoutNulls(JsonObject row) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getValue().isJsonNull()) out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    // ---- dates ----

    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?)?(Z|[+-]\\d{2}:?\\d{2})?");

    /** Date columns are named ...Date, ...DateTime or DateCheck; only text that reads as a date is one. */
    static boolean isDateColumn(String column) {
        String c = column.toLowerCase(Locale.ROOT);
        return c.endsWith("date") || c.endsWith("datetime") || c.equals("datecheck");
    }

    /**
     * Milliseconds of an ISO date as the app writes it (Constants.ISO_FULL_DATE_FORMAT, UTC), with
     * or without a zone; null when the text is no such date.
     */
    static Long parseDate(String text) {
        Matcher m = DATE.matcher(text.trim());
        if (!m.matches()) {
            Matcher net = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/").matcher(text.trim());
            return net.matches() ? Long.valueOf(net.group(1)) : null;
        }
        String frac = m.group(7) == null ? "0" : (m.group(7) + "00").substring(0, 3);
        String zone = m.group(8) == null || m.group(8).equals("Z") ? "+0000" : m.group(8).replace(":", "");
        String norm = String.format("%s-%s-%sT%s:%s:%s.%s%s", m.group(1), m.group(2), m.group(3),
                m.group(4) == null ? "00" : m.group(4), m.group(5) == null ? "00" : m.group(5),
                m.group(6) == null ? "00" : m.group(6), frac, zone);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            return f.parse(norm).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** For zip rows: Constants.ISO_FULL_DATE_FORMAT_TZ (yyyy-MM-dd'T'HH:mm:ssXXX), in UTC. */
    static String isoDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** For plain-Gson payloads: ISO with milliseconds and zone, which Gson's default date reader takes. */
    static String isoDateZ(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** For per-object JSON: the .NET form, which json.DateDeserializer always reads exactly. */
    static String netDate(long ms) {
        return "/Date(" + ms + ")/";
    }

    /** A copy of a row with its date columns rewritten by the given form (1 zip, 2 .NET). */
    static JsonObject datesAs(JsonObject row, int form) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            if (isDateColumn(e.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                Long ms = parseDate(v.getAsString());
                if (ms != null) v = new JsonPrimitive(form == 1 ? isoDate(ms) : netDate(ms));
            }
            out.add(e.getKey(), v);
        }
        return out;
    }

    static long dateOf(JsonObject row, String column) {
        String s = str(row, column);
        Long ms = s == null ? null : parseDate(s);
        return ms == null ? 0 : ms;
    }

    // ---- files ----

    synchronized String putFile(String originalName, byte[] bytes) {
        String ext = "";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0 && originalName.length() - dot <= 6) ext = originalName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String id = UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(id, new StoredFile(originalName == null ? id : originalName, bytes));
        return id;
    }

    synchronized StoredFile file(String id) {
        StoredFile f = files.get(id);
        if (f != null) return f;
        byte[] seeded = readSeedFile(id);
        return seeded == null ? null : new StoredFile(id, seeded);
    }
}
