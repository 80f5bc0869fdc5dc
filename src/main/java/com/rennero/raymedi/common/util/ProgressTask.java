/*
 * Mutable snapshot of progress that ProgressMonitor updates and passes to listeners as the event's
 * new value.
 */
package com.rennero.raymedi.common.util;

public class ProgressTask {

    public int progressPercentage;
    public String progressMesg;
    /**
     * True when the last update brought no new message, so progressMesg still holds the earlier
     * one.
     */
    public boolean oldMesg;
    public long timeElapsed;

    public ProgressTask() {
    }

   @Override
    public String toString() {
        return "ProgressTask: [" + progressPercentage + "%  , "+progressMesg+" , timeElapsed="+timeElapsed+"]";
    }
}
