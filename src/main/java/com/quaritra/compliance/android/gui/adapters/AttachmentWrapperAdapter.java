/*
 * Builds one row per attachment or hyperlink of an entity, queried from the database by entity
 * type when the adapter is created and again on each update. Each row is built in code, with a
 * square icon, a name and a delete button, and is reused through a holder kept in the view tag.
 * Image thumbnails are decoded at reduced size and cached by file path until the next update.
 * Deleting a row only flags the wrapped item, records its id in one of the two caller-supplied
 * lists and drops it from the shown items, with no database write here.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.android.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.android.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.quaritra.compliance.android.interfaces.MediaAttach;
import com.google.common.base.Strings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attachments and hyperlinks of one action, finding or audit question (for audits the entity
 * id is the audit question id), deleted ones left out. Images show a thumbnail that opens the
 * image; other kinds show an icon. Unless read-only, each row has a delete button: the item is
 * marked deleted and its id added to the caller's removed lists.
 */
public class AttachmentWrapperAdapter extends BaseAdapter {

    /**
     * Values of getAttachmentTypeCode that pick the row icon; any other code falls back to a
     * generic icon.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 4;

    private final Context context;
    private final String entityId;
    private final AttachmentsActivity.AttachEntityType entityType;
    /**
     * Owned by the caller: remove only appends ids here, and nothing in this adapter clears them.
     */
    private final ArrayList<String> removedLinkIds;
    private final ArrayList<String> removedAttachmentIds;
    private final boolean readOnly;
    /**
     * 64 density-independent pixels converted to pixels, e.g. density 2.0 gives 128 and density
     * 1.5 gives 96; used both as the icon size and as the target for thumbnail sampling.
     */
    private final int thumbnailSize;
    /**
     * Holds null for files that failed to decode, so they are not decoded again on every bind.
     */
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    /**
     * Replaced as a whole by load and shrunk in place by remove.
     */
    private List<AttachmentWrapper> items = new ArrayList<>();
    /**
     * May stay null; the click handler checks it when the click happens, so a listener set after
     * binding still applies.
     */
    private OnImageClickedListener onImageClickedListener;

    public AttachmentWrapperAdapter(Context context, String entityId, AttachmentsActivity.AttachEntityType entityType,
                                    ArrayList<String> removedLinkIds, ArrayList<String> removedAttachmentIds, boolean readOnly) {
        this.context = context;
        this.entityId = entityId;
        this.entityType = entityType;
        this.removedLinkIds = removedLinkIds;
        this.removedAttachmentIds = removedAttachmentIds;
        this.readOnly = readOnly;
        this.thumbnailSize = Math.round(64 * context.getResources().getDisplayMetrics().density);
        // Runs the queries on the calling thread; a database error ends construction with an
        // IllegalStateException.
        load();
    }

    public void setOnImageClickedListener(OnImageClickedListener onImageClickedListener) {
        this.onImageClickedListener = onImageClickedListener;
    }

    /**
     * Reloads the items and redraws.
     */
    public void update() {
        // Clearing the cache makes a file that changed under the same path decode again.
        thumbnails.clear();
        load();
        notifyDataSetChanged();
    }

