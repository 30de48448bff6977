package com.quaritra.compliance.android.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSectionImage;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.OnlineDocumentSectionHelper;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Shows an online document: its sections in Seq order, each with its title and its approved text
 * (the draft when nothing is approved). Images whose server address has a downloaded copy are
 * shown from that copy.
 */
public class OnlineDocumentActivity extends FragmentActivity {

    private static final String EXTRA_DOCUMENT_ID = "com.quaritra.compliance.android.intent.extra.DOCUMENT_ID";

    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public static void startActivity(Context context, long documentId) {
        Intent intent = new Intent(context, OnlineDocumentActivity.class);
        intent.putExtra(EXTRA_DOCUMENT_ID, documentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activities.showHome(this);

        long documentId = getIntent().getLongExtra(EXTRA_DOCUMENT_ID, -1L);
        Document document = DocumentHelper.getInstance().queryForId(documentId);
        if (document != null && document.documentName != null) {
            setTitle(document.documentName);
        }

        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadDataWithBaseURL("file:///", buildHtml(documentId), "text/html", "UTF-8", null);
    }

    private String buildHtml(long documentId) {
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>");
        List<OnlineDocumentSection> sections = OnlineDocumentSectionHelper.getInstance().queryByDocumentId(documentId);
        if (sections != null) {
            for (OnlineDocumentSection section : sections) {
                if (section.isDeleted) {
                    continue;
                }
                if (!Strings.isNullOrEmpty(section.title)) {
                    html.append("<h2>").append(Html.escapeHtml(section.title)).append("</h2>");
                }
                String text = !Strings.isNullOrEmpty(section.approvedText) ? section.approvedText : section.draftText;
                if (text != null) {
                    html.append("<div>").append(replaceImages(text)).append("</div>");
                }
            }
        }
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * Points every image with a downloaded copy at that copy.
     */
    private String replaceImages(String text) {
        List<String> sources = new ArrayList<>();
        Matcher matcher = IMG_SRC.matcher(text);
        while (matcher.find()) {
            sources.add(matcher.group(1));
        }
        if (sources.isEmpty()) {
            return text;
        }
        try {
            Dao<OnlineDocumentSectionImage, String> dao = HelperFactory.getHelper().getDao(OnlineDocumentSectionImage.class);
            List<OnlineDocumentSectionImage> images = dao.queryBuilder().where().in("ServerUrl", sources).query();
            for (OnlineDocumentSectionImage image : images) {
                if (!Strings.isNullOrEmpty(image.localFilePath) && new File(image.localFilePath).exists()) {
                    text = text.replace(image.serverUrl, Uri.fromFile(new File(image.localFilePath)).toString());
                }
            }
        } catch (SQLException e) {
            Timber.e(e, "cannot read online document images");
        }
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
