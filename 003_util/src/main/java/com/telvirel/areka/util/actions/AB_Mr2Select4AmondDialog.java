/*
 * Shows a dialog that lists managed repositories (MRs) from the model manager in one table, and
 * shows the selected MR's name and display properties in a two-column Property/Value table.
 * Selecting a row fills the shared Prop array and hands it back to the properties viewer. The
 * "New" button runs the MR add action and reloads the list when that action succeeds. OK is
 * refused with a warning until an MR has been picked, and the caller then reads the pick from
 * getSelectedMr. createDialogArea calls initialize first, because both the properties viewer and
 * the selection handler write into the array that initialize builds.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.ImageCacher;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AB_Mr2Select4AmondDialog extends Template4FormDialog {
	
	private Logger mLogger = Logger.getLogger(getClass());
	    
    private Button mNewButton;
    private TableViewer mObjectTableViewer;
    private TableViewer mPropTableViewer;
    
    /**
     * The MR that was last selected alone; it is set only when exactly one DbMr4Base is selected,
     * so a later empty or mixed selection leaves it unchanged.
     */
    private DbMr4Base  input;
    private String[] props4Mr;
    /**
     * Fixed when the dialog is constructed, from the number of DbProperties constants.
     */
    private int propSize = IConnInfo.DbProperties.values().length;
    /**
     * One row for the name plus one row per DbProperties constant, in enum order.
     */
    private Prop [] input4Table;
    
	public AB_Mr2Select4AmondDialog() {
		super(UtilPlugin.getDefault().getShell());
	}
	
    public void dispose() {
    	super.dispose();
    	
    	if(mNewButton != null)
    		mNewButton.dispose();
    }
    
    protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add");
	}
    
    /**
     * Builds propSize+1 rows, each with an empty value, and names them "Name" followed by every
     * property label. For example, five properties give six rows (0 to 5), and row 0 is "Name".
     */
    private void initialize() {
    	int lIndex = 0;
    	input4Table =  new Prop[propSize+1];
    	for(int i=0;i<input4Table.length;i++)
    		input4Table[i] = new Prop();
    	
    	lIndex = 0;
    	input4Table[lIndex++].setName("Name");
    	for(IConnInfo.DbProperties pro: IConnInfo.DbProperties.values()){
    		input4Table[lIndex++].setName(pro.getLabel());
    	}
    }
    
	/**
	 * Writes the MR name into row 0 and the i-th display string into row i+1. getProps2Display
	 * must return at most propSize entries, or the loop runs past the end of the array. Rows past
	 * the returned count keep the values they already held.
	 */
	private void objectSelectionChanged(ISelection selection) {
		int lIndex = 0;
		IStructuredSelection structured = (IStructuredSelection) selection;
		if (structured.size() == 1 && structured.getFirstElement() instanceof DbMr4Base) {
			input = (DbMr4Base) structured.getFirstElement();
			
			input = (DbMr4Base) structured.getFirstElement();
			props4Mr = input.getProps2Display();
			
			input4Table[lIndex++].setValue(input.getName());
			for(String prop : props4Mr)
				input4Table[lIndex++].setValue(prop);
				
			 // The viewer gets the same array instance again, so resetting the input is what makes
			 // it re-read the updated values.
			 mPropTableViewer.setInput(input4Table);
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		// This must run before drawPropSection, which passes input4Table to the viewer as its
		// input.
		initialize();
		
		mToolkit = new FormToolkit(parent.getDisplay());
		
		mForm = mToolkit.createScrolledForm(parent);
		mForm.setText("Select MR to add to AMOND");		
		mForm.setBackgroundImage(ImageCacher.getDefault().getImage(UtilPlugin.IMAGE.IMG_FORM_BG.getFileName()));
		mForm.getBody().setLayout(new GridLayout(2, false));
		mForm.setExpandVertical(true);
		
		drawObjectSection();
		drawPropSection();
		
		return parent;
	}

	private void drawObjectSection() {
		Section section = mToolkit.createSection(mForm.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);
		section.setText("Managed Repository");
		
		Composite sectionComposite = mToolkit.createComposite(section);
		sectionComposite.setLayout(new GridLayout(2, false));
		mToolkit.paintBordersFor(sectionComposite);

		Table mObjectTable = mToolkit.createTable(sectionComposite, SWT.NONE);
		
		GridData gridDataTable = new GridData(GridData.FILL_BOTH);
		gridDataTable.heightHint = 140;
		gridDataTable.widthHint = 180;
		mObjectTable.setLayoutData(gridDataTable);
		mToolkit.paintBordersFor(sectionComposite);
		
		mObjectTableViewer = new TableViewer(mObjectTable);
		mObjectTableViewer.setContentProvider(new TableContentProvider4DbObject());
		mObjectTableViewer.setLabelProvider(new TableLabelProvider4DbObject());
		// TableContentProvider4DbObject casts the input to Object[], so getMrs must give an array.
		mObjectTableViewer.setInput(ModelManager.getDefault().getMrs());
		mObjectTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			public void selectionChanged(SelectionChangedEvent event) {
				objectSelectionChanged(event.getSelection());
			}
		});
		
		// The list is reloaded only when the add action reports success. The current selection and
		// input are left as they are.
		mNewButton = mToolkit.createButton(sectionComposite, "New", SWT.None);
		mNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AB_Mr2AddAction lAction = new AB_Mr2AddAction();
				if(lAction.execute())
					mObjectTableViewer.setInput(ModelManager.getDefault().getMrs());
			}
		});
		
		section.setClient(sectionComposite);
		
		GridData gridDataSection = new GridData(GridData.FILL_BOTH);
		section.setLayoutData(gridDataSection);	
	}
	
	   private void drawPropSection() {
			Section section = mToolkit.createSection(mForm.getBody(), Section.EXPANDED | Section.TITLE_BAR);
			section.setText("Properties of MR");
			
			Composite sectionComposite = mToolkit.createComposite(section);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginWidth = 10;
			gridLayout.marginHeight = 10;
			gridLayout.numColumns = 1;
			sectionComposite.setLayout(gridLayout);
			
			mToolkit.paintBordersFor(sectionComposite);

			Table mPropertiesTable = mToolkit.createTable(sectionComposite, SWT.BORDER);
			mPropertiesTable.setHeaderVisible(true);
			mPropertiesTable.setLinesVisible(true);
			
			TableLayout tableLayout = new TableLayout();
			// The 30/70 weights split the table width between the Property and Value columns.
			tableLayout.addColumnData(new ColumnWeightData(30, true));
			tableLayout.addColumnData(new ColumnWeightData(70, true));
			mPropertiesTable.setLayout(tableLayout);
			
			TableColumn column = new TableColumn(mPropertiesTable, SWT.LEFT);
			column.setText("Property");

			column = new TableColumn(mPropertiesTable, SWT.LEFT);
			column.setText("Value");
			
			mPropTableViewer = new TableViewer(mPropertiesTable);
			
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.heightHint = 140;
			gridData.widthHint = 300;
			mPropertiesTable.setLayoutData(gridData);
			
			mPropTableViewer.setContentProvider(new TableContentProvider4Props());
			mPropTableViewer.setLabelProvider(new TableLabelProvider4Props());
			mPropTableViewer.setInput(input4Table);

			section.setClient(sectionComposite);
			
			GridData gridDataSection = new GridData(GridData.FILL_BOTH);
			section.setLayoutData(gridDataSection);
		}
	   
		/**
		 * Keeps the dialog open, with a warning, until an MR has been chosen. After that, the
		 * normal OK handling closes it.
		 */
		protected void okPressed() {
			 if (input == null) {
				 UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, "Please select MR to add");
				 return;
			 }
			     
			 super.okPressed();
		}
		
		public DbMr4Base getSelectedMr() {
		    return input;
		}
		
		/**
		 * Passes the input array through unchanged, so any Object[] works as input.
		 */
		class TableContentProvider4DbObject implements IStructuredContentProvider {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		}
		   
		class TableContentProvider4Props implements IStructuredContentProvider {		
			public Object[] getElements(Object inputElement) {
				return (Prop[]) inputElement;
			}
			
			public void dispose() {
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		}

		/**
		 * The icon depends on the element's runtime type, and the tests run in order: platform,
		 * AI, agent, MR. An element that matches none of them gets no image.
		 */
		class TableLabelProvider4DbObject extends LabelProvider implements ITableLabelProvider {
			public ImageCacher mImageCacher = ImageCacher.getDefault();
			
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof DbPlatform4Base) {
					return mImageCacher.getImage(UtilPlugin.IMAGE.IMG_PLATFORM.getFileName());
				}
				if (element instanceof DbAi4Base) {
					return mImageCacher.getImage(UtilPlugin.IMAGE.IMG_AI.getFileName());
				}
				if (element instanceof DbAgent4Base) {
					return mImageCacher.getImage(UtilPlugin.IMAGE.IMG_AGENT.getFileName());
				}
				if (element instanceof DbMr4Base) {
					return mImageCacher.getImage(UtilPlugin.IMAGE.IMG_MR.getFileName());
				}

				return null;
			}

			/**
			 * Builds "name[address]". A platform uses its own address, while AI and MR rows use
			 * the address of their parent. An element that matches none of the checks gets null.
			 */
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof DbPlatform4Base) {
					DbPlatform4Base pf = (DbPlatform4Base)element;
					return pf.getName() + "[" + pf.getAddress() + "]";
				}

				if (element instanceof DbAi4Base) {
					DbAi4Base ai = (DbAi4Base)element;
					return ai.getName() + "[" + ai.getParent().getAddress() + "]";
				}

				if (element instanceof DbAi4Base) {
					DbAgent4Base ag = (DbAgent4Base)element;
					return ag.getName() + "[" + ag.getParent().getAddress() + "]";
				}

				if (element instanceof DbMr4Base) {
					DbMr4Base mr = (DbMr4Base)element;
					return mr.getName() + "[" + mr.getParent().getAddress() + "]";
				}
				
				return null;
			}
		}
		
		/**
		 * Column 0 shows the property name, and any other column index shows the value.
		 */
		class TableLabelProvider4Props extends LabelProvider implements ITableLabelProvider {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				Prop prop = (Prop)element;
				if (columnIndex == 0)
					return prop.getName();
				else
					return prop.getValue();
			}
		}
		
		/**
		 * One row of the properties table. The value starts as an empty string, so rows that have
		 * not been filled show blank rather than null.
		 */
		class Prop {
			private String mName;
			private String mValue = "";
			
			public void setName(String name) {
				this.mName = name;
			}

			public void setValue(String value) {
				this.mValue = value;
			}
			
			public String getName() {
				return this.mName;
			}

			public String getValue() {
				return this.mValue;
			}
		}

}