    /**
     * Attachments are added before hyperlinks for every entity type; building into a new list
     * means items stays unchanged if a query throws.
     */
    private void load() {
        List<AttachmentWrapper> loaded = new ArrayList<>();
        try {
            switch (entityType) {
                case ACTION:
                    for (MediaAttach attach : ActionAttachmentHelper.getInstance().getByAction(entityId, false)) {
                        loaded.add(new AttachmentWrapper(attach));
                    }
                    for (Hyperlink link : ActionHyperlinkHelper.getInstance().getByActionId(entityId, false)) {
                        loaded.add(new AttachmentWrapper(link));
                    }
                    break;
                case FINDING:
                    // Attachments of this finding whose deleted flag is false.
                    for (MediaAttach attach : FindingAttachmentHelper.getInstance().queryBuilder().where()
                            .eq(FindingAttachment.COL_FINDING, entityId)
                            .and().eq(FindingAttachment.COL_IS_DELETED, false).query()) {
                        loaded.add(new AttachmentWrapper(attach));
                    }
                    for (Hyperlink link : FindingHyperlinkHelper.getInstance().getByFindingId(entityId, false)) {
                        loaded.add(new AttachmentWrapper(link));
                    }
                    break;
                case AUDIT:
                    // the audit question's own attachments, not those of its actions
                    for (MediaAttach attach : AuditAttachmentHelper.getInstance().queryBuilder().where()
                            .eq(AuditAttachment.COL_AUDIT_QUESTION, entityId)
                            .and().isNull(AuditAttachment.COL_ACTION)
                            .and().eq(AuditAttachment.COL_IS_DELETED, false).query()) {
                        loaded.add(new AttachmentWrapper(attach));
                    }
                    // Unlike the attachment query, this one has no action filter, so it takes
                    // every link on the audit question whose deleted flag is false.
                    for (Hyperlink link : AuditHyperlinkHelper.getInstance().queryBuilder().where()
                            .eq(AuditHyperlink.COL_AUDIT_QUESTION, entityId)
                            .and().eq(AuditHyperlink.COL_IS_DELETED, false).query()) {
                        loaded.add(new AttachmentWrapper(link));
                    }
                    break;
                default:
                    // Reached only for an entity type with no branch above.
                    throw new IllegalStateException("Unexpected value: " + entityType);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot load attachments of " + entityType + " " + entityId, e);
        }
        items = loaded;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        // A new row gets its views created once and stored in the tag; a recycled row reuses them.
        if (convertView == null) {
            row = new RowViews();
            convertView = createRow(row);
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }
        final AttachmentWrapper item = items.get(position);

        // Cleared first because a recycled row may still carry the image click listener of another
        // item.
        row.icon.setOnClickListener(null);
        row.icon.setClickable(false);
        if (item.isHyperlink()) {
            Hyperlink link = item.getHyperlinkAttachWrapper();
            // Shows the link title, or the link itself when the title is null or empty.
            row.name.setText(Strings.isNullOrEmpty(link.getTitle()) ? link.getHyperlink() : link.getTitle());
            row.icon.setImageResource(android.R.drawable.ic_menu_share);
        } else {
            MediaAttach attach = item.getMediaAttach();
            row.name.setText(attach.getOriginalFileName());
            switch (attach.getAttachmentTypeCode()) {
                case TYPE_IMAGE:
                    // A null thumbnail (no path, missing file or failed decode) falls back to the
                    // picture icon.
                    Bitmap thumbnail = getThumbnail(attach.getLocalFilePath());
                    if (thumbnail != null) {
                        row.icon.setImageBitmap(thumbnail);
                    } else {
                        row.icon.setImageResource(R.drawable.ic_action_picture);
                    }
                    // In read-only mode images show but do not open.
                    if (!readOnly) {
                        row.icon.setOnClickListener(v -> {
                            if (onImageClickedListener != null) {
                                onImageClickedListener.onImageClicked(attach);
                            }
                        });
                    }
                    break;
                case TYPE_AUDIO:
                    row.icon.setImageResource(android.R.drawable.ic_btn_speak_now);
                    break;
                case TYPE_VIDEO:
                    row.icon.setImageResource(android.R.drawable.ic_media_play);
                    break;
                default:
                    row.icon.setImageResource(android.R.drawable.ic_menu_agenda);
                    break;
            }
        }

        row.delete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        // Bound again on every call so the button removes the item now shown in this row.
        row.delete.setOnClickListener(v -> remove(item));
        return convertView;
    }

    /**
     * Rows with the button hidden in read-only mode cannot reach this.
     */
    private void remove(AttachmentWrapper item) {
        // The flag is set only on the in-memory item; a later update reloads from the database.
        item.markAsDeleted(true);
        if (item.isHyperlink()) {
            removedLinkIds.add(item.getId());
        } else {
            removedAttachmentIds.add(item.getId());
        }
        items.remove(item);
        notifyDataSetChanged();
    }

    private View createRow(RowViews row) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The same spacing pads the row on all sides and separates the name from the icon and the
        // button.
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        layout.setPadding(spacing, spacing, spacing, spacing);

        row.icon = new ImageView(context);
        row.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // row clicks must still reach the list
        row.icon.setFocusable(false);
        // Fixed square slot, so thumbnails of any aspect ratio are cropped to the same size.
        layout.addView(row.icon, new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));

        row.name = new TextView(context);
        row.name.setPadding(spacing, 0, spacing, 0);
        // Zero width with weight 1 lets the name take all space left over, keeping the delete
        // button at the right end.
        layout.addView(row.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        row.delete = new ImageButton(context);
        row.delete.setImageResource(android.R.drawable.ic_menu_delete);
        // For the same reason as the icon: a focusable button would take row clicks from the list.
        row.delete.setFocusable(false);
        layout.addView(row.delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * A small copy of the image, decoded once; null when the file cannot be read.
     */
    private Bitmap getThumbnail(String path) {
        // A missing file is not cached, so it is checked again on each bind and shows once it
        // exists.
        if (Strings.isNullOrEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // containsKey rather than a null check, so a cached failed decode returns null without
        // retrying.
        if (thumbnails.containsKey(path)) {
            return thumbnails.get(path);
        }
        // This first pass reads only the image size into bounds, without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the image halved again stays at least thumbnailSize on
        // both sides. Example: 1000x800 with thumbnailSize 128 goes to 2 (500x400), then 4
        // (250x200), and stops since 1000/8 is 125, decoding about 250x200. If the size could not
        // be read, the bounds are below thumbnailSize and the factor stays 1.
        while (bounds.outWidth / (options.inSampleSize * 2) >= thumbnailSize
                && bounds.outHeight / (options.inSampleSize * 2) >= thumbnailSize) {
            options.inSampleSize *= 2;
        }
        // decodeFile returns null when the file cannot be decoded; that null is cached too.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        thumbnails.put(path, bitmap);
        return bitmap;
    }

    private static class RowViews {
        ImageView icon;
        TextView name;
        ImageButton delete;
    }

    /**
     * Called from the icon's click handler, only for image attachments and only when not
     * read-only.
     */
    public interface OnImageClickedListener {
        void onImageClicked(MediaAttach attach);
    }
}
