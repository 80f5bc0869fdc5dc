/*
 * Swing window for patch progress: a determinate 0–100 bar sits above a read-only, auto-scrolling
 * log area, and both are fed by property-change events that carry ProgressTask values. The
 * constructor builds and packs the frame, blocks closing with a notice dialog, and queues the call
 * that shows it on the event thread. Each progress update moves the bar and appends one log line,
 * while errors appear as modal dialogs.
 */
package com.rennero.common.patch.util;

import com.rennero.raymedi.common.util.ProgressTask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import org.apache.commons.lang.WordUtils;

public class PatchUIFrame extends JFrame implements  PatchConsoleInterface, ActionListener, PropertyChangeListener {

	/**
     * The debug logger.
     */
    private static final Logger logger = Logger.getLogger("PatchManager.class");
    
    /**
     * Alias of this frame, used by the window listener and by the task that shows the window.
     */
    private JFrame frame = null;
    
    private JProgressBar progressBar = null;
    
    private JTextArea textArea = null;
    
    public PatchUIFrame() {
    	frame = this;
		PatchUIFrame patchFrame=this;

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Patch Manager");
        patchFrame.setForeground(Color.white);
        GroupLayout groupLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout);
        groupLayout.setHorizontalGroup(
        		groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 1600, Short.MAX_VALUE));
        groupLayout.setVerticalGroup(
        		groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 1500, Short.MAX_VALUE));

        JComponent newContentPane = new JPanel();
        // Sized as 25 rows by 40 columns; pack uses this preferred size, plus the 20-pixel border,
        // to size the window.
        patchFrame.textArea = new JTextArea(25, 40);
        patchFrame.textArea.setMargin(new Insets(5,5,5,5));
        patchFrame.textArea.setEditable(false);
        DefaultCaret caret = (DefaultCaret)patchFrame.textArea.getCaret();
        // ALWAYS_UPDATE moves the caret with every append, so the scroll pane keeps the newest
        // line in view even when appends come from outside the event thread.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        
        // The range matches ProgressTask's percentage, so each value maps one to one onto the bar.
        patchFrame.progressBar = new JProgressBar(0, 100);
        patchFrame.progressBar.setStringPainted(true);
        
        newContentPane.setLayout(new BorderLayout());
        newContentPane.add(patchFrame.progressBar, BorderLayout.PAGE_START);

        newContentPane.add(new JScrollPane(patchFrame.textArea), BorderLayout.CENTER);
        newContentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        newContentPane.setOpaque(true);
        patchFrame.setContentPane(newContentPane);        

        pack();
        // Closing the window is blocked; the user only gets a notice
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The dialog uses the closing window as its parent, so the notice is centred over the
        // frame.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                JOptionPane.showMessageDialog((JFrame)we.getSource(), "Close operation is disabled",
					     "Application",
					     JOptionPane.ERROR_MESSAGE);
            }
        });
        
        
        
        // Showing is queued on the event dispatch thread, so the constructor returns before the
        // window appears.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setVisible(true);
            }
        });
        
    }
    
	@Override
	public void doInit() {
		
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	@Override
	public void showErrorMessage(String errorMessage) {
		// WordUtils.wrap breaks the text at about 40 characters per line; with a null parent the
		// dialog is centred on the screen rather than over this frame.
		JOptionPane.showMessageDialog(null, WordUtils.wrap(errorMessage, 40),
			        "alert",
			        JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void setProgressBar(ProgressTask task) {
		// Clears any indeterminate mode so the value is drawn.
		progressBar.setIndeterminate(false);
		progressBar.setValue(task.progressPercentage);
		// For 40 percent, message Copying and 1200 ms elapsed, this appends: Completed 40%
		// [Copying] [1200 ms].
		textArea.append(String.format("Completed %d%% [%s] [%d ms].\n", task.progressPercentage, task.progressMesg, task.timeElapsed));
	}
	
	@Override
    public void propertyChange(PropertyChangeEvent event) {
    	logger.log(Level.INFO, "Property change: "+ event.getPropertyName()+ " new value="+event.getNewValue());
    	// The cast fails with ClassCastException for non-ProgressTask values, and unlike the
    	// console version a null task is not caught here.
    	ProgressTask task = (ProgressTask)event.getNewValue();
    	setProgressBar(task);
    }

}
