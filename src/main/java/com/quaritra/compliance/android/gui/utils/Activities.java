/*
 * Static helpers over the platform ActionBar and option menus. The activity methods do nothing
 * when the activity or its action bar is null, and setMenuItemEnabled skips ids that are not in
 * the menu.
 */
package com.quaritra.compliance.android.gui.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public class Activities {

    public static void showHome(Activity activity) {
        if (null == activity) {
            return;
        }
        // Only the platform bar from getActionBar is handled; a null result leaves the screen
        // unchanged.
        ActionBar actionBar = activity.getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void hideActionBar(Activity activity) {
        if (null == activity) {
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    public static void showActionBar(Activity activity) {
        if (null == activity) {
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
    }

    /**
     * The menu itself must not be null; an item id missing from it is ignored.
     */
    public static void setMenuItemEnabled(Menu menu, int itemId, boolean enable) {
        MenuItem menuItem = menu.findItem(itemId);
        if (null != menuItem) {
            menuItem.setEnabled(enable);
        }
    }
}
