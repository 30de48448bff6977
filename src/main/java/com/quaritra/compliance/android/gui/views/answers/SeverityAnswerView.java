/*
 * Builds the answer widget for a severity rating: a consequence choice and, in some cases, a
 * likelihood choice. The choice lists come from the answer's JSON advanced settings, and the
 * choice is saved back to the answer as JSON. A view plays one of two roles in a section, actual
 * or potential. The potential view finds the section's actual view through the bundle's holder and
 * registers as its listener, so each save of the actual view reruns the potential view's update().
 * That update hides the potential view or limits its choices to codes on one side of the actual
 * codes. Every change passes through update(), which sets visibility, prunes invalid codes,
 * refreshes the incident loss-type risk kept in the bundle and saves.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.interfaces.OnActualSeverityValueChangedListener;
import com.quaritra.compliance.android.services.RiskService;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import timber.log.Timber;

/**
 * Several pieces of state are shared between the two roles: the potential view reads the actual
 * view's severityAnswerValue directly, and the actual view holds the potential view as its
 * listener.
 */
public class SeverityAnswerView extends AnswerView implements OnActualSeverityValueChangedListener, View.OnClickListener {
    private Company company;
    boolean isActualRiskType;
    private SeverityAnswerValue severityAnswerValue;
    private LinearLayout rootLinearLayout;
    Gson gson = new Gson();
    AdvancedSettings advancedSettings;
    RadioGroup consequenceGroup, likelihoodGroup;
    private TextView likelihoodGroupTitle;
    SeverityAnswerView actualSeverityAnswerView;
    private OnActualSeverityValueChangedListener listener;

    /**
     * Registers with the bundle's holder under the question's section. The potential view looks up
     * the actual view in createView(), so the actual view must be registered by then for the link
     * to form.
     */
    public SeverityAnswerView(Context context, AuditAnswerWrapper answerWrapper,
                              AuditQuestion auditQuestion, AuditBundle bundle) {
        super(context, answerWrapper, auditQuestion, bundle);
        // answer type code 64 marks the actual severity; any other code is the potential severity
        isActualRiskType = answerWrapper.answerTypeCode == AnswerType.ACTUAL_SEVERITY;
        bundle.getSeverityAnswerViewsHolder().addSeverityView(this, auditQuestion.getSection());
    }

    @Override
    public void resetValue() {
        // Both groups can be null, for example before createView() runs or when the actual view
        // has no likelihood group. clearCheck() fires an unchecked event, which the handlers
        // ignore, so no update runs from here.
        if(likelihoodGroup != null) {
            likelihoodGroup.clearCheck();
        }
        if(consequenceGroup != null) {
            consequenceGroup.clearCheck();
        }
        // update() below recomputes visibility and risks and then saves again.
        severityAnswerValue.consequenceCode = null;
        severityAnswerValue.likelihoodCode = null;
        saveSeverityValue();
        update();
    }

    private void saveSeverityValue() {
        // When both codes are null the stored value is null rather than JSON, so
        // parseAnswerValue() later starts from a fresh value.
        if(severityAnswerValue.consequenceCode == null && severityAnswerValue.likelihoodCode == null) {
            saveValue(null);
        } else {
            String severityString = gson.toJson(severityAnswerValue);
            saveValue(severityString);
        }
        // Only the actual view gets a listener, set by the potential view, so this does not loop
        // back. A save of an empty value notifies too.
        if(listener != null) {
            listener.onActualSeverityValueChanged();
        }
    }

    @Override
    public void applyReadOnly() {
        // Only the radio buttons are disabled; the groups and titles stay as they are.
        if(likelihoodGroup != null) {
            int likelihoodItemsCount = likelihoodGroup.getChildCount();
            for (int i = 0; i < likelihoodItemsCount; i++) {
                if(likelihoodGroup.getChildAt(i) instanceof RadioButton) {
                    likelihoodGroup.getChildAt(i).setEnabled(false);
                }
            }
        }
        if(consequenceGroup != null) {
            int consequenceItemsCount = consequenceGroup.getChildCount();
            for (int i = 0; i < consequenceItemsCount; i++) {
                if(consequenceGroup.getChildAt(i) instanceof RadioButton) {
                    consequenceGroup.getChildAt(i).setEnabled(false);
                }
            }
        }
    }

