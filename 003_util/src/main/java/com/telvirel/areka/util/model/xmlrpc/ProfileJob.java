/*
 * Holds one profile job as an array of strings indexed by the ordinal of the Properties enum,
 * which also supplies each field's column title, alignment, width, tooltip and validation rule.
 * setProperty checks input against that rule before storing it, while the named getters and
 * setters read and write the same slots directly. Status maps the strings "true" and "false" to
 * booleans. The getProperties4 methods reorder values into the element order declared by
 * XmlRpcProtocol methods, and getEmptyProperties lists the titles of required fields left blank.
 */
package com.telvirel.areka.util.model.xmlrpc;

import com.telvirel.areka.util.model.InputValidator;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public class ProfileJob {

	public static final char[] RESERVED_CHAR_FOR_PROFILEJOB = { '=', '.', ',' , '&'};
	private Logger mLogger = Logger.getLogger(getClass());

	/**
	 * Constant order is significant, because each ordinal is the slot index into mProperties, so
	 * reordering or inserting constants shifts every stored value.
	 */
	public enum Properties {
		// validType: 1 = no check, 2 = unique id, 3 = DNS, 4 = NLS value, 5 = integer in [min, max]
		JOB_NAME("Job name", SWT.CENTER, 120, 2, 0, 0, "Unique name of Profile Job"),
		ACTIVATED("Activated", SWT.CENTER, 80, 1, 0, 0, "Activated Profile Job"),
		STATUS("Status", SWT.CENTER, 80, 1, 0, 0, "Status of Profile Job"),
		CYCLE_TIME("CycleTime (sec.)", SWT.RIGHT, 120, 5, -1, Integer.MAX_VALUE, "Execution interval of user defined query"),
		REMOVE_OLDER_THAN("Remove Older Than (day)", SWT.RIGHT, 120, 5, -1, Integer.MAX_VALUE,
		" The duration to keep collected data in MR\n" + "   -1: AMOND_DEFAULT\n" + "   0: Keep data forever\n" + "   Positive integer: User defined days"),
		QUERY_TEXT("Text", SWT.LEFT, 520, 1, 0, 0, "User defined query string to collect data"),
		STATUS_DESCRIPTION("Status Description", SWT.CENTER, 80, 1, 0, 0, "Status Description");

		/**
		 * min and max only matter for constants whose validType reaches the integer case in
		 * setProperty; other constants pass 0, 0.
		 */
		Properties(String title, int columnAlignment, int columnWidth, int validType, int min, int max, String tooltip) {
			this.mTitle = title;
			this.mTooltip = tooltip;
			this.mColumnAlignment = columnAlignment;
			this.mColumnWidth = columnWidth;
			this.mValidType = validType;
			this.mMin = min;
			this.mMax = max;
		}

		private String mTitle;
		private String mTooltip;
		private int mColumnAlignment;
		private int mColumnWidth;
		private int mValidType;
		private int mMin;
		private int mMax;

		public String getTitle() {
			return mTitle;
		}

		public int getValidType() {
			return mValidType;
		}

		public int getMin() {
			return mMin;
		}

		public int getMax() {
			return mMax;
		}

		public String getTooltop() {
			return mTooltip;
		}

		/**
		 * Returns titles in declaration order, so titles[i] describes mProperties[i].
		 */
		public static String[] getTitles() {
			String[] titles = new String[values().length];

			int index = 0;

			for (Properties state : values()) {
				titles[index++] = state.mTitle;
			}
			return titles;
		}

		/**
		 * Throws ArrayIndexOutOfBoundsException for an index outside the constants, unlike
		 * getEnumConstant.
		 */
		public static String getTitle(int index) {
			return values()[index].mTitle;
		}

		public static String getName(int index) {
			return values()[index].name();
		}

		/**
		 * Produces one entry per constant followed by a blank line, for example "* Job name:
		 * Unique name of Profile Job".
		 */
		public static String getDescription() {
			StringBuffer description = new StringBuffer();

			for (Properties p : values()) {
				description.append("* ");
				description.append(p.mTitle);
				description.append(": ");
				description.append(p.mTooltip);
				description.append("\n");
				description.append("\n");
			}
			return description.toString();
		}

		public static int getColumnAlignment(int index) {
			return values()[index].mColumnAlignment;
		}

		public static int getColumnWidth(int index) {
			return values()[index].mColumnWidth;
		}

		/**
		 * Linear scan that returns null rather than throwing when no constant has this ordinal.
		 */
		public static Properties getEnumConstant(int index) {
			for (Properties p : values()) {
				if (p.ordinal() == index)
					return p;
			}
			return null;
		}

	}

	/**
	 * One slot per Properties constant; the array constructor and setProperties keep the caller's
	 * array itself, and getProperties hands out this same array, so edits on either side are
	 * shared.
	 */
	private String[] mProperties;

	public enum Status {
		disabled("false"), enabled("true");

		private String mValue;

		Status(String value) {
			this.mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Case-insensitive match, so "TRUE" gives 1 and "false" gives 0; any other string gives
		 * -1, and a null target throws NullPointerException.
		 */
		public static int getIndexByValue(String target) {
			for (Status data : values()) {
				if (target.equalsIgnoreCase(data.getValue())) {
					return data.ordinal();
				}
			}
			return -1;
		}

		/**
		 * Returns true only for a case-insensitive "true"; null or any other text yields false.
		 */
		public static boolean getBooleanByString(String status) {
			if (ProfileJob.Status.enabled.getValue().equalsIgnoreCase(status)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public ProfileJob() {
		super();

		mProperties = new String[Properties.values().length];
	}

	public ProfileJob(String[] aProperties) {
		super();
		mProperties = aProperties;
	}

	/**
	 * data must not be null, since its length is read first; empty data skips validation and is
	 * stored as is.
	 */
	public String setProperty(int index, String data) {
		String errorMsg = "";
		Properties properties = Properties.getEnumConstant(index);

		if (0 < data.length()) {
			// A validType matching none of the cases leaves errorMsg empty, so the value is stored
			// unchecked.
			switch (properties.getValidType()) {
			case InputValidator.VALID_TYPE_ID:
				errorMsg = InputValidator.assertValidId(data);
				break;
			case InputValidator.VALID_TYPE_DNS:
				errorMsg = InputValidator.assertValidDns(data);
				break;
			case InputValidator.VALID_TYPE_NLS:
				errorMsg = InputValidator.assertValidNLS(data);
				break;
			case InputValidator.VALID_TYPE_INTEGER:
				int min = properties.getMin();
				int max = properties.getMax();
				errorMsg = InputValidator.assertValidInteger(data, min, max);
				break;
			}

		}
		// The slot is written only when validation produced no message, so a rejected value leaves
		// the previous one in place.
		if (errorMsg.length() == 0) {
			this.mProperties[index] = data;
		} else {
			// The field title is prefixed, for example "       <Job name>" followed by the
			// validator's message.
			errorMsg = "       <" + properties.getTitle() + ">" + errorMsg;
		}
		return errorMsg;
	}

	// interval
	private static final int INTERVAL_MIN = -1;

	// duration
	private static final int DURATION_MIN = -1;

	public void setName(String name) {
		mProperties[Properties.JOB_NAME.ordinal()] = name;
	}

	public boolean getActivated() {
		return ProfileJob.Status.getBooleanByString(mProperties[Properties.ACTIVATED.ordinal()]);
	}

	public String getJobName() {
		return mProperties[Properties.JOB_NAME.ordinal()];
	}

	public String getInterval() {
		return mProperties[Properties.CYCLE_TIME.ordinal()];
	}

	public void setInterval(String Interval) {
		mProperties[Properties.CYCLE_TIME.ordinal()] = Interval;
	}

	public String getDuration() {
		return mProperties[Properties.REMOVE_OLDER_THAN.ordinal()];
	}

	public void setDuration(String Duration) {
		mProperties[Properties.REMOVE_OLDER_THAN.ordinal()] = Duration;
	}

	public String getQuery() {
		return mProperties[Properties.QUERY_TEXT.ordinal()];
	}
	
	public String getStatusDescription() {
		return mProperties[Properties.STATUS_DESCRIPTION.ordinal()];
	}

	public void setQuery(String query) {
		mProperties[Properties.QUERY_TEXT.ordinal()] = query;
	}

	public boolean getStatus() {
		return ProfileJob.Status.getBooleanByString(mProperties[Properties.STATUS.ordinal()]);
	}

	public void setStatus(String status) {
		mProperties[Properties.ACTIVATED.ordinal()] = status;
	}

	public String[] getProperties() {
		return mProperties;
	}

	/**
	 * Each element name must equal a Properties constant name exactly, or Enum.valueOf throws
	 * IllegalArgumentException; the result follows the element order, not the enum order.
	 */
	public String[] getProperties4AddProfileJob() {
		String[] elements = XmlRpcProtocol.Methods.addProfileJob.getElements();

		int size = elements.length;
		String[] properties = new String[size];

		for (int index = 0; index < size; index++) {
			properties[index] = mProperties[Enum.valueOf(Properties.class, elements[index]).ordinal()];
		}

		return properties;
	}

	public String[] getProperties4UpdateProfileJob() {
		String[] elements = XmlRpcProtocol.Methods.updateProfileJob.getElements();

		int size = elements.length;
		String[] properties = new String[size];

		for (int index = 0; index < size; index++) {
			properties[index] = mProperties[Enum.valueOf(Properties.class, elements[index]).ordinal()];
		}

		return properties;
	}

	public String getProperty(int index) {
		return this.mProperties[index];
	}

	public void setProperties(String[] aProperties) {
		mProperties = aProperties;
	}

	/**
	 * ACTIVATED, STATUS and STATUS_DESCRIPTION are skipped; every other field that is null or
	 * empty contributes its title.
	 */
	public String[] getEmptyProperties() {
		Vector<String> tmpStr = new Vector<String>(0);
		try {

			for (Properties p : Properties.values()) {
				final int index = p.ordinal();

				if (index != Properties.ACTIVATED.ordinal() && index != Properties.STATUS.ordinal() && index != Properties.STATUS_DESCRIPTION.ordinal()) {
					if (mProperties[index] == null || mProperties[index].length() < 1) {
						tmpStr.add(p.getTitle());
					}
				}
			}

		} catch (Exception e) {
			// A mProperties array shorter than the enum, or null, ends the scan here, and the
			// titles gathered so far are still returned.
			mLogger.debug("Exception: " + e.getMessage());
		}

		String[] emptyProperties = tmpStr.toArray(new String[tmpStr.size()]);
		return emptyProperties;
	}

}
