/*
 * Event reporting a RiskMatrix cell choice: the constructors set the cell and optionally a risk
 * type, while the nothing-selected flag is set only through its setter.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.structures.RiskMatrix;

public class RiskMatrixCellSelectedEvent {
    RiskMatrix.CellInfo cell;
    Integer riskType = null;
    boolean isNothingSelected;

    /**
     * Leaves cell and riskType null and isNothingSelected false until setIsNothingSelected is
     * called.
     */
    public RiskMatrixCellSelectedEvent(){

    }

    public RiskMatrixCellSelectedEvent(RiskMatrix.CellInfo cell) {
        this.cell = cell;
    }

    public RiskMatrixCellSelectedEvent(RiskMatrix.CellInfo cell, Integer riskType) {
        this.cell = cell;
        this.riskType = riskType;
    }

    public RiskMatrix.CellInfo getCell() {
        return cell;
    }

    public Integer getRiskType() {
        return riskType;
    }

    public boolean isNothingSelected() {
        return isNothingSelected;
    }

    public void setIsNothingSelected(boolean isNothingSelected) {
        this.isNothingSelected = isNothingSelected;
    }
}
