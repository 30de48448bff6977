/*
 * Builds the list of home screen tiles once, when the adapter is created, from the module
 * accessibility settings and the logged-in user's rights. Each tile is drawn with an icon, a name
 * and an optional status line. The sync tile is always present and always last, and its status
 * shows the last sync time. The documents tile shows a document count. Both of these values are
 * computed each time the row is drawn.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.ModuleAccessibility;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a home screen.
 */
public class HomeScreenAdapter extends BaseAdapter {

    /**
     * Fixed at construction, so later changes to settings or permissions show up only in a new
     * adapter.
     */
    public final List<HomeScreenItem.Content> homeItems;
    private final LayoutInflater inflater;

    /**
     * Instantiates a new Home screen adapter.
     *
     * @param context the host context
     */
    public HomeScreenAdapter(final Context context) {
        homeItems = getHomeItems();
        inflater = LayoutInflater.from(context);
    }

    private List<HomeScreenItem.Content> getHomeItems() {
        List<HomeScreenItem.Content> homeItems = new ArrayList<>();
        ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();

        // Audits appear when the events tab is on and the user may act as auditor, or whenever the
        // user's selfAssessmentsOnPda flag is set, whatever the tab setting.
        if ((moduleAccessibility.isShowEventTab && CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor")) || CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda) {
            homeItems.add(HomeScreenItem.AUDITS.getContent());
        }

        if (moduleAccessibility.isShowActionsTab) {
            homeItems.add(HomeScreenItem.ACTIONS.getContent());
        }

        if (moduleAccessibility.isShowRiskTab) {
            homeItems.add(HomeScreenItem.FINDINGS.getContent());
        }

        if (moduleAccessibility.isShowAuditees) {
            homeItems.add(HomeScreenItem.AUDITEES.getContent());
        }

        if (moduleAccessibility.isShowCompetence) {
            homeItems.add(HomeScreenItem.COMPETENCE.getContent());
        }

        if (moduleAccessibility.isShowDocuments) {
            homeItems.add(HomeScreenItem.DOCUMENTS.getContent());
        }

        // Sync is added unconditionally, so the list always has at least one tile.
        homeItems.add(HomeScreenItem.SYNC.getContent());

        return homeItems;
    }

    @Override
    public int getCount() {
        return homeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return homeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The tile's name string resource id doubles as its item id.
        return homeItems.get(position).nameResource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent means the layout params on the root of item_home_screen are
        // not applied.
        ViewHolder holder = (convertView != null) ?
                new ViewHolder(convertView) :
                new ViewHolder(inflater.inflate(R.layout.item_home_screen, null));
        return holder.fill(homeItems.get(position)).root;
    }

    /**
     * Static, so it holds no reference to the adapter. getView creates a new one on every call,
     * which finds the three child views again.
     */
    private static class ViewHolder {
        public final View root;
        public final ImageView icon;
        public final TextView name;
        public final TextView status;

        ViewHolder(View root) {
            this.root = root;
            icon = root.findViewById(R.id.icon);
            name = root.findViewById(R.id.name);
            status = root.findViewById(R.id.status);
        }

        public ViewHolder fill(HomeScreenItem.Content content) {
            icon.setImageResource(content.iconResource);
            // A name string, when set, takes priority over the name resource.
            if (content.name == null)
                name.setText(content.nameResource);
            else
                name.setText(content.name);

            // Tiles are matched by identity against the enum constants' content, so getContent has
            // to return the same object each time for these branches to be taken.
            if (content == HomeScreenItem.SYNC.getContent()) {
                Context context = CmoApplication.getInstance();
                ApplicationSettings appSettings = ApplicationSettings.getInstance(context);
                // statusResource is a format string whose one argument is the formatted last sync
                // time.
                status.setText(context.getString(content.statusResource,
                        DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(appSettings.getLastSyncTime())));
                status.setVisibility(View.VISIBLE);
            } else if (content == HomeScreenItem.DOCUMENTS.getContent()) {
                int documentsCount = DocumentHelper.getInstance().getAllDocumentsCount();
                if (documentsCount > 0) {
                    String message = CmoApplication.getInstance().getString(
                            documentsCount == 1 ? R.string.documentCounterSingle : R.string.documentCounterMultiple,
                            documentsCount);
                    status.setText(message);
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }
            } else {
                // Hiding the line here also keeps a reused row from showing a status left over
                // from another tile.
                status.setVisibility(View.GONE);
            }

            return this;
        }
    }
}
