package com.quaritra.compliance.android.utils;

import android.net.Uri;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.utils.Attachable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Blocking HTTP downloads (call off the UI thread).
 */
public final class NetUtils {

    private static final Pattern UNSAFE_FILE_NAME_CHARS = Pattern.compile("[^A-Za-z0-9._-]");
    private static final Pattern CONTENT_DISPOSITION_FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .build();

    private NetUtils() {
    }

    /**
     * A file-system-safe file name for the URL, with a leading "/" so it can be appended to a
     * folder path: the last path segment, followed by the query when there is one, e.g.
     * ".../api/sync/files/download?fileid=42" gives "/download_fileid_42" and
     * ".../Images/DefaultHeatmap.png" gives "/DefaultHeatmap.png".
     */
    public static String getFileName(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name == null) {
            name = "file";
        }
        String query = uri.getEncodedQuery();
        if (query != null && !query.isEmpty()) {
            name = name + "_" + Uri.decode(query);
        }
        return "/" + UNSAFE_FILE_NAME_CHARS.matcher(name).replaceAll("_");
    }

    /**
     * The body of the page as text, or null when the server did not answer with success.
     */
    public static String loadPage(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Timber.w("cannot load %s: HTTP %d", url, response.code());
                return null;
            }
            return response.body().string();
        }
    }

    /**
     * Saves the resource at the URL to the target file.
     */
    public static void downloadFile(String url, File target) throws IOException {
        download(new Request.Builder().url(url).build(), target, false);
    }

    /**
     * Saves the resource at the URL to the target file, sending the access token in the "Token"
     * header.
     */
    public static void downloadFile(String url, File target, String token) throws IOException {
        download(tokenRequest(url, token), target, false);
    }

    /**
     * Saves a document or attachment file (sending the access token in the "Token" header) and
     * records where it was saved with {@link Attachable#setLocalPath(String)}. When the server
     * names the file (Content-Disposition) and the target name does not already end with that
     * name's extension, the extension is added, so viewers can tell the file type.
     */
    public static void downloadDocumentFile(String url, File target, String token, Attachable attachable) throws IOException {
        File saved = download(tokenRequest(url, token), target, true);
        if (attachable instanceof Company) {
            // A company logo is recorded by its file name in the logo folder, under the key the
            // home and sync screens read (FileUtils.getLogo).
            Company company = (Company) attachable;
            String key = company.getServerPath().equals(company.appLogoUploadedFileID) ? "applicationLogo" : "companyLogo";
            new AppSharedPreferences(CmoApplication.getInstance()).setStringPrefs(key, saved.getName());
        } else {
            attachable.setLocalPath(saved.getPath());
        }
    }

    private static Request tokenRequest(String url, String token) {
        return new Request.Builder()
                .url(url)
                .addHeader("Token", token)
                .build();
    }

    /**
     * Writes the response body to the target, or, with {@code addServerExtension} when the
     * response names a file whose extension the target lacks, to the target path plus that
     * extension. Returns the file written; a partly written file is deleted on failure.
     */
    private static File download(Request request, File target, boolean addServerExtension) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("cannot download " + request.url() + ": HTTP " + response.code());
            }
            File file = target;
            if (addServerExtension) {
                String extension = getExtension(response.header("Content-Disposition"));
                if (extension != null && !target.getName().toLowerCase(Locale.US).endsWith(extension.toLowerCase(Locale.US))) {
                    file = new File(target.getPath() + extension);
                }
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            ResponseBody body = response.body();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            return file;
        }
    }

    /**
     * ".ext" of the file name in a Content-Disposition header, or null.
     */
    private static String getExtension(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher matcher = CONTENT_DISPOSITION_FILE_NAME.matcher(contentDisposition);
        if (!matcher.find()) {
            return null;
        }
        String fileName = matcher.group(1).trim();
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        return UNSAFE_FILE_NAME_CHARS.matcher(fileName.substring(dot)).replaceAll("_");
    }
}