    @Override
    protected View createView() {
        // Every part of the widget is built from these settings, so the view cannot be built
        // without them.
        if(Strings.isNullOrEmpty(answer.advancedSettings)) {
            throw new NullPointerException("advanced settings. answerId:" + answer.answerId);
        }
        company = CmoApplication.getInstance().getCompany();
        // Settings must be parsed before the value, because the SeverityAnswerValue constructor
        // reads advancedSettings for an actual view.
        parseAdvancedSettings();
        parseAnswerValue();
        rootLinearLayout = getLinearLayout();
        fillWithConsequences(rootLinearLayout);
        // A potential view always gets a likelihood group; an actual view gets one only when the
        // settings ask for likelihood after consequence. updateLikelihood() tests the same
        // condition before it touches the group.
        if((isActualRiskType && advancedSettings.isShowLikelihoodAfterConsequence) || !isActualRiskType) {
            fillWithLikelihoods(rootLinearLayout);
        }
        if(!isActualRiskType) {
            subscribeActualSeverity();
        }
        // This first update applies the starting visibility and pruning, and it saves the value.
        update();
        return rootLinearLayout;
    }

    /**
     * After this, the actual view notifies this potential view after each save, and that
     * reruns update() here. Only one listener is kept, so a second potential view in the same
     * section replaces the first.
     */
    private void subscribeActualSeverity() {
        AuditQSection section = answer.getQuestion().getSection();
        actualSeverityAnswerView = section.getBundle().getSeverityAnswerViewsHolder().getActualSeverityAnswerView(section);
        if(actualSeverityAnswerView != null) {
            actualSeverityAnswerView.setListener(this);
        }
    }

    /**
     * Builds the vertical header: the answer text, plus an info icon whose clicks open the
     * guidance; then a role-specific title. The consequence and likelihood groups are appended
     * after this.
     */
    private LinearLayout getLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(0,0,10,0);

        TextView textView = new TextView(context);
        textView.setText(answer.answerText);

        LinearLayout layout = createLinearLayoutWrapper();
        // A guidance text that is empty or a single space counts as absent, so no icon is shown.
        if(Strings.isNullOrEmpty(answer.guidanceInfo) || answer.guidanceInfo.equals(" ")) {
            layout.addView(textView);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            linearLayout.addView(imageView,lParams);
            linearLayout.addView(textView,lParams);
            imageView.setOnClickListener(this);
            layout.addView(linearLayout);
        }

        TextView title = new TextView(context);
        title.setText(isActualRiskType ? R.string.selectActualSeverity : R.string.selectPotentialSeverity);

