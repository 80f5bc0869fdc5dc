/*
 * Shows a patch status window whose View Log button opens the contents of full_error_log.txt in a
 * scrolling window. main first opens and maps the two time log files beside devHelpDir, marks each
 * one for deletion at JVM exit, and then shows the status window. If either file cannot be opened,
 * the exception is logged and no window appears. Closing any window, or pressing Quit, ends the
 * JVM, and that is when the marked files are removed.
 */
package com.rennero.raymedi.common.util;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public  class PatchDialog extends JFrame implements ActionListener 
{

	private static Logger logger   =	Logger.getLogger( "PatchDialog.class" );
	private JFrame  logFrame;
	private   JTextArea resultArea;
	private   JScrollPane scrollPane;
	private   JButton  quitButton;
	private   static String  statusMessage ="";

	/**
	 * Private, so only main builds it. The window shows itself at 400x400 as soon as it is
	 * constructed, with the message padded by three blank lines above and below.
	 */
	private PatchDialog (String msg)
	{
		super("Patch Process Status Message");

		JTextArea text_area = new JTextArea ("\n\n\n"+msg+"\n\n\n");
		JButton viewLogBtn	= new JButton("View Log"); 

		setLayout(new FlowLayout());

		text_area.setEditable(false);
		add(text_area);
		add(viewLogBtn);
		viewLogBtn.addActionListener(this);


		setSize(400,400);
		setLocRightCorner(this);
		setVisible(true);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}


	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// Hides the status window, then reads the whole log through a read-only memory map decoded
		// with the platform default charset. If the file cannot be opened or read, pmessage stays
		// empty and the log window still opens with no text.
		setVisible(false);
		String pmessage = "";
		String fileName = SetupConfig.devHelpDir +".."+File.separator+".."+File.separator+"full_error_log.txt";



		try 
		{
			FileInputStream fis = new FileInputStream(new File(fileName));

			try
			{
				FileChannel fc = fis.getChannel();
				MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY,0,fc.size());
				pmessage = pmessage + Charset.defaultCharset().decode(mbb).toString();


			} finally 
			{
				fis.close();
			}



		} 
		catch (Exception excep)
		{
			logger.log(Level.INFO, "java Message Box not allowed here ........");
		}
		// resultPane must run before launchFrame, because it creates the logFrame, scrollPane and
		// quitButton that launchFrame adds.
		resultPane (pmessage);
		launchFrame();

	}


	/**
	 * Places the given frame at the fixed screen position 150,150.
	 */
	public static void setLocRightCorner (JFrame jf)
	{
		jf.setLocation(150, 150);
	}





	/**
	 * Builds the log window's parts without showing them. The title carries the log's absolute
	 * path, and the 40-row by 90-column text area wraps lines while both scroll bars are always
	 * shown.
	 */
	public void resultPane(String rsltMsg)
	{

		String fileName = SetupConfig.devHelpDir +".."+File.separator+".."+File.separator+"full_error_log.txt";
		File fp2= new File(fileName);
		logFrame = new JFrame("Log available in File path  "+fp2.getAbsolutePath());
		logFrame.getContentPane().setLayout(new FlowLayout());

		resultArea = new JTextArea("", 40, 90);
		resultArea.setText(rsltMsg);
		resultArea.setLineWrap(true);
		scrollPane = new JScrollPane(resultArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);    

		quitButton = new JButton("Quit");
		quitButton.addActionListener(
				new ActionListener()
				{

					@Override
					public void actionPerformed(ActionEvent e)
					{
						System.exit(0);

					}
				}
		);

}


	public void launchFrame() 
	{
		logFrame.getContentPane().add(scrollPane);
		logFrame.getContentPane().add(quitButton);
		logFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		logFrame.pack();
		logFrame.setVisible(true);
	}




	public static void main (String[] args)
	{
		try
		{


			String fileName = SetupConfig.devHelpDir +".."+File.separator+".."+File.separator+"PatchFullTimeLog.txt";
			File fp = new File(fileName);

			FileInputStream fis = new FileInputStream(new File(fileName));
			try
			{
				FileChannel fc = fis.getChannel();
				// A missing file throws before the deletion mark is set, which skips the status
				// window entirely.
				fc.map(FileChannel.MapMode.READ_ONLY,0,fc.size());


			} finally 
			{
				fis.close();
			}

			// The file was just opened, so createNewFile finds it already present and does
			// nothing. The deletion happens at JVM exit, when a window is closed or Quit is
			// pressed.
			fp.deleteOnExit();
			fp.createNewFile();

			fileName = SetupConfig.devHelpDir +".."+File.separator+".."+File.separator+"DefaultFullTimeLog.txt";
			fp = new File(fileName);

			fis = new FileInputStream(new File(fileName));

			try
			{
				FileChannel fc = fis.getChannel();
				fc.map(FileChannel.MapMode.READ_ONLY,0,fc.size());
			} finally 
			{
				fis.close();
			}

			fp.deleteOnExit();
			fp.createNewFile();

			new PatchDialog(statusMessage);


		} catch (Exception exd)
		{
			logger.log(Level.INFO, "java Message Box not allowed here ........");

		}
	}
}
