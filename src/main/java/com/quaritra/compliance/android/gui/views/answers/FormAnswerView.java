/*
 * Answers a question by starting a new audit from a linked form template. While unanswered, the
 * superclass's button is shown. A click looks up the active template whose unique id is stored in
 * answerValues and reads the JSON advanced settings. If the current audit may be completed where
 * that is required, it sets the answer value and posts an AuditNeedToBeClosedEvent carrying an
 * intent for NewAuditActivity. buildIntent depends on readSettings having filled
 * formTransitionCode, defaultValues and classesCategoriesFromSettings first. Once answered, the
 * view instead shows a disabled button with the formatted answer text, an optional guidance icon,
 * and the name of the audit whose id is the answer value.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.events.AuditNeedToBeClosedEvent;
import com.quaritra.compliance.android.gui.activities.NewAuditActivity;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.json.entities.ClassesCategoriesSeverities;
import com.quaritra.compliance.android.services.AuditService;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FormAnswerView extends TextAndButtonAnswerView {

    /**
     * Transition codes passed on to NewAuditActivity.Builder; AUTO is used when the settings carry
     * no FromTranstionCode.
     */
    public static class FormTranstionCodes {
        public static final int AUTO = 0;
        public static final int SIMPLE = 1;
        public static final int FULL = 2;
    }

    /**
     * The Context given to the constructor, used by this class for its dialogs, views, resources
     * and the intent.
     */
    private Context context;

    /**
     * Gson fills these fields by name from answer.advancedSettings, so the field names must match
     * the JSON keys. DefaultValues is itself a JSON string, parsed in a second step into the
     * DefaultValues class below.
     */
    private class AdvancedSettings {
        private Boolean CompleteOriginalForm;
        private Integer FromTranstionCode;
        private Boolean CloseOriginalForm;
        private String DefaultValues;
    }

    private class DefaultValues {
        Long GroupID;
        String AuditeeID;
        boolean IsCopyClassCategorySeverities;
        ClassesCategoriesSeverities[] ClassCategorySeverities;
    }

    private AdvancedSettings advancedSettings;
    private DefaultValues defaultValues;
    /**
     * formTransitionCode and needToComplete keep their field defaults, 0 (AUTO) and false, until
     * readSettings finds advanced settings.
     */
    private int formTransitionCode;
    private boolean needToComplete;
    /**
     * Class, category and severity entries taken from the settings. buildIntent uses them only
     * when the current audit's own categories are not copied.
     */
    private List<QTemplateClassCategory> classesCategoriesFromSettings;

    public FormAnswerView(final Context context, final AuditAnswerWrapper answer,
                          final AuditQuestion auditQuestion,
                          final AuditBundle bundle) {
        super(context, answer, auditQuestion, bundle);
        this.context = context;
    }

    @Override
    protected void onButtonClicked() {
        // Clicks on a response that is already answered are ignored.
        if (answer.isAnswered()) {
            return;
        }

        final QTemplate qTemplate = QTemplateHelper.getInstance().getActiveByUniqueTemplateId(answer.answerValues);
        // No active template for the stored id means there is nothing to open, so a warning is
        // shown and no event is posted.
        if (qTemplate == null) {
            new AlertDialogs().showWarningAlertDialog(context.getString(R.string.warning),
                    context.getString(R.string.relatedFromNotAvailable), context, null);
            return;
        }

        readSettings();

        // Completion is checked only when settings exist and ask for the original form to be
        // completed. For example, an absent or false CompleteOriginalForm skips
        // AuditService.canBeCompleted entirely. If the check fails, nothing further happens on
        // this click.
        boolean canBeCompleted = advancedSettings == null || !needToComplete || AuditService.canBeCompleted(bundle);

        if (canBeCompleted) {
            answer.setAnswerValue(" ");
            // The event carries the current audit, the new-audit intent and whether the original
            // audit must be completed, for whichever subscriber on the event bus handles it.
            AuditNeedToBeClosedEvent auditNeedToBeClosedEvent = new AuditNeedToBeClosedEvent(bundle.getAudit());
            auditNeedToBeClosedEvent.setIntent(buildIntent(qTemplate));
            auditNeedToBeClosedEvent.setNeedToBeCompleted(needToComplete);
            CmoApplication.getInstance().getEventBus().post(auditNeedToBeClosedEvent);
        }
    }

    private void readSettings() {
        // Nothing is parsed when there are no advanced settings, and the settings fields keep
        // whatever they held before.
        if (answer.advancedSettings != null) {
            final Gson gson = new Gson();
            advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettings.class);
            // Missing flags fall back to false and AUTO. For example, {"FromTranstionCode":2}
            // gives needToComplete false and formTransitionCode FULL.
            needToComplete = advancedSettings.CompleteOriginalForm == null ? false : advancedSettings.CompleteOriginalForm.booleanValue();
            formTransitionCode = advancedSettings.FromTranstionCode == null ? FormTranstionCodes.AUTO : advancedSettings.FromTranstionCode.intValue();
            defaultValues = gson.fromJson(advancedSettings.DefaultValues, DefaultValues.class);

            // Category entries are converted only when DefaultValues has a non-empty
            // ClassCategorySeverities array.
            if (defaultValues != null &&
                    (defaultValues.ClassCategorySeverities != null) &&
                    defaultValues.ClassCategorySeverities.length > 0) {
                readClassesCategories();
            }
        }
    }

    private void readClassesCategories() {
        // The list is rebuilt on each call, so repeated clicks do not accumulate entries.
        classesCategoriesFromSettings = new ArrayList<QTemplateClassCategory>();
        for (ClassesCategoriesSeverities item : defaultValues.ClassCategorySeverities) {
            QTemplateClassCategory qTemplateClassCategory = new QTemplateClassCategory();
            // A missing category or class id becomes -1, while SeverityID is copied as it is.
            qTemplateClassCategory.qTemplateCategoryId = item.QTemplateCategoryID == null ? -1 : item.QTemplateCategoryID.longValue();
            qTemplateClassCategory.qTemplateClassId = item.QTemplateClassID == null ? -1 : item.QTemplateClassID.longValue();
            qTemplateClassCategory.severityId = item.SeverityID;

            classesCategoriesFromSettings.add(qTemplateClassCategory);
        }
    }


    private Intent buildIntent(QTemplate qTemplate) {
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            throw new IllegalStateException("form not specified at form response");
        }
        Long groupId = 0L;
        String auditeeId = "";

        // With a bundle, the group and auditee come from its audit, falling back to 0 and "" when
        // the audit or a field is missing. Without a bundle, they come from the settings'
        // DefaultValues.
        if (bundle != null) {
            final Audit audit = bundle.getAudit();
            if (audit != null) {
                groupId = audit.groupId == null ? 0 : audit.groupId.longValue();
                auditeeId = Strings.isNullOrEmpty(audit.auditeeId) ? "" : audit.auditeeId;
            }
        } else {
            groupId = defaultValues.GroupID;
            auditeeId = defaultValues.AuditeeID;
        }
        final NewAuditActivity.Builder bulder = new NewAuditActivity.Builder();
        // The new audit is tied to the chosen template and to this answer's id, with the
        // transition code read from the settings.
        bulder.setQTemplate(qTemplate.qTemplateId)
                .setGroupId(groupId)
                .setAuditeeId(auditeeId)
                .setFormResponseTransitionCode(formTransitionCode)
                .setFromFormResponse(answer.auditAnswerId);
        // Copying the current audit's class categories takes precedence: when
        // IsCopyClassCategorySeverities is set and the bundle has any, each AuditClassCategory is
        // serialized to JSON. Otherwise the entries from the settings are serialized instead, and
        // with neither no category list is passed.
        if (defaultValues != null && defaultValues.IsCopyClassCategorySeverities &&
                (bundle.getAuditClassCategories() != null) && !bundle.getAuditClassCategories().isEmpty()) {
            Gson gson = new Gson();
            ArrayList<String> auditClassCategoryJSONs = new ArrayList<String>();
            for (AuditClassCategory item : bundle.getAuditClassCategories()) {
                String json = gson.toJson(item);
                auditClassCategoryJSONs.add(json);
            }
            bulder.setAuditClassCategoryJSONs(auditClassCategoryJSONs);
        } else if ((classesCategoriesFromSettings != null) && !(classesCategoriesFromSettings.isEmpty())) {
            ArrayList<String> auditClassCategoryJSONs = new ArrayList<String>();
            Gson gson = new Gson();
            for (QTemplateClassCategory item : classesCategoriesFromSettings) {
                String json = gson.toJson(item);
                auditClassCategoryJSONs.add(json);
            }
            bulder.setAuditClassCategoryJSONs(auditClassCategoryJSONs);
        }
        return bulder.build(context);
    }

    @Override
    protected View createView() {
        // Unanswered responses use the superclass's button view; the rest of this method builds
        // the read-only display.
        if (!answer.isAnswered()) {
            return super.createView();
        } else {
            button.setEnabled(false);
            button.setText(formatAnswerText());

            // For an answered response, the answer value is used as the id of the created audit.
            // If no audit has that id, the name line is left blank.
            String auditId = answer.getAnswerValue();
            Audit audit = AuditHelper.getInstance().queryForId(auditId);

            final TextView label = new TextView(context);
            label.setText(formatAnswerText());

            LinearLayout manyTextsPerOneLineLayout = new LinearLayout(context);
            manyTextsPerOneLineLayout.setOrientation(LinearLayout.VERTICAL);

            TextView auditName = new TextView(context);
            if (audit == null) {
                auditName.setText("");
            } else {
                auditName.setText(audit.auditName);
            }

            LinearLayout horizontalLayout = new LinearLayout(context);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams infoIconLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The same params, centered vertically with 10-pixel margins, are shared by the icon
            // and the label in the row.
            infoIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            infoIconLayoutParams.setMargins(10, 0, 10, 10);

            // A guidance icon is added only when guidanceInfo is neither empty nor a single space.
            // Tapping it calls onClick below.
            if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !(answer.guidanceInfo.equals(" "))) {
                ImageView infoIcon = new ImageView(context);
                infoIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));

                horizontalLayout.addView(infoIcon, infoIconLayoutParams);
                horizontalLayout.addView(label, infoIconLayoutParams);
                infoIcon.setOnClickListener(this);

                manyTextsPerOneLineLayout.addView(horizontalLayout);
            } else {
                manyTextsPerOneLineLayout.addView(label);
            }

            // The vertical layout holds, in order, the label or label row, the disabled button and
            // the audit name.
            manyTextsPerOneLineLayout.addView(button);
            manyTextsPerOneLineLayout.addView(auditName);

            return manyTextsPerOneLineLayout;
        }
    }

    @Override
    protected String getButtonText() {
        // The button and the answer text both come from formatAnswerText, so the label and the
        // button show the same text.
        return formatAnswerText();
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void onClick(View v) {
        // Shows answer.guidanceInfo in a confirmation dialog titled with the syncScreenInfo string
        // when the guidance icon is tapped.
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(context.getResources().
                getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
