/*
 * Asks the user for a target file through a save dialog on the plugin shell, then writes a string
 * to it in a caller-chosen charset. The result is an empty string when the user cancels or the
 * write succeeds; on failure it is the error text, which is also logged and shown in an error
 * dialog.
 */
package com.telvirel.areka.util.common;

import com.telvirel.areka.util.plugin.UtilPlugin;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class FileSaver {
	private static Logger mLogger = Logger.getLogger(FileSaver.class.getName());
	public static final String ENCODING_CHARSET_UTF_16 = "UTF-16";
	public static final String ENCODING_CHARSET_UTF_8  = "UTF-8";
	
	/**
	 * ext is given without the dot, out is the proposed file name and enc is a charset name such
	 * as ENCODING_CHARSET_UTF_8; the dialog needs the plugin shell, so call this on the UI thread.
	 */
	public static String save (String title, String ext, String out, String data, String enc) {
		StringBuffer    res      = new StringBuffer ();
		
		FileDialog dlg = new FileDialog (UtilPlugin.getDefault ().getShell (), SWT.SAVE);
		// Name and extension arrays are paired by index: title "CSV files" with ext "csv" shows
		// the filter "*.csv", followed by an all-files choice.
		String     fltrNames[] = new String []{title, "All Files (*.*)"};
        String     fltrExts [] = new String []{"*." + ext, "*.*"};

        dlg.setText             ("Save");
        dlg.setFilterNames      (fltrNames );
        dlg.setFilterExtensions (fltrExts  );
        dlg.setFileName         (out);

        // Blocks until the dialog closes and gives the full path, or null when the user cancels.
        String file = dlg.open ();

        if (file == null) {
        	return res.toString ();
        }
		
        // Creates the chosen file, or truncates it if it already exists. Both are closed whether
        // or not the writer can be made or the write succeeds; closing flushes the buffered
        // writer.
        try (FileOutputStream out_fs_fos = new FileOutputStream          (file);
			 BufferedWriter   out_fs     = new BufferedWriter
						    (new OutputStreamWriter(out_fs_fos, enc))) {
			
			out_fs.write (data);
		} catch (FileNotFoundException e) {
			// res is still empty here, so this new buffer changes nothing; the message is built
			// the same way as in the other handlers.
			res  = new StringBuffer ();
			
			res.append ("[ERROR-XXX] Unable to save file: ");
			res.append (file);
			res.append ("\n");
			res.append ("[CAUSE] Unable to create a file with the following reason.");
			res.append ("\n");
			res.append (e.getMessage ());
			res.append ("\n");
			res.append ("[ACTOIN] Please correct the error with the file, then try again");
			
			mLogger.error (res);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, res.toString ());	
		} catch (UnsupportedEncodingException e) {
			res.append ("[ERROR-XXX] Unable to save file: ");
			res.append (file);
			res.append ("\n");
			res.append ("[CAUSE] Unable to support the given encoding scheme");
			res.append ("\n");
			res.append (e.getMessage ());
			res.append ("\n");
			res.append ("[ACTION] Please correct the encoding scheme ");
			
			mLogger.error (res);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, res.toString ());	
		} catch (IOException e) {
			res.append ("[ERROR-XXX] Unable to save file: ");
			res.append (file);
			res.append ("\n");
			res.append ("[CAUSE] I/O Exception occured");
			res.append ("\n");
			res.append (e.getMessage ());
			res.append ("\n");
			res.append ("[ACTION] Please verify your file system.");

			mLogger.error (res);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, res.toString ());	
		} catch (SecurityException e) {
			res.append ("[ERROR-XXX] Unable to to save file: ");
			res.append (file);
			res.append ("\n");
			res.append ("[CAUSE] Unable to acces the file due to security manager");
			res.append ("\n");
			res.append (e.getMessage ());
			res.append ("\n");
			res.append ("[ACTION] Please verify the security issue with the file");
			
			mLogger.error (res);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, res.toString ());	
		}
		
		// Also reached after each handler, since none of them returns, so callers must test the
		// returned string rather than rely on this log line.
		mLogger.debug ("File Save Action successfully finished");
		
		return res.toString ();
	}
}
