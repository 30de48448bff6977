/*
 * Supplies the navigation drawer entries, each shown as a text row with an icon on the left. The
 * entry list is built once in the constructor from the module accessibility settings and the
 * logged-in user, and all adapter methods read that fixed list afterwards.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.ModuleAccessibility;
import com.quaritra.compliance.android.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationItemsAdapter extends BaseAdapter {

    /**
     * Computed once, so a change in the settings shows only in a new adapter instance.
     */
    public final List<HomeScreenItem.Content> drawerItems;

    private List<HomeScreenItem.Content> getDrawerItems() {
        List<HomeScreenItem.Content> drawerItems = new ArrayList<>();

        ModuleAccessibility settings = ModuleAccessibilityHelper.getInstance().get();

        // Home always comes first, and sync, settings and logout always close the list; the
        // entries between them depend on the settings.
        drawerItems.add(HomeScreenItem.HOME.getContent());
        // Groups as (event tab shown and user allowed to be an auditor) or selfAssessmentsOnPda,
        // so a user with selfAssessmentsOnPda gets the audits entry even when the event tab is
        // hidden.
        if (settings.isShowEventTab && CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor") ||
                CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda) {
            drawerItems.add(HomeScreenItem.AUDITS.getContent());
        }
        if (settings.isShowActionsTab) {
            drawerItems.add(HomeScreenItem.ACTIONS.getContent());
        }
        if (settings.isShowRiskTab) {
            drawerItems.add(HomeScreenItem.FINDINGS.getContent());
        }
        if (settings.isShowAuditees) {
            drawerItems.add(HomeScreenItem.AUDITEES.getContent());
        }
        if (settings.isShowCompetence) {
            drawerItems.add(HomeScreenItem.COMPETENCE.getContent());
        }
        if (settings.isShowDocuments) {
            drawerItems.add(HomeScreenItem.DOCUMENTS.getContent());
        }
        drawerItems.add(HomeScreenItem.SYNC.getContent());
        drawerItems.add(HomeScreenItem.SETTINGS.getContent());
        drawerItems.add(HomeScreenItem.LOGOUT.getContent());
        return drawerItems;
    }

    private final LayoutInflater inflater;
    private final Resources resources;

    public NavigationItemsAdapter(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        resources = context.getResources();
        // Built after inflater and resources are set, though getDrawerItems uses neither.
        drawerItems = getDrawerItems();
    }

    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The string resource id doubles as the row id, which hasStableIds declares stable.
        return drawerItems.get(position).nameResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            view = (TextView) inflater.inflate(R.layout.item_drawer_list, parent, false);
        } else {
            view = (TextView) convertView;
        }
        // A literal name, when present, takes precedence over the name resource.
        if (drawerItems.get(position).name == null) {
            view.setText(drawerItems.get(position).nameResource);
        } else {
            view.setText(drawerItems.get(position).name);
        }

        view.setCompoundDrawablePadding(resources.getDimensionPixelOffset(R.dimen.widgets_spacing));
        // The icon goes in the left slot; the zeros leave the other three slots empty.
        view.setCompoundDrawablesWithIntrinsicBounds(drawerItems.get(position).navigationIconResource, 0, 0, 0);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
