/*
 * Shows a read-only dialog with one user's competence record: competence name, user name, from and
 * to dates, and the in-training flag. show resolves the name and user through the database helpers
 * before the fragment is displayed. onCreateDialog then inflates the cell_competence layout into a
 * ViewHolder bound with ButterKnife and fills it from the stored fields.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Competence;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.database.helpers.CompetenceHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.utils.Fragments;

public class CompetenceDialog extends DialogFragment {
    private static final String TAG = "CompetenceDialog";

    private String competence;
    private String user;
    private UserCompetence userCompetence;
    private ViewHolder viewHolder;

    /**
     * Both queries run on the calling thread before show. If either id has no matching row, the
     * dereferences that follow will throw.
     */
    public static void show(FragmentManager fragmentManager, UserCompetence userCompetence) {
        CompetenceDialog competenceDialog = new CompetenceDialog();
        User user = UserHelper.getInstance().queryForId(userCompetence.userId);
        Competence competence = (Competence) CompetenceHelper.getInstance().queryForId(userCompetence.competenceId);
        competenceDialog.competence = competence.name;
        // The first and last names are joined with no separator between them.
        competenceDialog.user = user.firstName+user.lastName;
        competenceDialog.userCompetence = userCompetence;
        competenceDialog.show(fragmentManager, TAG);
    }

    /**
     * Must run after viewHolder is created. A null fromDate or toDate is skipped, so that TextView
     * keeps whatever text the layout gives it.
     */
    private void setInfo(String competence, String user, UserCompetence userCompetence){
        viewHolder.textCompetence.setText(competence);
        viewHolder.textUser.setText(user);

        if(userCompetence.fromDate != null){
            // The "dd MMM yyyy" pattern gives a two-digit day, an abbreviated month name and a
            // four-digit year.
            CharSequence fromDate = DateFormat.format("dd MMM yyyy", userCompetence.fromDate);
            viewHolder.textFDate.setText(fromDate);
        }
        if(userCompetence.toDate != null){
            CharSequence toDate = DateFormat.format("dd MMM yyyy", userCompetence.toDate);
            viewHolder.textTDate.setText(toDate);
        }
        // The flag is shown as the localized yes or no string.
        viewHolder.textInTraning.setText(userCompetence.inTraining?requireContext().getResources().getString(R.string.yes):requireContext().getResources().getString(R.string.no));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the saved state to Fragments.dismissIfRecreated. The fields set in show are plain
        // instance fields and are not kept in that state.
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The holder has to exist before setInfo, which writes straight into its views.
        viewHolder = new ViewHolder(requireContext());
        setInfo(competence, user, userCompetence);
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(requireContext().getResources().getString(R.string.homeScreenCompetence))
                .setView(viewHolder.root)
                .setNegativeButton(android.R.string.ok, null);

        return builder.create();
    }

    /**
     * Plain holder of the layout's views. ButterKnife fills the annotated fields through the
     * generated binding class when the constructor calls bind.
     */
    class ViewHolder{

        @BindView(R.id.competence)
        public TextView textCompetence;

        @BindView(R.id.user)
        public TextView textUser;

        @BindView(R.id.fDate)
        public TextView textFDate;

        @BindView(R.id.tDate)
        public TextView textTDate;

        @BindView(R.id.inTraining)
        public TextView textInTraning;

        public View root;

        private ViewHolder(@NonNull Context context) {
            root = LayoutInflater.from(context).inflate(R.layout.cell_competence, null);
            ButterKnife.bind(this, root);
        }
    }

}
