package com.quaritra.compliance.android.gui.formatters;

import com.quaritra.compliance.android.structures.RiskMatrix;

/* This class is to format all the Risk related fields. */

public class RiskFormatter {

    /**
     * A null cell gives an empty string. Otherwise the level name is followed by the score, as in
     * "High (12)".
     */
    public static String formatRiskLevel(RiskMatrix.CellInfo cellInfo) {
        if (cellInfo == null)
            return "";

        String riskLevel = cellInfo.riskLevel.riskLevelName;
        String riskScore = String.valueOf(cellInfo.riskScore.score);
        return riskLevel + " (" + riskScore + ")";
    }
}