        layout.addView(title);
        return layout;
    }

    private void parseAnswerValue() {
        // Returns early when the value is already parsed, so building the view again keeps the
        // edits held in memory.
        if(severityAnswerValue != null) {
            return;
        }

        if(Strings.isNullOrEmpty(answer.getAnswerValue())){
            severityAnswerValue = new SeverityAnswerValue();
        } else {
            severityAnswerValue = gson.fromJson(answer.getAnswerValue(), SeverityAnswerValue.class);
            // Gson returns null for a JSON null literal, so that case also falls back to an empty
            // value.
            if(severityAnswerValue == null) {
                severityAnswerValue = new SeverityAnswerValue();
            }
        }
    }

    private void parseAdvancedSettings() {
        // Parsed once per view and then reused.
        if(advancedSettings != null) {
            return;
        }

        advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettings.class);
        if(advancedSettings == null) {
            throw new NullPointerException("Advance settings was not parsed. it contains:" + answer.advancedSettings);
        }
    }

    private LinearLayout createLinearLayoutWrapper() {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    @Override
    public RadioGroup.LayoutParams getLayoutParams() {
        int margins = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        // A new params object is made on each call, so each child gets its own instance.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        layoutParams.leftMargin = margins;
        layoutParams.topMargin = margins;
        return layoutParams;
    }

    private void fillWithConsequences(LinearLayout layout) {
        TextView consequenceTitle = new TextView(context);
        consequenceTitle.setText(R.string.severityConsequence);
        RadioGroup.LayoutParams layoutParams = getLayoutParams();
        layout.addView(consequenceTitle, layoutParams);

        consequenceGroup = new RadioGroup(context);
        // Button order follows the order of the list in the settings; the codes, not their
        // positions, drive the checks and the pruning.
        for (AdvancedSettings.Consequence consequence : advancedSettings.consequences) {
            addConsequenceButton(consequence);
        }

        layout.addView(consequenceGroup);
    }

    private void addConsequenceButton(AdvancedSettings.Consequence consequence) {
        ConsequenceRadioButton button = new ConsequenceRadioButton(context, consequence);
        button.setText(consequence.name);
        RadioGroup.LayoutParams layoutParams = getLayoutParams();
        consequenceGroup.addView(button, layoutParams);
        // The null check guards the unboxing in the == compare. The checked state is set before
        // the listener is attached, so restoring a saved choice does not trigger
        // onConsequenceChecked().
        if(severityAnswerValue != null && severityAnswerValue.consequenceCode != null && severityAnswerValue.consequenceCode == consequence.code) {
            button.setChecked(true);
        } else {
            button.setChecked(false);
        }
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConsequenceRadioButton consequenceButton = (ConsequenceRadioButton)buttonView;
                onConsequenceChecked(consequenceButton.consequence, isChecked);
            }
        });
    }

    private void fillWithLikelihoods(LinearLayout layout) {
        // Kept in a field so switchLikelihoodVisibility() can hide the title together with the
        // group.
        likelihoodGroupTitle = new TextView(context);
        likelihoodGroupTitle.setText(R.string.severityLikelihood);
        layout.addView(likelihoodGroupTitle);

        likelihoodGroup = new RadioGroup(context);
        boolean isLikelihoodCodeUsed = severityAnswerValue != null && severityAnswerValue.likelihoodCode != null;
        for (AdvancedSettings.Likelihood likelihood : advancedSettings.likelihoods) {
            LikelihoodRadioButton button = new LikelihoodRadioButton(context, likelihood);
            button.setText(likelihood.name);
            RadioGroup.LayoutParams layoutParams = getLayoutParams();
            likelihoodGroup.addView(button, layoutParams);
            // Only a matching button is checked; the listener is attached after it, as with the
            // consequences.
            if(isLikelihoodCodeUsed && likelihood.code == severityAnswerValue.likelihoodCode) {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LikelihoodRadioButton likelihoodButton = (LikelihoodRadioButton)buttonView;
                    onLikelihoodChecked(likelihoodButton.likelihood, isChecked);
                }
            });
        }

        // The group starts visible; the first update() hides it when no consequence is chosen yet.
        layout.addView(likelihoodGroup, getLayoutParams());
    }

    private void onConsequenceChecked(AdvancedSettings.Consequence consequence, boolean isChecked) {
        // Checking one button in a RadioGroup also fires an unchecked event for the button that
        // was checked before; only the checked event updates the value.
        if(!isChecked) {
            return;
        }

        // A new consequence keeps the chosen likelihood; update() clears the likelihood only when
        // the consequence is gone.
        severityAnswerValue.consequenceCode = consequence.code;
        update();
    }

    private void onLikelihoodChecked(AdvancedSettings.Likelihood likelihood, boolean isChecked) {
        if(!isChecked) {
            return;
        }

        severityAnswerValue.likelihoodCode = likelihood.code;
        update();
    }

    private void update() {
        // For a potential view, visibility is decided from the actual view's value before anything
        // else, because hiding clears this view's codes.
        if(!isActualRiskType) {
            checkRootLayoutVisibility();
        }
        boolean isRootLayoutVisible = rootLinearLayout.getVisibility() == View.VISIBLE;
        if(!isActualRiskType && isRootLayoutVisible) {
            updatePotentialConsequence();
        }
        if(isRootLayoutVisible) {
            updateLikelihood();
        }
        // Only audits flagged as incidents with loss types keep risks in the bundle.
        if(answer.getQuestion().getSection().getBundle().getAudit().isIncidentWithLossTypes) {
            updateIncidentLossTypeRisks();
        }
        // Saving comes last, so it stores the pruned value; for an actual view it also notifies
        // the potential view.
        saveSeverityValue();
    }

    private void checkRootLayoutVisibility() {
        // With no actual view in the section, the potential view keeps its current visibility.
        if(actualSeverityAnswerView == null) {
            return;
        }
        SeverityAnswerValue actualSeverityValue = actualSeverityAnswerView.severityAnswerValue;
        if(actualSeverityValue.consequenceCode == null) {
            // The flag read here is the one stored in the actual view's value, copied from the
            // actual view's settings. Hide when the actual view has no consequence, unless it has
            // a likelihood and that flag is set.
            if (actualSeverityValue.likelihoodCode == null || !actualSeverityValue.isShowLikelihoodAfterConsequence) {
                switchRootVisibility(false);
            }
        }
        // Show once the actual view is complete. Example: flag set, consequence 3, no likelihood:
        // neither branch applies, so visibility stays as it was.
        if(actualSeverityValue.consequenceCode != null && (!actualSeverityValue.isShowLikelihoodAfterConsequence || actualSeverityValue.likelihoodCode != null)) {
            switchRootVisibility(true);
        }
    }

    private void updatePotentialConsequence() {
        if(actualSeverityAnswerView == null) {
            return;
        }
        Integer code = actualSeverityAnswerView.severityAnswerValue.consequenceCode;
        // With bottom-to-top order, a potential code may not exceed the actual code; otherwise it
        // may not fall below it. Example, top-to-bottom with actual 3: a potential choice of 2 is
        // cleared, buttons 3 and above stay visible, and 1 and 2 are gone.
        if(company.isBottomToTopConsequenceOrderUsed) {
            if (code != null && severityAnswerValue.consequenceCode != null && severityAnswerValue.consequenceCode > code) {
                severityAnswerValue.consequenceCode = null;
                consequenceGroup.clearCheck();
            }
        } else {
            if (code != null && severityAnswerValue.consequenceCode != null && severityAnswerValue.consequenceCode < code) {
                severityAnswerValue.consequenceCode = null;
                consequenceGroup.clearCheck();
            }
        }
        // The cast holds because fillWithConsequences() adds only ConsequenceRadioButton children.
        // When the actual view has no consequence, every button is gone.
        for (int i = 0; i < consequenceGroup.getChildCount(); i++) {
            ConsequenceRadioButton button = (ConsequenceRadioButton)consequenceGroup.getChildAt(i);
            int radioButtonCode = button.consequence.code;
            if(company.isBottomToTopConsequenceOrderUsed) {
                if (code != null && radioButtonCode <= code) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            } else {
                if (code != null && radioButtonCode >= code) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateLikelihood() {
        // Same condition as in createView(), so likelihoodGroup is non-null inside this branch.
        if((isActualRiskType && advancedSettings.isShowLikelihoodAfterConsequence) || !isActualRiskType) {
            int visibility = likelihoodGroup.getVisibility();
            boolean hasConsequence = severityAnswerValue.consequenceCode != null;
            // The likelihood shows only once a consequence is chosen. Hiding it also drops the
            // likelihood code, so the value never keeps a likelihood without a consequence.
            if (hasConsequence && visibility == View.GONE) {
                switchLikelihoodVisibility(true);
            } else if(!hasConsequence && visibility == View.VISIBLE) {
                switchLikelihoodVisibility(false);
                severityAnswerValue.likelihoodCode = null;
            }
        }
        // Only a potential view is pruned, and only when the actual view has a likelihood. An
        // actual view without a likelihood group leaves every potential likelihood visible.
        if(!isActualRiskType && likelihoodGroup.getVisibility() == View.VISIBLE && actualSeverityAnswerView != null && actualSeverityAnswerView.severityAnswerValue.likelihoodCode!=null) {
            updatePotentialLikelihood();
        }
    }

    /**
     * The bundle keeps one risk per answer, keyed by auditAnswerId; an incomplete choice removes
     * that entry.
     */
    private void updateIncidentLossTypeRisks() {
        AuditBundle bundle = answer.getQuestion().getSection().getBundle();
        if(isActualRiskType) {
            // The actual view is complete with a consequence alone when its settings skip
            // likelihood. The potential view always needs both codes.
            if(severityAnswerValue.consequenceCode != null && (!advancedSettings.isShowLikelihoodAfterConsequence || severityAnswerValue.likelihoodCode != null)) {
                generateIncidentLossTypeRisk();
            } else {
                bundle.getIncidentLossTypeRisksByAnswers().remove(answer.auditAnswerId);
            }
        } else {
            if(severityAnswerValue.consequenceCode != null && severityAnswerValue.likelihoodCode != null) {
                generateIncidentLossTypeRisk();
            } else {
                bundle.getIncidentLossTypeRisksByAnswers().remove(answer.auditAnswerId);
            }
        }
    }

    private void generateIncidentLossTypeRisk() {
        IncidentLossTypeRisk incidentLossTypeRisk = RiskService.getIncidentLossTypeRisk(answer);
        // A null result from RiskService leaves the map unchanged.
        if(incidentLossTypeRisk != null) {
            answer.getQuestion().getSection().getBundle().getIncidentLossTypeRisksByAnswers().put(answer.auditAnswerId, incidentLossTypeRisk);
        }
    }

    private void updatePotentialLikelihood() {
        // Non-null here, because updateLikelihood() calls this only when the actual view has a
        // likelihood. It is pruned the same way as consequences, under the same company flag.
        // Example, bottom-to-top with actual 2: a potential choice of 4 is cleared, and only
        // buttons with codes 2 and below stay visible.
        Integer actualCode = actualSeverityAnswerView.severityAnswerValue.likelihoodCode;
        if(company.isBottomToTopConsequenceOrderUsed) {
            if(severityAnswerValue.likelihoodCode != null && severityAnswerValue.likelihoodCode > actualCode) {
                severityAnswerValue.likelihoodCode = null;
                likelihoodGroup.clearCheck();
            }
        } else {
            if(severityAnswerValue.likelihoodCode != null && severityAnswerValue.likelihoodCode < actualCode) {
                severityAnswerValue.likelihoodCode = null;
                likelihoodGroup.clearCheck();
            }
        }
        for (int i = 0; i < likelihoodGroup.getChildCount(); i++) {
            LikelihoodRadioButton button = (LikelihoodRadioButton)likelihoodGroup.getChildAt(i);
            int radioButtonCode = button.likelihood.code;
            if(company.isBottomToTopConsequenceOrderUsed) {
                if(actualCode != null && radioButtonCode <= actualCode) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            } else {
                if(actualCode != null && radioButtonCode >= actualCode) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Title and group always change together.
     */
    private void switchLikelihoodVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        likelihoodGroup.setVisibility(visibility);
        likelihoodGroupTitle.setVisibility(visibility);
    }

    private void switchRootVisibility(boolean isVisible) {
        // The visibility is set only when it differs from the current state.
        if(!isVisible && rootLinearLayout.getVisibility() == View.VISIBLE) {
            rootLinearLayout.setVisibility(View.GONE);
        }
        if(isVisible && rootLinearLayout.getVisibility() != View.VISIBLE) {
            rootLinearLayout.setVisibility(View.VISIBLE);
        }
        // Hiding clears both codes, so a hidden potential view saves a null value on the next
        // save.
        if(!isVisible) {
            severityAnswerValue.consequenceCode = null;
            severityAnswerValue.likelihoodCode = null;
        }
    }

    @Override
    public void onActualSeverityValueChanged() {
        update();
    }

    /**
     * Used to tell the two roles apart.
     */
    public boolean isActualRiskType() {
        return isActualRiskType;
    }

    /**
     * A single slot, so a later call replaces the earlier listener.
     */
    public void setListener(OnActualSeverityValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    /**
     * Carries its settings entry, so the handlers and the pruning loop read the code from the
     * button itself. The one-argument constructor leaves the entry null.
     */
    private class ConsequenceRadioButton extends RadioButton {
        private AdvancedSettings.Consequence consequence;
        public ConsequenceRadioButton(Context context) {
            super(context);
        }

        public ConsequenceRadioButton(Context context, AdvancedSettings.Consequence consequence) {
            super(context);
            this.consequence = consequence;
        }


    }

    /**
     * Same role as ConsequenceRadioButton, for the likelihood choices.
     */
    private class LikelihoodRadioButton extends RadioButton {
        private AdvancedSettings.Likelihood likelihood;
        public LikelihoodRadioButton(Context context) {
            super(context);
        }

        public LikelihoodRadioButton(Context context, AdvancedSettings.Likelihood likelihood) {
            super(context);
            this.likelihood = likelihood;
        }
    }

    /**
     * Gson mapping of the advanced settings JSON, whose keys start with capitals. The code fields
     * are compared as numbers to order the choices.
     */
    private class AdvancedSettings {
        private class Consequence {
            @SerializedName("Code")
            int code;
            @SerializedName("Name")
            String name;
        }

        private class Likelihood {
            @SerializedName("Code")
            int code;
            @SerializedName("Name")
            String name;
        }
        @SerializedName("Consequences")
        List<Consequence> consequences;
        @SerializedName("Likelihoods")
        List<Likelihood> likelihoods;
        @SerializedName("IsShowLikelihoodAfterConsequence")
        boolean isShowLikelihoodAfterConsequence;
    }

    /**
     * Serialized as the answer value. The flag is written too, which lets the potential view read
     * the actual view's setting from its value.
     */
    public class SeverityAnswerValue {
        @SerializedName("Consequence")
        public Integer consequenceCode;
        @SerializedName("Likelihood")
        public Integer likelihoodCode;
        @SerializedName("IsShowLikelihoodAfterConsequence")
        public boolean isShowLikelihoodAfterConsequence;

        public SeverityAnswerValue(){
            // Reads advancedSettings, so it must be built after parseAdvancedSettings(); a
            // potential value keeps the flag false.
            if(isActualRiskType) {
                isShowLikelihoodAfterConsequence = advancedSettings.isShowLikelihoodAfterConsequence;
                Timber.d("SeverityAnswerValue: answer: " + answer.answerId + " isShowLikelihoodAfterConsequence: " + (isShowLikelihoodAfterConsequence ? "true" : "false"));
            }
        }
    }

}
