/*
 * Adds a forms toolkit and a scrolled form, which a subclass creates in createDialogArea and
 * dispose releases. createButtonBar paints the button bar and its parent white, to match the form
 * below.
 */
package com.telvirel.areka.util.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class Template4FormDialog extends Template4CommonDialog
{
    protected FormToolkit   mToolkit;
    protected ScrolledForm  mForm;

    /**
     * Both fields must have been set by the subclass before this runs, or it throws a
     * NullPointerException.
     */
    public void dispose()
    {
        mToolkit.dispose();
        mForm.dispose();
    }
    
    public Template4FormDialog(Shell parentShell) 
    {
        super(parentShell);
    }
    
	public void create()
	{
	    super.create();
	}

	
    protected Control createButtonBar(Composite parent) 
    {
    	Control control = super.createButtonBar(parent);

    	// paint the button bar and its parent white
    	parent.setBackground	(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));//white
    	control.setBackground	(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));//white
   
    	return control;
    }
    
}
