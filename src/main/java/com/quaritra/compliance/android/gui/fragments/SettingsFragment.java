/*
 * Builds the settings screen from a preferences XML resource and keeps the screen, the stored
 * settings and the background sync alarms in step. onCreatePreferences and onResume fill in titles
 * and duration summaries, and the fragment listens for shared preference changes between onAttach
 * and onDetach. onSharedPreferenceChanged copies stored values back into checkboxes. For the
 * auto-sync keys it starts or stops the events, documents and admin alarms through AlarmService,
 * with the interval read from the matching duration list. The master auto-sync checkbox also
 * enables or disables the six per-type options.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.services.AlarmService;
import com.quaritra.compliance.android.utils.TimeConversion;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be inflated before any findPreference call; the lookups here, in
        // onResume and in the listener depend on these keys existing.
        addPreferencesFromResource(R.xml.preferences);

        EditTextPreference serverPref = findPreference("server");
        // The title shows the label followed by the stored server URL; onSharedPreferenceChanged
        // rewrites it when the key changes.
        serverPref.setTitle(getString(R.string.current_server) + CmoApplication.getSettings().getServerUrl());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed on detach, so changes made while the screen is attached
        // reach onSharedPreferenceChanged.
        ApplicationSettings.getInstance(context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        CustomNameFormatter customNameFormatter = new CustomNameFormatter(getResources());
        // These titles come from CustomNameFormatter on each resume rather than from the XML, so
        // they use the current custom names.
        findPreference("initialSyncEventsActions").setTitle(customNameFormatter.formatInitialSync());
        findPreference("syncAllRisks").setTitle(customNameFormatter.formatSyncAll());

        ListPreference eventsDurationPref = findPreference("preferenceKeyAutoSyncEventsDuration");
        // Each summary is the stored duration string converted by TimeConversion.convertToHrsMin;
        // resume refreshes all three, while the listener updates only the one that changed.
        eventsDurationPref.setSummary(TimeConversion.convertToHrsMin(eventsDurationPref.getValue()));

        ListPreference docDurationPref = findPreference("preferenceKeyAutoSyncDocumentsDuration");
        docDurationPref.setSummary(TimeConversion.convertToHrsMin(docDurationPref.getValue()));

        ListPreference adminDurationPref = findPreference("preferenceKeyAutoSyncDuration");
        adminDurationPref.setSummary(TimeConversion.convertToHrsMin(adminDurationPref.getValue()));

        // The child options follow the master checkbox; requireNonNull throws if the preferences
        // resource has no such key.
        enableDisableOptions(((CheckBoxPreference) Objects.requireNonNull(findPreference("preferenceKeyAutoSync"))).isChecked());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the registration in onAttach so that no callbacks arrive after detach.
        ApplicationSettings.getInstance(null).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not on this screen give null and are ignored.
        Preference pref = findPreference(key);
        ApplicationSettings appPrefs = ApplicationSettings.getInstance(getActivity());

        if (pref != null) {
            // Checkbox cases copy the value from ApplicationSettings into the checkbox only when
            // they differ; setChecked stores the value again, and the callback that follows finds
            // them equal and stops.
            switch (key) {
                case "server": {
                    // The summary and the title both show the new URL.
                    pref.setSummary(appPrefs.getServerUrl());
                    pref.setTitle(getString(R.string.current_server) + appPrefs.getServerUrl());
                    break;
                }
                case "initialSyncEventsActions": {
                    CheckBoxPreference auditPref = (CheckBoxPreference) pref;
                    if (auditPref.isChecked() != appPrefs.isInitialSyncEventsActions()) {
                        auditPref.setChecked(appPrefs.isInitialSyncEventsActions());
                    }
                    break;
                }
                case "syncAllRisks": {
                    CheckBoxPreference auditPref = (CheckBoxPreference) pref;
                    if (auditPref.isChecked() != appPrefs.isSyncAll()) {
                        auditPref.setChecked(appPrefs.isSyncAll());
                    }
                    break;
                }
                case "swipe": {
                    CheckBoxPreference swipePref = (CheckBoxPreference) pref;
                    if (swipePref.isChecked() != appPrefs.isSwipe()) {
                        swipePref.setChecked(appPrefs.isSwipe());
                    }
                    break;
                }
                case "reporter": {
                    CheckBoxPreference reporterPref = (CheckBoxPreference) pref;
                    if (reporterPref.isChecked() != appPrefs.isInvolvedPartIsReporter()) {
                        reporterPref.setChecked(appPrefs.isInvolvedPartIsReporter());
                    }
                    break;
                }
                case "useLambertCoordinates": {
                    CheckBoxPreference useLambertPref = (CheckBoxPreference) pref;
                    if (useLambertPref.isChecked() != appPrefs.isUseLambertCoordinates()) {
                        useLambertPref.setChecked(appPrefs.isUseLambertCoordinates());
                    }
                    break;
                }
                case "filter": {
                    CheckBoxPreference filterPref = (CheckBoxPreference) pref;
                    if (filterPref.isChecked() != appPrefs.isFilter()) {
                        filterPref.setChecked(appPrefs.isFilter());
                    }
                    break;
                }
                case "savePhoto":
                    CheckBoxPreference photoPref = (CheckBoxPreference) pref;
                    if (photoPref.isChecked() != appPrefs.isSavePhoto()) {
                        photoPref.setChecked(appPrefs.isSavePhoto());
                    }

                    // Beyond syncing the checkbox, the save photo choice is written back into
                    // ApplicationSettings.
                    appPrefs.setSavePhoto(photoPref.isChecked());
                    break;
                case "preferenceKeyAutoSync":
                    CheckBoxPreference autoSyncPref = (CheckBoxPreference) pref;

                    // The children are enabled or disabled first, then the three alarms are set.
                    enableDisableOptions(autoSyncPref.isChecked());

                    // With the master on, each alarm follows its own checkbox, e.g. events on and
                    // documents off starts the events alarm and stops the documents one.
                    if (autoSyncPref.isChecked()) {
                        // Intervals are the stored duration strings parsed with Long.parseLong,
                        // falling back to the syncDurationDefaultValue resource when absent; a
                        // non-numeric value throws NumberFormatException.
                        enableDisableAlarm(
                                AlarmService.ID_EVENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString(
                                        "preferenceKeyAutoSyncEventsDuration",
                                        getString(R.string.syncDurationDefaultValue))
                                ),
                                sharedPreferences.getBoolean("preferenceKeyAutoSyncEvents", false)
                        );
                        enableDisableAlarm(
                                AlarmService.ID_DOCUMENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString(
                                        "preferenceKeyAutoSyncDocumentsDuration",
                                        getString(R.string.syncDurationDefaultValue))
                                ),
                                sharedPreferences.getBoolean("preferenceKeyAutoSyncDocuments", false)
                        );
                        enableDisableAlarm(
                                AlarmService.ID_ADMIN_SYNC,
                                Long.parseLong(sharedPreferences.getString(
                                        "preferenceKeyAutoSyncDuration",
                                        getString(R.string.syncDurationDefaultValue))
                                ),
                                sharedPreferences.getBoolean("preferenceKeyAutoSyncAdmin", false)
                        );
                    } else {
                        // With the master off, all three alarms are stopped whatever their
                        // checkboxes hold; the parsed interval is not used on the stop path.
                        enableDisableAlarm(
                                AlarmService.ID_EVENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString(
                                        "preferenceKeyAutoSyncEventsDuration",
                                        getString(R.string.syncDurationDefaultValue))
                                ),
                                false
                        );
                        enableDisableAlarm(
                                AlarmService.ID_DOCUMENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString(
                                        "preferenceKeyAutoSyncDocumentsDuration",
                                        getString(R.string.syncDurationDefaultValue))
                                ),
                                false
                        );
                        enableDisableAlarm(
                                AlarmService.ID_ADMIN_SYNC,
                                Long.parseLong(sharedPreferences.getString(
                                        "preferenceKeyAutoSyncDuration",
                                        getString(R.string.syncDurationDefaultValue))
                                ),
                                false
                        );
                    }
                    break;
                // A per-type checkbox starts or stops only its own alarm, using that type's stored
                // duration.
                case "preferenceKeyAutoSyncEvents":
                    CheckBoxPreference autoSyncEventsPref = (CheckBoxPreference) pref;
                    enableDisableAlarm(
                            AlarmService.ID_EVENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString(
                                    "preferenceKeyAutoSyncEventsDuration",
                                    getString(R.string.syncDurationDefaultValue))
                            ),
                            autoSyncEventsPref.isChecked()
                    );
                    break;
                case "preferenceKeyAutoSyncEventsDuration":
                    // A new duration updates the summary, then restarts the events alarm with it
                    // if events sync is checked or stops it if not; e.g. a stored "60" calls start
                    // with 60.
                    ListPreference eventsDurationPref = (ListPreference) pref;
                    eventsDurationPref.setSummary(TimeConversion.convertToHrsMin(eventsDurationPref.getValue()));

                    enableDisableAlarm(
                            AlarmService.ID_EVENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString(
                                    "preferenceKeyAutoSyncEventsDuration",
                                    getString(R.string.syncDurationDefaultValue))
                            ),
                            sharedPreferences.getBoolean("preferenceKeyAutoSyncEvents", false)
                    );
                    break;
                // Same as the events checkbox, for the documents alarm.
                case "preferenceKeyAutoSyncDocuments":
                    CheckBoxPreference autoSyncDocsPref = (CheckBoxPreference) pref;
                    enableDisableAlarm(
                            AlarmService.ID_DOCUMENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString(
                                    "preferenceKeyAutoSyncDocumentsDuration",
                                    getString(R.string.syncDurationDefaultValue))
                            ),
                            autoSyncDocsPref.isChecked()
                    );
                    break;
                case "preferenceKeyAutoSyncDocumentsDuration":
                    // Same as the events duration, for the documents alarm and its checkbox.
                    ListPreference docDurationPref = (ListPreference) pref;
                    docDurationPref.setSummary(TimeConversion.convertToHrsMin(docDurationPref.getValue()));

                    enableDisableAlarm(
                            AlarmService.ID_DOCUMENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString(
                                    "preferenceKeyAutoSyncDocumentsDuration",
                                    getString(R.string.syncDurationDefaultValue))
                            ),
                            sharedPreferences.getBoolean("preferenceKeyAutoSyncDocuments", false)
                    );
                    break;
                // The admin alarm reads its interval from preferenceKeyAutoSyncDuration, which has
                // no type word in its key.
                case "preferenceKeyAutoSyncAdmin":
                    CheckBoxPreference autoSyncAdminPref = (CheckBoxPreference) pref;
                    enableDisableAlarm(
                            AlarmService.ID_ADMIN_SYNC,
                            Long.parseLong(sharedPreferences.getString(
                                    "preferenceKeyAutoSyncDuration",
                                    getString(R.string.syncDurationDefaultValue))
                            ),
                            autoSyncAdminPref.isChecked()
                    );
                    break;
                case "preferenceKeyAutoSyncDuration":
                    // Same as the events duration, for the admin alarm and its checkbox
                    // preferenceKeyAutoSyncAdmin.
                    ListPreference adminDurationPref = (ListPreference) pref;
                    adminDurationPref.setSummary(TimeConversion.convertToHrsMin(adminDurationPref.getValue()));

                    enableDisableAlarm(
                            AlarmService.ID_ADMIN_SYNC,
                            Long.parseLong(sharedPreferences.getString(
                                    "preferenceKeyAutoSyncDuration",
                                    getString(R.string.syncDurationDefaultValue))
                            ),
                            sharedPreferences.getBoolean("preferenceKeyAutoSyncAdmin", false)
                    );
                    break;
            }
        }
    }

    private void enableDisableAlarm(int alarmId, long interval, boolean enable) {
        // Every alarm change in this class goes through here. A new AlarmService is built on each
        // call from the current activity; start needs the id and interval, stop only the id.
        AlarmService alarmService = new AlarmService(getActivity());
        if (enable) {
            alarmService.start(alarmId, interval);
        } else {
            alarmService.stop(alarmId);
        }
    }

    private void enableDisableOptions(boolean enable) {
        // Toggles the three per-type checkboxes and their three duration lists together, leaving
        // the master checkbox untouched. The casts require each key to be of the type shown.
        if (enable) {
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncEvents")).setEnabled(true);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncDocuments")).setEnabled(true);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncAdmin")).setEnabled(true);
            ((ListPreference) findPreference("preferenceKeyAutoSyncEventsDuration")).setEnabled(true);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDocumentsDuration")).setEnabled(true);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDuration")).setEnabled(true);
        } else {
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncEvents")).setEnabled(false);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncDocuments")).setEnabled(false);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncAdmin")).setEnabled(false);
            ((ListPreference) findPreference("preferenceKeyAutoSyncEventsDuration")).setEnabled(false);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDocumentsDuration")).setEnabled(false);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDuration")).setEnabled(false);
        }
    }
}
