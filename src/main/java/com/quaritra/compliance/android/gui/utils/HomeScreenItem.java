/*
 * Lists the home screen and navigation entries, each carrying a mutable Content holder with icon,
 * navigation icon and name resources plus a display name, a status resource and badge texts. For
 * the six record-type entries, the display name is the plural of a configurable name from
 * CustomNames, computed when the enum loads. refreshHomeScreenItem rebuilds the Content of those
 * six entries so that their plural names are recomputed from the current custom names.
 */
package com.quaritra.compliance.android.gui.utils;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.utils.CustomNames;

import org.jactiveresource.Inflector;

public enum HomeScreenItem {

    /**
     * Each constant fills an anonymous Content subclass in its instance initialiser; int fields
     * left unset stay 0, and String fields left unset stay null.
     */
    HOME(new Content() {{
        nameResource = R.string.homeScreenHome;
        navigationIconResource = R.drawable.left_menu_home;
    }}),

    AUDITS(new Content() {{
        iconResource = R.drawable.events_mainscreen;
        navigationIconResource = R.drawable.left_menu_events;
        nameResource = R.string.commonEvents;
        // Evaluated once, when the enum class initialises, so it uses whatever custom name is
        // current at that moment.
        name = Inflector.pluralize(CustomNames.AUDIT.toString());
    }}),

    ACTIONS(new Content() {{
        iconResource = R.drawable.actions_mainscreen;
        navigationIconResource = R.drawable.left_menu_actions;
        nameResource = R.string.commonActions;
        name = Inflector.pluralize(CustomNames.ACTION.toString());
    }}),

    COMPETENCE(new Content() {{
        iconResource = R.drawable.competence_mainscreen;
        navigationIconResource = R.drawable.left_menu_competence;
        nameResource = R.string.homeScreenCompetence;
        name = Inflector.pluralize(CustomNames.TRAINING.toString());
    }}),

    FINDINGS(new Content() {{
        iconResource = R.drawable.cmo_icon_attention_normal;
        navigationIconResource = R.drawable.left_cmo_icon_attention_normal;
        nameResource = R.string.commonFindings;
        name = Inflector.pluralize(CustomNames.FINDING.toString());
    }}),

    DOCUMENTS(new Content() {{
        iconResource = R.drawable.documents_normal;
        navigationIconResource = R.drawable.left_documents_normal;
        nameResource = R.string.homeScreenDocuments;
        name = Inflector.pluralize(CustomNames.DOCUMENT.toString());
    }}),

    AUDITEES(new Content() {{
        iconResource = R.drawable.entities_normal;
        navigationIconResource = R.drawable.left_entities;
        nameResource = R.string.homeScreenEntities;
        name = Inflector.pluralize(CustomNames.AUDITEE.toString());
    }}),

    /**
     * Only SYNC sets statusResource and it has no pluralised name; SETTINGS and LOGOUT set only a
     * name resource.
     */
    SYNC(new Content() {{
        iconResource = R.drawable.sync_mainscreen;
        navigationIconResource = R.drawable.left_menu_sync;
        nameResource = R.string.homeScreenSync;
        statusResource = R.string.lastSync;
    }}),

    SETTINGS(new Content() {{
        nameResource = R.string.homeScreenSettings;
    }}),

    LOGOUT(new Content() {{
        nameResource = R.string.homeScreenLogout;
    }});

    /**
     * Mutable and shared through getContent, so changes made by one caller are seen everywhere
     * until setContent or refreshHomeScreenItem replaces the object.
     */
    private Content content;

    HomeScreenItem(Content content) {
        this.content = content;
    }

    public Content getContent() { return content; }

    public void setContent(Content content) { this.content = content; }

    /**
     * Replaces rather than edits each Content, so any badges set on the old objects are dropped
     * for the six rebuilt entries, while HOME, SYNC, SETTINGS and LOGOUT keep their current
     * Content. The values repeat the constant initialisers above, so a change in one place must be
     * mirrored in the other.
     */
    public static void refreshHomeScreenItem(){
        Content tempHomeContent = new Content();
        tempHomeContent.iconResource = R.drawable.events_mainscreen;
        tempHomeContent.navigationIconResource = R.drawable.left_menu_events;
        tempHomeContent.nameResource = R.string.commonEvents;
        tempHomeContent.name = Inflector.pluralize(CustomNames.AUDIT.toString());
        HomeScreenItem.AUDITS.setContent(tempHomeContent);

        tempHomeContent = new Content();
        tempHomeContent.iconResource = R.drawable.actions_mainscreen;
        tempHomeContent.navigationIconResource = R.drawable.left_menu_actions;
        tempHomeContent.nameResource = R.string.commonActions;
        tempHomeContent.name = Inflector.pluralize(CustomNames.ACTION.toString());
        HomeScreenItem.ACTIONS.setContent(tempHomeContent);

        tempHomeContent = new Content();
        tempHomeContent.iconResource = R.drawable.competence_mainscreen;
        tempHomeContent.navigationIconResource = R.drawable.left_menu_competence;
        tempHomeContent.nameResource = R.string.homeScreenCompetence;
        tempHomeContent.name = Inflector.pluralize(CustomNames.TRAINING.toString());
        HomeScreenItem.COMPETENCE.setContent(tempHomeContent);

        tempHomeContent = new Content();
        tempHomeContent.iconResource = R.drawable.cmo_icon_attention_normal;
        tempHomeContent.navigationIconResource = R.drawable.left_cmo_icon_attention_normal;
        tempHomeContent.nameResource = R.string.commonFindings;
        tempHomeContent.name = Inflector.pluralize(CustomNames.FINDING.toString());
        HomeScreenItem.FINDINGS.setContent(tempHomeContent);

        tempHomeContent = new Content();
        tempHomeContent.iconResource = R.drawable.documents_normal;
        tempHomeContent.navigationIconResource = R.drawable.left_documents_normal;
        tempHomeContent.nameResource = R.string.homeScreenDocuments;
        tempHomeContent.name = Inflector.pluralize(CustomNames.DOCUMENT.toString());
        HomeScreenItem.DOCUMENTS.setContent(tempHomeContent);

        tempHomeContent = new Content();
        tempHomeContent.iconResource = R.drawable.entities_normal;
        tempHomeContent.navigationIconResource = R.drawable.left_entities;
        tempHomeContent.nameResource = R.string.homeScreenEntities;
        tempHomeContent.name = Inflector.pluralize(CustomNames.AUDITEE.toString());
        HomeScreenItem.AUDITEES.setContent(tempHomeContent);
    }

    /**
     * Plain data holder with public fields and no validation.
     */
    public static class Content {

        public int iconResource;
        public int navigationIconResource;
        public int nameResource;
        public String name;
        public int statusResource;
        public String redBadge;
        public String orangeBadge;
        public String grayBadge;

    }
}
