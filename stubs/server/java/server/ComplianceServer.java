// Stand-in for the company's server (local runs and tests only; the real one can't be had here).
// A small HTTP server on the JDK's com.sun.net.httpserver with just the /api/sync/ endpoints the app
// calls, in the shapes the app writes and reads, working on the seed data in /seed/ (classpath).
// It checks credentials, hands out and checks tokens, serves each sync module from its store, keeps
// what the app uploads so that the next sync returns it, and stores and serves files.
// Run: java -cp <classes>:<gson> server.ComplianceServer <port>   (binds 127.0.0.1)
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ComplianceServer {

    static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    /** Per-object DTO keys and the tables they come from (the app's @DatabaseTable names). */
    static final String[][] AUDIT_PARTS = {
            {"AuditCustomField", "AuditCustomField"}, {"AuditLostTime", "AuditLostTime"},
            {"AuditPartyInvolved", "AuditPartyInvolved"}, {"TestSample", "TestSample"},
            {"AuditAnswer", "AuditAnswer"}, {"AuditQuestion", "AuditQuestion"},
            {"AuditConfidentialUser", "AuditConfidentialUser"}, {"AuditQCategory", "AuditQCategory"},
            {"AuditClassCategory", "AuditClassCategory"}, {"AuditQuestionAttachments", "AuditQuestionAttachments"},
            {"AuditQuestionHyperlinks", "AuditQuestionHyperlinks"}, {"AuditQSection", "AuditQSection"},
            {"AuditWorkflowClassCategory", "AuditWorkflowClassCategory"},
            {"AuditorQSectionAuditQSection", "AuditorQSectionAuditQSection"},
            {"AttachmentPinpoint", "AttachmentPinpoint"}, {"IncidentLossTypeRisk", "IncidentLossTypeRisk"},
            {"Reference", "Reference"},
    };
    static final String[][] ACTION_PARTS = {
            {"Attachments", "ActionAttachments"}, {"Hyperlinks", "ActionHyperlinks"},
            {"CustomFields", "ActionCustomFields"}, {"Comments", "ActionComments"},
    };
    static final String[][] FINDING_PARTS = {
            {"Comments", "FindingComments"}, {"FindingConfidentialUsers", "FindingConfidentialUsers"},
            {"CustomFields", "FindingCustomFields"}, {"Hyperlinks", "FindingHyperlinks"},
            {"Attachments", "FindingAttachments"},
    };
    static final String[][] TEMPLATE_PARTS = {
            {"Answer", "Answer"}, {"Question", "Question"}, {"AnswerExcludedRole", "AnswerExcludedRole"},
            {"QSectionQTemplateCategory", "QSectionQTemplateCategory"}, {"GroupQTemplate", "GroupQTemplate"},
            {"AuditeeQTemplate", "AuditeeQTemplate"}, {"AuditeeTypeQTemplate", "AuditeeTypeQTemplate"},
            {"QuestionFindingCategory", "QuestionFindingCategory"}, {"QuestionQCategory", "QuestionQCategory"},
            {"QTemplateUser", "QTemplateUser"}, {"AnswerDefaultFinding", "AnswerDefaultFinding"},
            {"AnswerDefaultAction", "AnswerDefaultAction"}, {"QSectionQTemplateClass", "QSectionQTemplateClass"},
            {"QTemplateActionCategory", "QTemplateActionCategory"},
            {"QTemplateResponsibleRolesToAction", "QTemplateResponsibleRolesToAction"},
            {"DefaultAction", "DefaultAction"}, {"QuestionComment", "QuestionComments"},
            {"TemplateAuditFilterStatus", "TemplateAuditFilterStatus"}, {"NonCompliance", "NonCompliance"},
            {"FindingRecommendation", "FindingRecommendation"}, {"QuestionActionCategory", "QuestionActionCategory"},
            {"AnswerClassCategory", "AnswerClassCategory"}, {"QTemplate_QTemplateCategory", "QTemplate_QTemplateCategory"},
            {"QTemplate_QTemplateType", "QTemplate_QTemplateType"}, {"QuestionGroupClassCategory", "QuestionGroupClassCategory"},
            {"QSection", "QSection"}, {"RoleSetItem", "RoleSetItem"}, {"QTemplateFindingCategory", "QTemplateFindingCategory"},
            {"EventTemplateStage_QTemplateProjection", "EventTemplateStageQTemplateProjection"},
            {"EventTemplateZeroStage_QTemplateProjection", "EventTemplateZeroStageQTemplateProjection"},
            {"QTemplateProjection", "QTemplateProjection"},
            {"QTemplateProjection_QuestionRestriction", "QTemplateProjectionQuestionRestriction"},
            {"QTemplateProjection_QSectionRestriction", "QTemplateProjectionQSectionRestriction"},
            {"QTemplateRolesPermissions", "QTemplateRolesPermissions"}, {"QuestionAuditeeType", "QuestionAuditeeType"},
            {"QuestionDocument", "QuestionDocument"}, {"QuestionLeadingQuestion", "QuestionLeadingQuestion"},
            {"AnswerLeadingAnswer", "AnswerLeadingAnswer"},
    };

    /**
     * Per-object JSON keys that differ from the column (the entity's @SerializedName); every column
     * is sent as well, and a column ending in ID also as ...Id (the Gson name of a field auditId).
     */
    static final Map<String, Map<String, String>> GSON_KEYS = new HashMap<>();

    static {
        gsonKeys("ActionAttachments", "ActionAttachmentID", "Id", "UploadedFileID", "Path", "AttachmentTypeCode", "Type",
                "UserID", "UserId", "ActionID", "EntityId", "OriginalFileName", "Name", "IsConfidential", "Confidential");
        gsonKeys("ActionComments", "ActionCommentID", "Id", "ActionID", "EntityId");
        gsonKeys("ActionCustomFields", "ActionCustomFieldID", "Id", "ActionID", "EntityId", "ActionCustomFieldValue", "Value");
        gsonKeys("ActionHyperlinks", "ActionHyperlinkID", "Id", "ActionID", "EntityId", "Hyperlink", "Url",
                "IsConfidential", "Confidential");
        gsonKeys("Actions", "AuditQuestionNCID", "FindingId");
        gsonKeys("IncidentLossTypeRisk", "PotentialLieklihood", "PotentialLikelihood");
        gsonKeys("FindingCustomFields", "NonComplianceCustomFieldID", "Id", "NonComplianceID", "EntityId",
                "NonComplianceCustomFieldValue", "Value", "CustomFieldID", "CustomFieldId");
        gsonKeys("FindingAttachments", "FindingAttachmentID", "Id", "UploadedFileID", "Path", "AttachmentTypeCode", "Type",
                "UserID", "UserId", "FindingID", "EntityId", "OriginalFileName", "Name", "IsConfidential", "Confidential");
        gsonKeys("FindingComments", "FindingCommentID", "Id", "FindingID", "EntityId");
        gsonKeys("FindingHyperlinks", "FindingHyperlinkID", "Id", "UserID", "UserId", "Hyperlink", "Url",
                "IsConfidential", "Confidential", "FindingID", "EntityId");
    }

    static void gsonKeys(String table, String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i].toLowerCase(Locale.ROOT), pairs[i + 1]);
        GSON_KEYS.put(table.toLowerCase(Locale.ROOT), m);
    }

    private final HttpServer http;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private ComplianceServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static ComplianceServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ComplianceServer server = new ComplianceServer(http, new Store());
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "compliance-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ComplianceServer server = start(Integer.parseInt(args[0]));
        System.out.println("compliance server stand-in on http://127.0.0.1:" + server.port() + "/api/sync/");
    }

    // ---- dispatch ----

    private static class Reply {
        final int code;
        final byte[] body;
        final String type;
        final String fileName;

        Reply(int code, String body) {
            this(code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8", null);
        }

        Reply(int code, byte[] body, String type, String fileName) {
            this.code = code;
            this.body = body;
            this.type = type;
            this.fileName = fileName;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"Code\":500,\"Message\":" + gson.toJson(String.valueOf(e)) + "}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + reply.fileName + "\"");
        }
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").toLowerCase(Locale.ROOT);
        if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();

        if (path.equals("/api/sync")) return version();
        if (path.equals("/api/sync/companies/get")) return companies(json(raw));
        if (path.equals("/api/sync/authorize")) return authorize(json(raw));

        Store.Session session = session(ex.getRequestHeaders().getFirst("Token"));
        if (session == null) {
            // No braces: the old-scheme modules read Code 4 only from a body they wrap in braces.
            return new Reply(401, "\"Code\":4,\"Message\":\"Token is invalid or expired\"");
        }
        if (path.endsWith("/files/download")) return download(query.get("fileid"));
        if (!path.startsWith("/api/sync/")) return notFound();
        String op = path.substring("/api/sync/".length());
        switch (op) {
            case "files/upload":
                return upload(ex.getRequestHeaders().getFirst("Content-Type"), raw);
            case "settings/syncsettings":
                return zipModule("SETTINGS", json(raw), session);
            case "groups/get":
                return groups();
            case "dictionaries/get":
                return zipModule("DICTIONARY", json(raw), session);
            case "auditees/sync":
                return zipModule("AUDITEE", json(raw), session);
            case "bulletins/get":
                return zipModule("BULLETIN", json(raw), session);
            case "competences/sync":
                return zipModule("COMPETENCE", json(raw), session);
            case "audits/sync":
            case "actions/sync":
            case "findings/sync":
            case "qtemplates/get":
                importModuleDto(json(raw));
                return new Reply(200, "true");
            case "audits/getavailableaudits":
                return list("Audit", "AuditID", "AuditId", json(raw), false);
            case "actions/getavailableactions":
                return list("Actions", "ActionID", "ActionId", json(raw), true);
            case "findings/getavailablefindings":
                return list("Findings", "FindingID", "FindingId", json(raw), true);
            case "qtemplates/getavailabletemplates":
                return templates();
            case "documents/getavailabledocuments":
                importModuleDto(json(raw));
                return list("Document", "DocumentID", "DocumentId", new JsonObject(), true);
            case "documents/getavailabledocumentfolders":
                importModuleDto(json(raw));
                return list("DocumentFolder", "DocumentFolderID", "DocumentFolderId", new JsonObject(), false);
            case "audits/getbyid":
                return audit(json(raw));
            case "actions/getbyid":
                return object("Actions", "ActionID", "Action", ACTION_PARTS, json(raw));
            case "findings/getbyid":
                return object("Findings", "FindingID", "Finding", FINDING_PARTS, json(raw));
            case "qtemplates/getbyid":
                return template(json(raw));
            case "qtemplates/gettemplateidbyquestionid":
                return templateIdByQuestion(query.get("questionid"));
            case "documents/getdocumentbyid":
                return document(json(raw));
            case "documents/getdocumentfolderbyid":
                return folder(json(raw));
            case "audits/finalizeeventsync":
                return new Reply(200, "true");
            case "audits/setupsyncstatusonserver":
                return auditStatus(json(raw), 1);
            case "audits/setupsyncstatusonmobile":
                return auditStatus(json(raw), 2);
            case "audits/getlastcompletedauditwithsimplestructure":
                return lastCompleted(json(raw));
            default:
                return notFound();
        }
    }

    private static Reply notFound() {
        return new Reply(404, "{\"Code\":404,\"Message\":\"no such endpoint\"}");
    }

    private static JsonObject json(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            q.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- version, companies, authorization ----

    private Reply version() {
        JsonObject v = new JsonObject();
        v.addProperty("SoftwareVersion", "1.0.0");
        v.addProperty("Changeset", "stand-in");
        v.addProperty("ServerDateTime", Store.isoDateZ(System.currentTimeMillis()));
        v.addProperty("ApiVersion", "1");
        return new Reply(200, gson.toJson(v));
    }

    /** The accounts (one a company) whose login and password match. */
    private List<JsonObject> accounts(JsonObject credentials) {
        String login = Store.str(credentials, "login");
        String password = Store.str(credentials, "password");
        List<JsonObject> out = new ArrayList<>();
        if (login == null || password == null) return out;
        for (JsonObject a : store.accounts) {
            if (login.trim().equalsIgnoreCase(Store.str(a, "Login"))
                    && Passwords.matches(password, Store.str(a, "Password"))) {
                out.add(a);
            }
        }
        return out;
    }

    private Reply companies(JsonObject credentials) {
        List<JsonObject> accounts = accounts(credentials);
        JsonArray out = new JsonArray();
        if (accounts.isEmpty()) return new Reply(401, "[]");
        for (JsonObject c : store.companies) {
            if (accounts.stream().noneMatch(a -> Store.same(Store.get(c, "CompanyID"), Store.get(a, "CompanyID")))) continue;
            JsonObject o = new JsonObject();
            o.add("CompanyID", Store.get(c, "CompanyID"));
            o.add("CompanyName", Store.get(c, "CompanyName"));
            out.add(o);
        }
        return new Reply(200, gson.toJson(out));
    }

    private Reply authorize(JsonObject credentials) {
        List<JsonObject> accounts = accounts(credentials);
        if (accounts.isEmpty()) {
            return new Reply(401, "{\"Code\":1,\"Message\":\"Invalid login or password\"}");
        }
        JsonElement company = Store.get(credentials, "companyID");
        // the token goes with the account of the company asked for (the first without one)
        if (company != null && company.getAsLong() > 0) accounts.removeIf(a -> !Store.same(company, Store.get(a, "CompanyID")));
        if (accounts.isEmpty()) {
            return new Reply(401, "{\"Code\":2,\"Message\":\"The user has no access to this company\"}");
        }
        JsonObject account = accounts.get(0);
        String token = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        synchronized (store) {
            store.sessions.put(token, new Store.Session(account, expires));
        }
        JsonObject o = new JsonObject();
        o.addProperty("Token", token);
        o.addProperty("ExpiredDate", Store.netDate(expires));
        return new Reply(200, gson.toJson(o));
    }

    private Store.Session session(String token) {
        if (token == null) return null;
        synchronized (store) {
            Store.Session s = store.sessions.get(token.trim());
            if (s == null || s.expires < System.currentTimeMillis()) return null;
            return s;
        }
    }

    // ---- files ----

    private Reply download(String fileId) {
        Store.StoredFile f = fileId == null ? null : store.file(fileId);
        if (f == null) return new Reply(404, "{\"Code\":404,\"Message\":\"no such file\"}");
        return new Reply(200, f.bytes, "application/octet-stream", f.name);
    }

    /** multipart/form-data with the part "attachment"; answers the new file id as a JSON string. */
    private Reply upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return new Reply(400, "{\"Code\":400,\"Message\":\"multipart body expected\"}");
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headersStart = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"attachment\"")) {
                String name = null;
                int fn = headers.indexOf("filename=\"");
                if (fn >= 0) name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                String id = store.putFile(name, data);
                return new Reply(200, gson.toJson(id));
            }
            pos = next + 2;
        }
        return new Reply(400, "{\"Code\":400,\"Message\":\"no attachment part\"}");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- old scheme: a module as a zip of tables ----

    /**
     * Keeps the uploaded tables of the module, then answers the id of a zip of the whole module;
     * its Company table holds the company of the token's account alone.
     */
    private Reply zipModule(String module, JsonObject request, Store.Session session) throws IOException {
        JsonObject dto = request.getAsJsonObject("ModuleDto");
        if (dto != null) {
            for (Map.Entry<String, JsonElement> e : dto.entrySet()) {
                if (e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0) {
                    store.putRows(e.getKey(), e.getValue().getAsJsonArray());
                    store.addToModule(module, e.getKey());
                }
            }
        }
        JsonObject content = store.moduleExtras(module);
        for (String table : store.moduleTables(module)) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : store.rows(table)) {
                if (table.equalsIgnoreCase("Company") && !Store.same(Store.get(row, "CompanyID"), Store.get(session.account, "CompanyID"))) continue;
                rows.add(Store.datesAs(row, 1));
            }
            content.add(store.table(table).name, rows);
        }
        return new Reply(200, gson.toJson(store.putFile(module + ".zip", zip(module, gson.toJson(content)))));
    }

    /** GROUPS: the group list, as a JSON string holding the array (plain-Gson Group objects). */
    private Reply groups() throws IOException {
        JsonArray groups = new JsonArray();
        for (JsonObject row : store.rows("Groups")) {
            JsonObject g = new JsonObject();
            g.add("GroupID", Store.get(row, "GroupID"));
            g.add("GroupName", Store.get(row, "GroupName"));
            if (Store.get(row, "ParentGroupID") != null) g.add("ParentGroupID", Store.get(row, "ParentGroupID"));
            g.addProperty("isTour", Store.get(row, "IsTour") != null && Store.get(row, "IsTour").getAsBoolean());
            g.addProperty("ModifiedDateTime", Store.isoDateZ(Store.dateOf(row, "ModifiedDateTime")));
            groups.add(g);
        }
        JsonObject content = new JsonObject();
        content.addProperty("Groups", gson.toJson(groups));
        return new Reply(200, gson.toJson(store.putFile("GROUPS.zip", zip("GROUPS", gson.toJson(content)))));
    }

    private static byte[] zip(String module, String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(module + ".json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- per-object scheme ----

    /** Keeps the rows of an upload {"SyncParameters":…,"ModuleDto":{table:[rows]}}. */
    private void importModuleDto(JsonObject request) {
        JsonObject dto = request.getAsJsonObject("ModuleDto");
        if (dto == null) return;
        for (Map.Entry<String, JsonElement> e : dto.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            JsonArray rows = e.getValue().getAsJsonArray();
            for (JsonElement r : rows) {
                if (!r.isJsonObject()) continue;
                JsonObject row = r.getAsJsonObject();
                // The rows are on the server now: not new any more, and an audit fetched back is
                // not queued to be sent again.
                if (Store.get(row, "IsNew") != null) Store.set(row, "IsNew", new JsonPrimitive(false));
                if (e.getKey().equalsIgnoreCase("Audit")) Store.set(row, "SyncStatusCode", new JsonPrimitive(1));
            }
            store.putRows(e.getKey(), rows);
        }
    }

    private static boolean isTrue(JsonObject row, String column) {
        JsonElement v = Store.get(row, column);
        return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean() && v.getAsBoolean();
    }

    /** Available items: [{idKey, ModifiedDateTime}], narrowed to the group and auditee asked for. */
    private Reply list(String table, String idColumn, String idKey, JsonObject params, boolean skipDeleted) {
        JsonElement group = Store.get(params, "GroupID");
        JsonElement auditee = Store.get(params, "AuditeeID");
        JsonArray out = new JsonArray();
        for (JsonObject row : store.rows(table)) {
            if (skipDeleted && isTrue(row, "IsDeleted")) continue;
            // completed events stay on the server: the app removes them once they are sent
            if (table.equals("Audit") && Store.get(row, "CompletedDateTime") != null) continue;
            if (group != null && Store.get(row, "GroupID") != null && !Store.same(group, Store.get(row, "GroupID"))) continue;
            if (auditee != null && Store.get(row, "AuditeeID") != null && !Store.same(auditee, Store.get(row, "AuditeeID"))) continue;
            JsonObject o = new JsonObject();
            o.add(idKey, Store.get(row, idColumn));
            o.addProperty("ModifiedDateTime", Store.netDate(Store.dateOf(row, "ModifiedDateTime")));
            out.add(o);
        }
        return new Reply(200, gson.toJson(out));
    }

    private Reply templates() {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.rows("QTemplate")) {
            JsonObject o = new JsonObject();
            o.add("QTemplateID", Store.get(row, "QTemplateID"));
            o.addProperty("ModifiedDateTime", Store.netDate(Store.dateOf(row, "ModifiedDateTime")));
            o.add("UniqueTemplateID", Store.get(row, "UniqueTemplateID"));
            o.add("RevisionNumber", Store.get(row, "RevisionNumber"));
            o.add("RevisionState", Store.get(row, "RevisionState"));
            out.add(o);
        }
        return new Reply(200, gson.toJson(out));
    }

    /** A stored row as the app's Gson reads it: .NET dates, and the entity's JSON names beside the columns. */
    static JsonObject forGson(String table, JsonObject row) {
        JsonObject out = Store.datesAs(row, 2);
        Map<String, String> keys = GSON_KEYS.getOrDefault(table.toLowerCase(Locale.ROOT), new HashMap<>());
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(out.entrySet())) {
            String k = e.getKey();
            if (k.length() > 2 && k.endsWith("ID")) out.add(k.substring(0, k.length() - 2) + "Id", e.getValue());
            if (Character.isLowerCase(k.charAt(0))) out.add(Character.toUpperCase(k.charAt(0)) + k.substring(1), e.getValue());
            String alias = keys.get(k.toLowerCase(Locale.ROOT));
            if (alias != null) out.add(alias, e.getValue());
        }
        return out;
    }

    private JsonObject find(String table, String idColumn, JsonElement id) {
        for (JsonObject row : store.rows(table)) {
            if (Store.same(Store.get(row, idColumn), id)) return row;
        }
        return null;
    }

    /** Rows of a table that belong to the object: some link column holds one of the given ids. */
    private JsonArray owned(String table, Map<String, Set<String>> links) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.rows(table)) {
            boolean mine = false;
            for (Map.Entry<String, Set<String>> link : links.entrySet()) {
                JsonElement v = Store.get(row, link.getKey());
                if (v != null && link.getValue().contains(Store.idText(v).toLowerCase(Locale.ROOT))) mine = true;
            }
            if (mine) out.add(forGson(table, row));
        }
        return out;
    }

    private Set<String> ids(String table, String idColumn, String ownerColumn, Set<String> owners) {
        Set<String> out = new HashSet<>();
        for (JsonObject row : store.rows(table)) {
            JsonElement owner = Store.get(row, ownerColumn);
            JsonElement id = Store.get(row, idColumn);
            if (owner != null && id != null && owners.contains(Store.idText(owner).toLowerCase(Locale.ROOT))) {
                out.add(Store.idText(id).toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    private static Set<String> setOf(String id) {
        Set<String> s = new HashSet<>();
        s.add(id.toLowerCase(Locale.ROOT));
        return s;
    }

    private Reply missing(String what, JsonElement id) {
        return new Reply(404, "{\"Code\":404,\"Message\":\"no " + what + " " + (id == null ? "" : Store.idText(id)) + "\"}");
    }

    private Reply audit(JsonObject request) {
        JsonElement id = Store.get(request, "Id");
        JsonObject audit = id == null ? null : find("Audit", "AuditID", id);
        if (audit == null) return missing("audit", id);
        Set<String> auditIds = setOf(Store.idText(id));
        Set<String> questions = ids("AuditQuestion", "AuditQuestionID", "AuditID", auditIds);
        Set<String> sections = ids("AuditQSection", "AuditQSectionID", "AuditID", auditIds);
        Map<String, Set<String>> links = new HashMap<>();
        links.put("AuditID", auditIds);
        links.put("AuditQuestionID", questions);
        links.put("AuditQSectionID", sections);
        Set<String> refOwners = new HashSet<>(auditIds);
        refOwners.addAll(questions);
        JsonObject dto = new JsonObject();
        dto.add("Audit", forGson("Audit", audit));
        for (String[] part : AUDIT_PARTS) {
            if (part[1].equals("Reference")) {
                Map<String, Set<String>> refLinks = new HashMap<>();
                refLinks.put("MainGuidID", refOwners);
                refLinks.put("DependentGuidID", refOwners);
                dto.add(part[0], owned(part[1], refLinks));
            } else {
                dto.add(part[0], owned(part[1], links));
            }
        }
        return new Reply(200, gson.toJson(dto));
    }

    /** An action or a finding: the root row under rootKey and the rows owned by it. */
    private Reply object(String table, String idColumn, String rootKey, String[][] parts, JsonObject request) {
        JsonElement id = Store.get(request, "Id");
        JsonObject root = id == null ? null : find(table, idColumn, id);
        if (root == null) return missing(rootKey, id);
        Map<String, Set<String>> links = new HashMap<>();
        links.put(idColumn, setOf(Store.idText(id)));
        if (rootKey.equals("Finding")) links.put("NonComplianceID", setOf(Store.idText(id)));
        JsonObject dto = new JsonObject();
        dto.add(rootKey, forGson(table, root));
        for (String[] part : parts) dto.add(part[0], owned(part[1], links));
        return new Reply(200, gson.toJson(dto));
    }

    /** A template, whole or (NeedToSyncFullTemplate false) with only the questions asked for. */
    private Reply template(JsonObject request) {
        JsonElement id = Store.get(request, "LongId");
        JsonObject template = id == null ? null : find("QTemplate", "QTemplateID", id);
        if (template == null) return missing("template", id);
        Set<String> templateIds = setOf(Store.idText(id));
        Set<String> sections = ids("QSection", "QSectionID", "QTemplateID", templateIds);
        Set<String> questions = ids("Question", "QuestionID", "QTemplateID", templateIds);
        JsonElement full = Store.get(request, "NeedToSyncFullTemplate");
        JsonElement asked = Store.get(request, "QuestionIds");
        if (full != null && !full.getAsBoolean() && asked != null && asked.isJsonArray()) {
            Set<String> only = new HashSet<>();
            for (JsonElement q : asked.getAsJsonArray()) only.add(Store.idText(q).toLowerCase(Locale.ROOT));
            questions.retainAll(only);
        }
        Set<String> answers = ids("Answer", "AnswerID", "QuestionID", questions);
        Map<String, Set<String>> links = new HashMap<>();
        links.put("QTemplateID", templateIds);
        links.put("TemplateID", templateIds);
        links.put("QSectionID", sections);
        links.put("QuestionID", questions);
        links.put("AnswerID", answers);
        JsonObject dto = new JsonObject();
        dto.add("QTemplate", forGson("QTemplate", template));
        for (String[] part : TEMPLATE_PARTS) {
            if (part[1].equals("Question")) {
                // Questions go by their own id, so a partial template carries only those asked for.
                Map<String, Set<String>> own = new HashMap<>();
                own.put("QuestionID", questions);
                dto.add(part[0], owned(part[1], own));
            } else if (part[1].equals("Answer")) {
                Map<String, Set<String>> own = new HashMap<>();
                own.put("QuestionID", questions);
                dto.add(part[0], owned(part[1], own));
            } else {
                dto.add(part[0], owned(part[1], links));
            }
        }
        return new Reply(200, gson.toJson(dto));
    }

    private Reply templateIdByQuestion(String questionId) {
        if (questionId != null) {
            JsonObject q = find("Question", "QuestionID", new JsonPrimitive(questionId));
            if (q != null && Store.get(q, "QTemplateID") != null) {
                return new Reply(200, Store.idText(Store.get(q, "QTemplateID")));
            }
        }
        return missing("question", questionId == null ? null : new JsonPrimitive(questionId));
    }

    private Reply document(JsonObject request) {
        JsonElement id = Store.get(request, "LongId");
        JsonObject doc = id == null ? null : find("Document", "DocumentID", id);
        if (doc == null) return missing("document", id);
        JsonObject dto = new JsonObject();
        dto.add("Document", forGson("Document", doc));
        return new Reply(200, gson.toJson(dto));
    }

    private Reply folder(JsonObject request) {
        JsonElement id = Store.get(request, "LongId");
        JsonObject folder = id == null ? null : find("DocumentFolder", "DocumentFolderID", id);
        if (folder == null) return missing("document folder", id);
        return new Reply(200, gson.toJson(forGson("DocumentFolder", folder)));
    }

    /** Audits/SetupSyncStatusOnServer (1) and ...OnMobile (2): records where the listed audits are. */
    private Reply auditStatus(JsonObject request, int status) {
        JsonElement ids = Store.get(request, "Ids");
        if (ids != null && ids.isJsonArray()) {
            JsonArray changed = new JsonArray();
            for (JsonElement id : ids.getAsJsonArray()) {
                if (id.isJsonNull()) continue;
                JsonObject audit = find("Audit", "AuditID", id);
                if (audit == null) continue;
                JsonObject copy = audit.deepCopy();
                Store.set(copy, "SyncStatusCode", new JsonPrimitive(status));
                changed.add(copy);
            }
            store.putRows("Audit", changed);
        }
        return new Reply(200, "true");
    }

    /** The answers of the last completed audit of the template (and group and auditee, when given). */
    private Reply lastCompleted(JsonObject request) {
        JsonElement template = Store.get(request, "QTemplateId");
        JsonElement group = Store.get(request, "GroupID");
        JsonElement auditee = Store.get(request, "AuditeeID");
        JsonObject last = null;
        for (JsonObject audit : store.rows("Audit")) {
            if (Store.get(audit, "CompletedDateTime") == null) continue;
            if (template != null && !Store.same(template, Store.get(audit, "QTemplateID"))) continue;
            if (group != null && !Store.same(group, Store.get(audit, "GroupID"))) continue;
            if (auditee != null && !Store.same(auditee, Store.get(audit, "AuditeeID"))) continue;
            if (last == null || Store.dateOf(audit, "CompletedDateTime") > Store.dateOf(last, "CompletedDateTime")) last = audit;
        }
        JsonArray answers = new JsonArray();
        if (last != null) {
            for (JsonObject a : store.rows("AuditAnswer")) {
                if (!Store.same(Store.get(a, "AuditID"), Store.get(last, "AuditID"))) continue;
                JsonObject o = new JsonObject();
                String unique = UUID.randomUUID().toString();
                o.addProperty("UniqueID", unique);
                o.addProperty("uniqueId", unique);
                for (String[] k : new String[][]{{"AuditID", "auditID"}, {"AnswerID", "answerID"},
                        {"AnswerValue", "answerValue"}, {"AnswerTypeCode", "answerTypeCode"}}) {
                    JsonElement v = Store.get(a, k[0]);
                    if (v == null) continue;
                    o.add(k[0], v);
                    o.add(k[1], v);
                }
                answers.add(o);
            }
        }
        JsonObject dto = new JsonObject();
        dto.add("AuditAnswers", answers);
        return new Reply(200, gson.toJson(dto));
    }
}
