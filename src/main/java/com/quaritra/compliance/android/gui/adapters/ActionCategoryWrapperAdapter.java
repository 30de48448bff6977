/*
 * Feeds a BushTreeAdapter with the action categories the logged-in user may use and keeps the
 * category chosen in the shared DataBundle valid. The constructor can first register an extra
 * "all" entry as the tree's default node. Each update then wraps every allowed category, installs
 * a fresh BushTree and writes a selection into the bundle. The selection follows the category of
 * the action found in the bundle and falls back to the "all" entry when there is one.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class ActionCategoryWrapperAdapter extends BushTreeAdapter {

    /**
     * Null when the constructor was asked not to add the "all" entry; selectValidCategory checks
     * it before each fallback.
     */
    private final ActionCategoryWrapper defaultValue;

    public ActionCategoryWrapperAdapter(final Context context, final DataBundle dataBundle, final boolean setDefault) {
        super(context, dataBundle);
        if (setDefault) {
            CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());
            ActionCategory defaultActionCategory = new ActionCategory();
            // Placeholder id for the "all categories" entry
            defaultActionCategory.actionCategoryId = -2L;
            defaultActionCategory.categoryName = formatter.formatPlural(R.string.all, CustomNames.ACTION_CATEGORY);
            defaultValue = new ActionCategoryWrapper(defaultActionCategory);
            bushTreeMapper.setDefaultTreeNode(defaultValue);
        } else {
            defaultValue = null;
        }
        // Runs last so the default node is already on the mapper when the tree is first built and
        // the selection is written.
        update();
    }

    @Override
    public void update() {
        final Action currentAction = ActionHelper.getObjectFromBundle(dataBundle);

        final List<ActionCategory> allowedCategories = CmoApplication.getInstance().getLoggedInUser()
                .getAllowedActionCategories();
        final List<ActionCategoryWrapper> categoryWrappers = new ArrayList<>();
        for (ActionCategory category : allowedCategories) {
            categoryWrappers.add(new ActionCategoryWrapper(category));
        }

        final BushTree bushTree = new BushTree(categoryWrappers);
        setBushTree(bushTree);

        // Runs after setBushTree, so the wrapper it picks comes from the same list the new tree
        // was built from.
        selectValidCategory(currentAction, categoryWrappers);
    }

    private void selectValidCategory(final Action currentAction,
                                     final List<ActionCategoryWrapper> categories) {
        ActionCategoryWrapper valueToPut = null;

        // With no action in the bundle only the default can be chosen; with no default either, the
        // bundle is left as it was.
        if (currentAction == null && defaultValue != null) {
            valueToPut = defaultValue;
        } else if (currentAction != null) {
            for (ActionCategoryWrapper item : categories) {
                // The null check skips actions without a category. The loop does not stop at a
                // match, so if several wrappers share the id, the last one wins.
                if (currentAction.actionCategoryId != null
                        && currentAction.actionCategoryId == item.getCategoryId()) {

                    valueToPut = item;

                }
            }

            // When the action's category is not among the allowed ones, the "all" entry is used if
            // it exists; otherwise the bundle keeps whatever it held.
            if (valueToPut == null && defaultValue != null) {
                valueToPut = defaultValue;
            }
        }

        if (valueToPut != null) {
            ActionCategoryWrapper.putObjectToBundle(dataBundle, valueToPut);
        }
    }

    /**
     * Each call installs a new DataFilter instance as the adapter's data filter.
     */
    public void setFilter() {
        setDataFilter(new DataFilter());
    }
}
