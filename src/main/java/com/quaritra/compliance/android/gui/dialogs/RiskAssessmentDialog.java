/*
 * Shows the company's risk matrix as a sideways-scrolling table of tappable cells and reports the
 * chosen cell to a listener. The constructor reads the current company's transpose flag, which
 * decides whether likelihood or consequence names label the columns, with the other labelling the
 * rows. onCreateDialog reads the spacing dimensions first, because createTextView pads every cell
 * with them, and then builds the table. addPreHeadersRow and addRows fill a TableLayout whose
 * black background shows through one-pixel cell margins as grid lines. Tapping a risk cell passes
 * its CellInfo to the listener and dismisses the dialog, while the Clear button passes null.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.helpers.CompanyHelper;
import com.quaritra.compliance.android.structures.RiskMatrix;

/**
 * Displays risk assessment dialog with parametrized risk matrix
 */

@Deprecated
public class RiskAssessmentDialog extends DialogFragment {

    /**
     * Shared matrix singleton, and the only source for row and column counts and for all cell
     * contents.
     */
    private final RiskMatrix riskMatrix = RiskMatrix.getInstance();
    private static final String FRAGMENT_TAG = "risk assessment dialog";

    CompanyHelper companyHelper = CompanyHelper.getInstance();
    final CmoApplication app = CmoApplication.getInstance();
    long companyId;
    /**
     * Changes only which axis labels appear where; cells are always looked up as getCell(rowIndex,
     * columnIndex). When false, columns carry likelihood names and rows carry consequence names;
     * when true, they swap.
     */
    boolean isTransponateRiskMatrixUsed;

    /**
     * Assigned only by the static show method, so every use checks it for null first.
     */
    private RiskCellSelectedListener listener;

    /**
     * Pixel paddings for cells, filled in onCreateDialog; they are zero until then.
     */
    private int offset;
    private int smallOffset;

    public static final float TEXT_SIZE = 16f;

    /**
     * Reads the company from the database at construction, so a current company must be set and
     * stored before the dialog is created.
     */
    public RiskAssessmentDialog()
    {
        companyId = app.getCompany().companyId;
        Company company = companyHelper.queryForId(companyId);
        isTransponateRiskMatrixUsed = company.isTransponateRiskMatrixUsed;
    }

    /**
     * Creates the dialog, attaches the listener directly to the instance and shows it through the
     * platform fragment manager under FRAGMENT_TAG.
     */
    public static void show(Activity activity, RiskCellSelectedListener cellListener, RiskMatrix.CellInfo selectedCell)
    {
        RiskAssessmentDialog dialog = new RiskAssessmentDialog();
        dialog.listener = cellListener;
        dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources resources = activity.getResources();

        // Read before createView runs, because createTextView applies these values as padding when
        // each cell is built.
        offset = resources.getDimensionPixelOffset(R.dimen.widgets_spacing);
        smallOffset = resources.getDimensionPixelOffset(R.dimen.widgets_spacing_small);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The neutral Clear button reports a null selection; the AlertDialog closes itself after
        // the button handler runs.
        builder.setView(createView(activity))
                .setNeutralButton(R.string.commonClear, new ClearClickListener());

        return builder.create();
    }

    /**
     * Nests the table in a horizontal LinearLayout inside a HorizontalScrollView, so a wide matrix
     * scrolls sideways instead of being squeezed into the dialog width.
     */
    private View createView(Context context)
    {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);
        HorizontalScrollView scroll = new HorizontalScrollView(context);

        TableLayout matrixTable = new TableLayout(context);
        // The black background shows through the one-pixel margins set in addCell and draws the
        // grid lines.
        matrixTable.setBackgroundResource(android.R.color.black);
        matrixTable.setShrinkAllColumns(false);
        matrixTable.setStretchAllColumns(true);
        addPreHeadersRow(context, matrixTable);
        addRows(context, matrixTable);

