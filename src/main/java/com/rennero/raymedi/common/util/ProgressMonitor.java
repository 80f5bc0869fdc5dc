/*
 * Tracks progress in points and tells listeners after each step. addToPendingProgress grows the
 * total. addProgress adds to the current points, computes an integer percentage, updates one
 * shared ProgressTask and fires a property change whose old value is the previous percentage and
 * whose new value is that ProgressTask.
 */
package com.rennero.raymedi.common.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProgressMonitor {

    private static final Logger logger = Logger.getLogger("PatchManager.class");
    private int totalPoints = 0;
    private int currentPoints = 0;
    private int lastPercentage = 0;
    private long lastTimeMillis = 0;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * A single instance is mutated on every call, so listeners that keep the reference see later
     * values.
     */
    private ProgressTask progressTask = new ProgressTask();

    public ProgressMonitor() {
        lastTimeMillis = System.currentTimeMillis();
    }

    public void addToPendingProgress(int points) {
        totalPoints += points;
    }

    public void addProgress(int points, String progressMesg) {
        currentPoints += points;
        int tmpPerc = lastPercentage;

        lastPercentage = getProgressPercentage();

        progressTask.progressPercentage = lastPercentage;
        // An empty message keeps the previous text and sets oldMesg to true; a null message throws
        // NullPointerException.
        if (progressMesg.length() > 0) {
            progressTask.progressMesg = progressMesg;
            progressTask.oldMesg = false;
        } else {
            progressTask.oldMesg = true;
        }

        long tmp = System.currentTimeMillis();

        // Milliseconds since the previous addProgress, or since construction for the first call.
        progressTask.timeElapsed = tmp - lastTimeMillis;
        
        lastTimeMillis = tmp;

        logger.log(Level.INFO, " progressPercentage=" + lastPercentage
                + "%,  currentPoints=" + currentPoints + ", totalPoints=" + totalPoints+", points="+points+" msg="+progressMesg);

        // The old value is an Integer and the new value a ProgressTask, so the two are never equal
        // and the event is fired on every call.
        changeSupport.firePropertyChange("ProgressMonitor", new Integer(tmpPerc), progressTask);
    }

    public int getProgressPercentage() {
        // Integer division truncates: 50 of 200 points gives 25, and 1 of 3 gives 33. With a total
        // of zero this throws ArithmeticException.
        return (currentPoints * 100) / totalPoints;
    }

    public void addPropertyChangeListener(PropertyChangeListener al) {
        changeSupport.addPropertyChangeListener(al);
    }

    public void removePropertyChangeListener(PropertyChangeListener al) {
        changeSupport.removePropertyChangeListener(al);
    }
}
