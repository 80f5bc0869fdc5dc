/*
 * Text-mode patch display. Progress events arrive as property changes, are cast to ProgressTask
 * and drawn as an animated bar on standard output, and error messages are both logged and printed.
 */
package com.rennero.common.patch.util;

import com.rennero.raymedi.common.util.CommandLineProgressBar;
import com.rennero.raymedi.common.util.ProgressTask;

import java.beans.PropertyChangeEvent;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchUIConsole implements  PatchConsoleInterface {

    /**
     * Captured once at class load, so a later System.setOut does not redirect this console.
     */
    private static PrintStream console = System.out;
    /**
     * The debug logger.
     */
    private static final Logger logger = Logger.getLogger("PatchManager.class");
    
    private CommandLineProgressBar progressBar = null;
    
    public PatchUIConsole() {
    	progressBar = new CommandLineProgressBar();
    	CommandLineProgressBar.setConsole(console);
    }
    
    @Override
    public void doInit() {
    }
        
    @Override
    public void showErrorMessage(String errorMessage) {
        logger.log(Level.INFO, errorMessage);
        console.println(errorMessage);
    }
    
    @Override
    public void setProgressBar(ProgressTask task) {
    	try {
			// Rendering failures, including a null task, are logged and swallowed, so a display
			// problem does not propagate to the caller.
			CommandLineProgressBar.showAnimateProgressBar(task.progressPercentage, task.progressMesg);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    	logger.log(Level.INFO, "Property change: "+ event.getPropertyName()+ " new value="+event.getNewValue());
    	// Throws ClassCastException if the event carries anything but a ProgressTask; a null value
    	// passes the cast and is caught in setProgressBar.
    	ProgressTask task = (ProgressTask)event.getNewValue();
    	setProgressBar(task);
    }
}