        root.addView(matrixTable);
        scroll.addView(root);
        return scroll;
    }

    /**
     * Adds a one-column corner label that names the row axis, then a label spanning every matrix
     * column that names the column axis. With 5 matrix columns the second label spans 5, so this
     * row is 6 cells wide, the same as each data row.
     */
    private void addPreHeadersRow(Context context, TableLayout matrixTable) {
        TableRow headerRow = new TableRow(context);
        matrixTable.addView(headerRow);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.span = 1;
        TextView tv = createTextView(context);
        tv.setText(isTransponateRiskMatrixUsed ? R.string.riskAssessmentDialogLikelihood : R.string.riskAssessmentDialogConsequence);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        addCell(headerRow, tv, layoutParams);

        layoutParams = new TableRow.LayoutParams();
        layoutParams.span = riskMatrix.getColumnsCount();
        tv = createTextView(context);
        tv.setText(isTransponateRiskMatrixUsed ? R.string.riskAssessmentDialogConsequence : R.string.riskAssessmentDialogLikelihood);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        addCell(headerRow, tv, layoutParams);
    }

    /**
     * Table row 0 holds the column headers, and table rows 1 to rowsCount show matrix row (row -
     * 1). Within a data row, table column 0 is the row header and columns 1 to columnsCount show
     * matrix column (column - 1). For a 3 x 4 matrix this adds 4 table rows of 5 cells each, below
     * the pre-header row.
     */
    private void addRows(Context context, TableLayout table)
    {
        for (int row = 0; row < riskMatrix.getRowsCount() + 1; ++row) {
            TableRow trow = new TableRow(context);
            table.addView(trow);

            if (row == 0) {
                TextView tv = createTextView(context);
                // An empty corner cell keeps each header above its data column.
                addCell(trow, tv);

                for (int column = 0; column < riskMatrix.getColumnsCount(); ++column) {
                    tv = createTextView(context);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Header text comes from the cell in matrix row 0, so each column is labelled
                    // by the likelihood or consequence of its top cell.
                    tv.setText(isTransponateRiskMatrixUsed ? riskMatrix.getCell(0, column).consequence.name : riskMatrix.getCell(0, column).likelihood.name);
                    addCell(trow, tv);
                }
            } else {
                int rowIndex = row - 1;
                for (int column = 0; column < riskMatrix.getColumnsCount() + 1; ++column) {
                    TextView tv = createTextView(context);
                    addCell(trow, tv);

                    if (column == 0) {
                        // Row header text is taken from the cell in column 0 of the same matrix
                        // row.
                        tv.setText(isTransponateRiskMatrixUsed ? riskMatrix.getCell(rowIndex, 0).likelihood.name : riskMatrix.getCell(rowIndex, 0).consequence.name);
                    } else {
                        int columnIndex = column - 1;
                        RiskMatrix.CellInfo cell = riskMatrix.getCell(rowIndex, columnIndex);

                        // Shows the level name followed by the score in parentheses; a level named
                        // High with score 12 reads "High(12)", on the level's own colour.
                        tv.setText(cell.riskLevel.riskLevelName + "(" + cell.riskScore.score + ")");
                        tv.setBackgroundColor(cell.riskLevel.riskLevelColor);
                        // The listener captures matrix indices, not table indices, which differ by
                        // one because of the header row and header column.
                        tv.setOnClickListener(new RiskClickListener(rowIndex, columnIndex));
                    }
                }
            }
        }
    }

    private void addCell(TableRow row, View view)
    {
        addCell(row, view, new TableRow.LayoutParams());
    }

    /**
     * A width of 1 with weight 1 makes the columns share the row width by weight rather than by
     * content. This method mutates the layout parameters passed to it, including the spanning ones
     * from addPreHeadersRow.
     */
    private void addCell(TableRow row, View view, TableRow.LayoutParams layoutParams)
    {
        layoutParams.width = 1;
        layoutParams.weight = 1.0f;
        layoutParams.setMargins(1, 1, 1, 1);
        row.addView(view, layoutParams);
    }

    /**
     * Common cell style: a white background over the black table, 16sp single-line text cut with
     * an ellipsis at the end, and padding from the dimensions read in onCreateDialog.
     */
    private TextView createTextView(Context context)
    {
        TextView row = new TextView(context);
        row.setBackgroundResource(android.R.color.white);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        row.setSingleLine(true);
        row.setEllipsize(TextUtils.TruncateAt.END);
        row.setPadding(smallOffset, offset, smallOffset, offset);
        return row;
    }

    /**
     * Reads the cell from the matrix again at click time and dismisses the dialog even when no
     * listener is set.
     */
    private class RiskClickListener implements View.OnClickListener {
        private final int row;
        private final int column;

        private RiskClickListener(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRiskSelected(riskMatrix.getCell(row, column));
            }
            dismiss();
        }
    }

    /**
     * Only notifies the listener; the AlertDialog button handling closes the dialog.
     */
    private class ClearClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
                listener.onRiskSelected(null);
            }
        }
    }

    /**
     * Receives the tapped cell, or null when the user presses Clear.
     */
    public interface RiskCellSelectedListener
    {
        void onRiskSelected(RiskMatrix.CellInfo cell);
    }
}
