/*
 * Builds user-facing strings by putting custom entity names into format strings from Android
 * resources, either as they are or pluralised or singularised with the jactiveresource Inflector.
 * The sync preference titles fall back to placeholder strings when the relevant custom name is
 * empty. The logged-in user's full name is read from the application instance.
 */
package com.quaritra.compliance.android.gui.formatters;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.utils.CustomNames;

import org.jactiveresource.Inflector;

public class CustomNameFormatter {
    private final Resources resources;
    /**
     * The constructor
     *
     * @param resources - the resources (usually from the appContext) to be used for retrieving the strings
     */
    public CustomNameFormatter(@NonNull Resources resources) {
        this.resources = resources;
    }

    public String format(@StringRes int stringId, CustomNames customName) {
        return resources.getString(stringId, customName.toString());
    }
    public String formatPlural(@StringRes int stringId, CustomNames customName) {
        return resources.getString(stringId, Inflector.pluralize(customName.toString()));
    }
    public String formatInLowerCase(@StringRes int stringId, CustomNames customName) {
        // Passes the CustomNames value itself rather than its toString result, so the string
        // resource's format specifier does the conversion.
        return resources.getString(stringId, customName);
    }
    public String formatPlural(@StringRes int stringId, CustomNames customName1, CustomNames customName2) {
        return resources.getString(stringId, Inflector.pluralize(customName1.toString()),  Inflector.pluralize(customName2.toString()));
    }

    public String formatSingular(@StringRes int stringId, CustomNames customName1) {
        return resources.getString(stringId, Inflector.singularize(customName1.toString()));
    }

    public String formatInitialSync() {
        String actionPlural = CustomNames.ACTION.toString();
        // An empty action name would put an empty plural in the title, so the placeholder string
        // is used instead.
        if (actionPlural.isEmpty()) {
            return resources.getString(R.string.preferenceInitialSyncPlaceholder);
        }
        else {
            return resources.getString(R.string.preferenceInitialSyncTitle, Inflector.pluralize(actionPlural));
        }
    }
    public String formatSyncAll() {
        String findingName = CustomNames.FINDING.toString();
        if (findingName.isEmpty()) {
            return resources.getString(R.string.preferenceSyncAllPlaceholder);
        }
        else {
            return resources.getString(R.string.preferenceSyncAllTitle, Inflector.pluralize(findingName));
        }
    }

    public String formatLoggedInUserFullName(){
        // Joins the first and last name with one space; the logged-in user is fetched twice, once
        // for each field.
        return CmoApplication.getInstance().getLoggedInUser().firstName + " " + CmoApplication.getInstance().getLoggedInUser().lastName;
    }
}
