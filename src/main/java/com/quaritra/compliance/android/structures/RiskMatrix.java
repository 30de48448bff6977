package com.quaritra.compliance.android.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.Consequence;
import com.quaritra.compliance.android.database.entities.Likelihood;
import com.quaritra.compliance.android.database.entities.RiskLevel;
import com.quaritra.compliance.android.database.entities.RiskScore;
import com.quaritra.compliance.android.database.helpers.ConsequenceHelper;
import com.quaritra.compliance.android.database.helpers.LikelihoodHelper;
import com.quaritra.compliance.android.database.helpers.RiskLevelHelper;
import com.quaritra.compliance.android.database.helpers.RiskScoreHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The risk matrix of the company: consequences (ordered by code) against likelihoods (ordered by
 * code), each cell with its risk score and risk level. Rows are consequences and columns
 * likelihoods, the reverse when the company uses the transposed matrix. Built from the dictionary
 * tables on first use; {@link #reset()} drops it so it is built again after a dictionary sync.
 */
public class RiskMatrix {
    private static RiskMatrix instance;

    private final List<Consequence> consequences;
    private final List<Likelihood> likelihoods;
    /** [consequence index][likelihood index] */
    private final CellInfo[][] cells;

    private RiskMatrix() {
        List<Consequence> consequenceList = ConsequenceHelper.getInstance().getConsequences();
        consequences = consequenceList == null ? new ArrayList<>() : new ArrayList<>(consequenceList);
        Collections.sort(consequences, new Comparator<Consequence>() {
            @Override
            public int compare(Consequence o1, Consequence o2) {
                return Integer.compare(o1.code, o2.code);
            }
        });
        likelihoods = new ArrayList<>(LikelihoodHelper.getInstance().getLikelihoods());
        Collections.sort(likelihoods, new Comparator<Likelihood>() {
            @Override
            public int compare(Likelihood o1, Likelihood o2) {
                return Integer.compare(o1.code, o2.code);
            }
        });

        cells = new CellInfo[consequences.size()][likelihoods.size()];
        RiskScoreHelper riskScoreHelper = RiskScoreHelper.getInstance();
        RiskLevelHelper riskLevelHelper = RiskLevelHelper.getInstance();
        for (int c = 0; c < consequences.size(); c++) {
            for (int l = 0; l < likelihoods.size(); l++) {
                CellInfo cell = new CellInfo();
                cell.consequence = consequences.get(c);
                cell.likelihood = likelihoods.get(l);
                cell.riskScore = riskScoreHelper.getByConsequenceAndLikelihood(
                        cell.consequence.consequenceId, cell.likelihood.likelihoodId);
                cell.riskLevel = cell.riskScore == null ? null : riskLevelHelper.getLevelForScore(cell.riskScore);
                cells[c][l] = cell;
            }
        }
    }

    public static synchronized RiskMatrix getInstance() {
        if (instance == null) {
            instance = new RiskMatrix();
        }
        return instance;
    }

    /**
     * Drops the matrix; the next getInstance builds it again from the tables.
     */
    public static synchronized void reset() {
        instance = null;
    }

    private static boolean isTransposed() {
        Company company = CmoApplication.getInstance().getCompany();
        return company != null && company.isTransponateRiskMatrixUsed;
    }

    public int getRowsCount() {
        return isTransposed() ? likelihoods.size() : consequences.size();
    }

    public int getColumnsCount() {
        return isTransposed() ? consequences.size() : likelihoods.size();
    }

    /**
     * The cell at a 0-based row and column of the matrix as shown.
     */
    public CellInfo getCell(int row, int column) {
        return isTransposed() ? cells[column][row] : cells[row][column];
    }

    /**
     * The cell of a consequence code and a likelihood code, given in that order, or likelihood
     * first when transposed; null when there is no such cell.
     */
    public CellInfo getCellForCodes(int first, int second, boolean transposed) {
        int consequenceCode = transposed ? second : first;
        int likelihoodCode = transposed ? first : second;
        for (int c = 0; c < consequences.size(); c++) {
            if (consequences.get(c).code != consequenceCode) {
                continue;
            }
            for (int l = 0; l < likelihoods.size(); l++) {
                if (likelihoods.get(l).code == likelihoodCode) {
                    return cells[c][l];
                }
            }
        }
        return null;
    }

    public static class CellInfo implements Parcelable {
        public Consequence consequence;
        public Likelihood likelihood;
        public RiskScore riskScore;
        public RiskLevel riskLevel;

        public CellInfo() {
        }

        protected CellInfo(Parcel in) {
            consequence = in.readParcelable(Consequence.class.getClassLoader());
            likelihood = in.readParcelable(Likelihood.class.getClassLoader());
            riskScore = in.readParcelable(RiskScore.class.getClassLoader());
            riskLevel = in.readParcelable(RiskLevel.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(consequence, flags);
            dest.writeParcelable(likelihood, flags);
            dest.writeParcelable(riskScore, flags);
            dest.writeParcelable(riskLevel, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CellInfo> CREATOR = new Creator<CellInfo>() {
            @Override
            public CellInfo createFromParcel(Parcel in) {
                return new CellInfo(in);
            }

            @Override
            public CellInfo[] newArray(int size) {
                return new CellInfo[size];
            }
        };
    }
}
