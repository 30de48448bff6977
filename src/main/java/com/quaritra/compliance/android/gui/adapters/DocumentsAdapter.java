/*
 * Feeds a ListView with a browsable mix of document folders and documents. It starts at the root:
 * top-level folders from the folder tree, then root documents. selectFolder swaps the shown items
 * for one folder's child folders followed by its documents. Both paths sort each group by name,
 * append documents after folders and drop excluded documents with the shared predicate. Each
 * getView call builds a ViewHolder that fills the row. Document rows get their dates and folder
 * rows get a document count.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.DocumentFolder;
import com.quaritra.compliance.android.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.interfaces.FileFolder;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.BushTreeMapper;
import com.quaritra.compliance.android.utils.Node;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class DocumentsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * The current rows in display order; replaced wholesale by initRootElements and selectFolder
     * rather than edited in place.
     */
    List<FileFolder> items;
    private List<Long> excludedDocumentIdList;
    /**
     * Set only when the folder query returns a list; selectFolder looks up folder children in this
     * tree.
     */
    private BushTree tree;
    /**
     * Orders by name ignoring case, so "alpha" sorts before "Beta"; the raw type lets it sort
     * lists of folders, documents or both, provided every element is a FileFolder with a non-null
     * name.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((FileFolder)o1).getFileFolderName().compareToIgnoreCase(((FileFolder)o2).getFileFolderName());
        }
    };
    private Predicate<FileFolder> notExcludedDocument = new Predicate<FileFolder>() {
        @Override
        public boolean apply(@Nullable FileFolder fileFolder) {
            // Keeps every non-document, and keeps everything when the exclusion list is null or
            // empty. Because || short-circuits, contains and the cast run only for a Document with
            // a non-empty list. Example: list [5] removes the document with id 5 and keeps a
            // folder or the document with id 6.
            return !(fileFolder instanceof Document
                            && excludedDocumentIdList != null
                            && !excludedDocumentIdList.isEmpty())
                            || !excludedDocumentIdList.contains(((Document) fileFolder).documentId);
        }
    };

    public DocumentsAdapter(Context context, List<Long> excludedDocumentIds) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        excludedDocumentIdList = excludedDocumentIds;

        initRootElements();
    }

    /**
     * Builds the root view: top-level folders first, then documents with no folder, each group
     * sorted separately.
     */
    private void initRootElements() {
        BushTree rootTree = null;

        List<DocumentFolder> allDocumentFolder = DocumentFolderHelper.getInstance().queryForAll();
        if (allDocumentFolder != null) {
            rootTree = new BushTree(allDocumentFolder);
            tree = rootTree;
        }
        BushTreeMapper mapper = null;
        if (rootTree != null)
            mapper = new BushTreeMapper(rootTree);

        items = new ArrayList<>();
        if(mapper != null)
            for (int i = 0; i < mapper.getLevelMap().size(); i++) {
                // The level map and node map are read with the same index i, so entry i of both
                // describes one node; level 0 selects top-level folders only.
                if (mapper.getLevelMap().get(i) == 0) {
                    items.add((FileFolder)(mapper.getTreeNodeMap().get(i)));
                }
            }
        // Folders are sorted before documents are appended, so the list shows all folders
        // alphabetically and then all documents alphabetically rather than one merged order.
        Collections.sort(items, comparator);

        List<Document> rootDocuments = DocumentHelper.getInstance().getRootDocuments();
        Collections.sort(rootDocuments, comparator);
        items.addAll(rootDocuments);
        // The exclusion filter runs once, after the documents are added, since only documents can
        // be excluded.
        items = Lists.newArrayList(Iterables.filter(items, notExcludedDocument));
    }

    /**
     * Replaces the shown rows with the direct children of folderId and the documents stored in it,
     * then refreshes the list.
     */
    public void selectFolder (Long folderId, final ListView view){
        items = new ArrayList<>();
        Object temp;
        Object val;
        for(Object key : tree.getNode(folderId).getNodes().keySet()){
            // requireNonNull fails immediately if a child key maps to no node, instead of failing
            // later on a null cast.
            temp = Objects.requireNonNull((Node) tree.getNode(folderId).getNodes().get(key));
            val = ((Node)temp).getValue();
            items.add((DocumentFolder)val);
        }
        items = Lists.newArrayList(Iterables.filter(items, notExcludedDocument));

        Collections.sort(items, comparator);

        List<Document> newDocuments = DocumentHelper.getInstance().getByFolder(folderId);
        Collections.sort(newDocuments, comparator);
        items.addAll(newDocuments);
        // A second filter is needed because the documents appended above were not covered by the
        // first one.
        items = Lists.newArrayList(Iterables.filter(items, notExcludedDocument));

        // Tells the ListView to query getCount and getView again for the new rows.
        notifyDataSetChanged();

        // Jumps back to the first row after any headers, but only when there is a row to select.
        if(items.size() > 0) {
            view.setSelectionAfterHeaderView();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity's own id rather than the position, so an id stays with its item when the
        // list is re-sorted or filtered.
        return items.get(position).getFileFolderID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on every call, even for a recycled row. Its constructor does all
        // binding and filling, and the holder is not kept afterwards.
        ViewHolder holder = new ViewHolder(convertView, parent, (FileFolder) getItem(position));

        return holder.root;
    }

    /**
     * Fills one row from a FileFolder. Every visibility is set explicitly for both item types
     * because a recycled row still carries the previous item's state. For any type other than 0 or
     * 1, only the name is updated.
     */
    public class ViewHolder {
        public final View root;

        @BindView(R.id.fileFolderName)
        public TextView fileFolderName;

        @BindView(R.id.createdLabel)
        public TextView createdLabel;
        @BindView(R.id.createdDate)
        public TextView createdDate;

        @BindView(R.id.approvalLabel)
        public TextView approvalLabel;
        @BindView(R.id.approvalDate)
        public TextView approvalDate;

        @BindView(R.id.fileImage)
        public ImageView image;

        @BindView(R.id.documentCountLabel)
        public TextView documentCountLabel;

        public ViewHolder(View v, ViewGroup parent, FileFolder item) {
            View view = v;
            if (view == null) {
                // Inflates a fresh row only when there is no view to reuse; attachToRoot is false
                // because the ListView adds the row itself.
                view = inflater.inflate(R.layout.item_documents, parent, false);
            }
            root = view;
            ButterKnife.bind(this, root);

            fileFolderName.setText(item.getFileFolderName());

            // type 1 is a document, type 0 a folder
            if(item.getType() == 1){
                documentCountLabel.setVisibility(View.GONE);

                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.documents_normal));

                if(item.getCreatedDate() == null){
                    createdLabel.setVisibility(View.GONE);
                    createdDate.setVisibility(View.GONE);
                }else {
                    createdLabel.setVisibility(View.VISIBLE);
                    createdDate.setVisibility(View.VISIBLE);
                    // Formatted in the user's time zone as day, abbreviated month, year and
                    // 24-hour time.
                    String formattedDate = DateTimeFormatter.getUserTZDateFormat("dd MMM yyyy HH:mm")
                            .format(item.getCreatedDate().getTime());
                    createdDate.setText(formattedDate);
                }

                if(item.getApprovalDate() == null){
                    approvalLabel.setVisibility(View.GONE);
                    approvalDate.setVisibility(View.GONE);
                }else {
                    approvalLabel.setVisibility(View.VISIBLE);
                    approvalDate.setVisibility(View.VISIBLE);
                    String formattedDate = DateTimeFormatter.getUserTZDateFormat("dd MMM yyyy HH:mm")
                            .format(item.getApprovalDate().getTime());
                    approvalDate.setText(formattedDate);
                }
            } else if(item.getType() == 0) {
                createdLabel.setVisibility(View.GONE);
                createdDate.setVisibility(View.GONE);

                approvalLabel.setVisibility(View.GONE);
                approvalDate.setVisibility(View.GONE);

                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.folder));

                // The count is read from the database each time a folder row is drawn.
                int documentCount = DocumentHelper.getInstance().getDocumentCountForFolder(item.getFileFolderID());
                if(documentCount > 0) {
                    CmoApplication cmoApplication = CmoApplication.getInstance();
                    String labelText;
                    // Exactly one document uses the singular string, and any larger count uses the
                    // plural; the count is also passed as the format argument.
                    if(documentCount == 1) {
                        labelText = cmoApplication.getString(R.string.documentCounterSingle, documentCount);
                    } else {
                        labelText = cmoApplication.getString(R.string.documentCounterMultiple, documentCount);
                    }
                    documentCountLabel.setText(labelText);
                    documentCountLabel.setVisibility(View.VISIBLE);
                } else {
                    documentCountLabel.setVisibility(View.GONE);
                }
            }
        }
    }
}
