/*
 * Shows the documents stored for one auditee as a list and opens a tapped document in another app.
 * replaceWithFragment puts the auditee id into the arguments. onCreate reads it back, loads the
 * auditee and its documents through the database helpers, and hands the list to an inner
 * BaseAdapter. The same list object stays in the documents field, so onListItemClick and the
 * adapter index the same rows.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.gui.fragments.DocumentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditeeDocumentsFragment extends ListFragment {
    private static final String TAG = AuditeeDocumentsFragment.class.getSimpleName();

    /**
     * Arguments key for the auditee id; onCreate cannot work without it, so instances should come
     * from replaceWithFragment.
     */
    public static final String AUDITEE_ID_KEY = "auditeeIdKey";

    private List<Document> documents;
    private Auditee auditee;

    /**
     * Builds the fragment with the id in its arguments and swaps it into the container through
     * Fragments.replaceAddingToBackStack under TAG.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int containerId, String auditeeId) {
        Fragment fragment = new AuditeeDocumentsFragment();
        Bundle args = new Bundle();
        args.putString(AUDITEE_ID_KEY, auditeeId);
        fragment.setArguments(args);

        Fragments.replaceAddingToBackStack(fragmentManager, containerId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when the fragment was not built by replaceWithFragment. An
        // unknown id leaves auditee null, and reading auditee.auditeeId on the next lines then
        // throws.
        String auditeeId = getArguments().getString(AUDITEE_ID_KEY);
        auditee = AuditeeHelper.getInstance().queryForId(auditeeId);
        Map<String, String> uniqueDocuments = new HashMap<>();
        documents = DocumentHelper.getInstance().getDocumentsForAuditeeId(auditee.auditeeId);
        // Even with no documents an adapter is set, over the empty list, so the ListFragment still
        // receives one.
        if (documents.isEmpty()) {
            setListAdapter(new AuditeeDocumentsAdapter(documents));
            return;
        }

        // Keys are the document ids as strings, so two documents sharing an id leave a single
        // entry holding the later one's name.
        for (Document doc : documents) {
            uniqueDocuments.put(String.valueOf(doc.documentId), doc.documentName);
        }

        setListAdapter(new AuditeeDocumentsAdapter(documents));
    }

    /**
     * Adapter over the list it is given. It keeps the reference rather than a copy, so its
     * positions match the fragment's documents field.
     */
    private class AuditeeDocumentsAdapter extends BaseAdapter {

        List<Document> documents;

        public AuditeeDocumentsAdapter(List<Document> documents) {
            this.documents = documents;
        }

        @Override
        public int getCount() {
            return this.documents.size();
        }

        @Override
        public Object getItem(int position) {
            return documents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, so an id only names the same document while the list
            // order stays unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows arrive as convertView and are reused; only a null one is inflated from
            // documents_item, with attachToRoot false because the ListView adds the row itself.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
                convertView = layoutInflater.inflate(R.layout.documents_item, parent, false);
            }

            final TextView textView = convertView.findViewById(R.id.document_name);
            textView.setText(documents.get(position).documentName);

            installImage(documents.get(position), convertView);

            return convertView;
        }

        private void installImage(Document document, View convertView) {
            // Every row gets the same picture icon, whatever the document.
            final ImageView imageView = convertView.findViewById(R.id.document_icon);
            imageView.setImageResource(R.drawable.ic_action_picture);
        }

    }

    /**
     * Opens the tapped document in another activity. If DocumentService gives no intent, or no
     * app opens it, a long toast is shown instead.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DocumentService documentService = new DocumentService(requireActivity());
        // position indexes the same list the adapter shows, so the tapped row and the document
        // match.
        Document document = documents.get(position);
        Intent documentIntent = documentService.getDocumentIntent(document);
        if (null != documentIntent) {
            try {
                startActivity(documentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(requireContext(), getString(R.string.no_activity_found), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.no_activity_found), Toast.LENGTH_LONG).show();
        }
    }
}
