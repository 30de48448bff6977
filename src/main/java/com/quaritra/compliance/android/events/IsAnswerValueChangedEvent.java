/*
 * Event carrying one flag; the false initializer is always overwritten by the constructor
 * argument, which getValue returns.
 */
package com.quaritra.compliance.android.events;

public class IsAnswerValueChangedEvent {
    boolean isAnswerValueChanged = false;

    public IsAnswerValueChangedEvent(boolean isAnswerValueChanged){
        this.isAnswerValueChanged = isAnswerValueChanged;
    }

    public boolean getValue(){
        return isAnswerValueChanged;
    }

}
