/*
 * Trigger-level Quartz listener that logs when a trigger fires, misfires or completes, and never
 * stops a job from running.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class CommonSchedulerTriggerListener implements TriggerListener {
    private static java.util.logging.Logger triggerListenerLogger = Logger.getLogger("CommonSchedulerTriggerListener.class");

    /**
     * The scheduler identifies trigger listeners by this name, and it is a constant, so every
     * instance reports the same one.
     */
    public String getName() {
        return "CommonSchedulerTriggerListener";
    }

    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        triggerListenerLogger.log(Level.INFO, " Trigger Fired = " + trigger);
    }

    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        // Returning false lets every fired trigger go on to run its job.
        return false;
    }

    public void triggerMisfired(Trigger trigger) {
        triggerListenerLogger.log(Level.INFO, " Trigger Misfire = " + trigger);
    }

    /**
     * Neither triggerComplete overload reads the instruction code; they differ only in its type
     * and in the logged prefix.
     */
    public void triggerComplete(Trigger trigger, JobExecutionContext context, Trigger.CompletedExecutionInstruction triggerInstructionCode) {
        triggerListenerLogger.log(Level.INFO, " Trigger Complete new = " + trigger);
    }

    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
        triggerListenerLogger.log(Level.INFO, " Trigger Complete = " + trigger);
    }
}
