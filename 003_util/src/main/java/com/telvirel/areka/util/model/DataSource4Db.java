package com.telvirel.areka.util.model;

import com.telvirel.areka.util.common.SystemProperty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Database data source whose properties live in mProps, one entry per IConnInfo.DbProperties
 * value, indexed by ordinal.
 */
public abstract class DataSource4Db extends DataSource {

	// relative directory where JDBC drivers are stored
	public static final String DRIVER_DEFAULT_PATH = "." +
			SystemProperty.getFileSeparator() + "_driver" + SystemProperty.getFileSeparator();  

	/**
	 * constructor
	 */
	public DataSource4Db(int type, String aName, String[] aProps) {
		super(type, aName, aProps);
	}

	/**
	 * constructor
	 */
	public DataSource4Db(int type, int category, String aName, String[] aProps) {
		super(type, category, aName, aProps);
	}
	
	/**
	 * @return	the address of DBMS (i.e. IP)
	 */
	public String getAddress() {
		return (mProps != null) ? mProps[IConnInfo.DbProperties.ADDRESS.ordinal()] : "";
	}
	
	/**
	 * @return		A port number
	 */
	public String getPort() {
		return (mProps != null) ? mProps[IConnInfo.DbProperties.PORT.ordinal()] : "";
	}

	public int getPortAsInt() {
		// Returns -1 when no properties are set; a non-numeric port makes Integer.valueOf throw
		// NumberFormatException.
		return (mProps == null) ? -1 : Integer.valueOf(mProps[IConnInfo.DbProperties.PORT.ordinal()]);
	}	

	/**
	 * 
	 * @param driverClass
	 * @return	The path where a JDBC driver will be copied
	 */
	public String getDefaultDriverLocation(String driverClass) {
		// Example on Unix: mName "db1" and driverClass "x.jar" give "./_driver/db1/x.jar".
		return DRIVER_DEFAULT_PATH + mName + SystemProperty.getFileSeparator() + driverClass;
	}

	/**
	 * For the following properties; name, address, port, username,
	 * password, dbtype, 
	 * - check useness of the value (null or valid values)
	 * - check unicity if necessary
	 * - set the property if the value is valid
	 * 
	 * @param db
	 * @param property
	 * @param aPropValue
	 * @return	A error message in specific format
	 */
	public String setProperty(DbPlatform4Base db,
			IConnInfo.DbProperties property, String aPropValue) {

		String errMsg = "";

		// A value equal to the current one returns "" at once, skipping validation and the port
		// check.
		if (mProps != null && mProps[property.ordinal()].equals(aPropValue)) {
			return errMsg;
		}

		// aPropValue must not be null; an empty value is rejected.
		if (aPropValue.length() < 1) {
			errMsg = "Please input " + property.getLabel();
			return errMsg;
		}

		errMsg = InputValidator.isValidDbProperty(property.ordinal(), aPropValue);
		// The validator's own text is replaced by a generic message naming the property.
		if (errMsg.length() > 0) {
			errMsg = "Please input valid value for " + property.getLabel();
			return errMsg;
		}

		switch(property) {
		case PORT:
			// isUniquePort returns the data source that owns the port, or "" when it is free; only
			// PORT needs this check.
			String portOwner = db.isUniquePort(this, aPropValue);
			if (portOwner.length() > 0) {
				errMsg = property.getLabel() + " is used by " + portOwner;
				return errMsg;
			}
			break;

		default:
			break;
		}

		mProps[property.ordinal()] = aPropValue;
		if (errMsg.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(errMsg);
		}
		return errMsg;
	}
	
	
	/**
	 * Set dbtype property of this DBMS to the given value.
	 * 
	 * @param prop4DbType
	 */
	public void setProp4DbType(String prop4DbType) {
		mProps[IConnInfo.DbProperties.DBTYPE.ordinal()] = prop4DbType;
		
	}
	
	/**
	 * Check if all properties that this DBMS has are valid.
	 * If a property is not valid, a error message to describe
	 * the problem of the property is returned.
	 * 
	 * @return	A error message if something is wrong or "" if all properties are valid.
	 */
	public String hasValidProperties() {

		String errMsg = "";

		// Stops at the first empty or invalid property in enum order, so the message names only
		// that one.
		for (IConnInfo.DbProperties prop : IConnInfo.DbProperties.values()) {
			int propId = prop.ordinal();
			if (mProps[propId].length() < 1) {
				errMsg = "Please input " + prop.getLabel();
				return errMsg;
			}

			errMsg = InputValidator.isValidDbProperty(prop.ordinal(), mProps[propId]);
			if (errMsg.length() > 0) {
				errMsg = "Please input valid value for " + prop.getLabel();
				return errMsg;
			}
		}

		if (errMsg.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(errMsg);
		}
		return errMsg;
	}

	/**
	 * Check if all properties that this DBMS has are valid.
	 * If a property is not valid, a error message to describe
	 * the problem of the property is returned.
	 * e.g., A DBMS port is used by other DBMSs already.
	 * 
	 * @param db	the database platform which this DBMS belongs to
	 * @return		A error message if something is wrong or "" if all properties are valid.
	 * 
	 * @see {@link #hasValidProperties()}
	 */
	public String hasValidProperties(DbPlatform4Base db) {

		String errMsg = "";

		// Port uniqueness is checked only after every property passes on its own.
		errMsg = hasValidProperties();
		if (errMsg.length() > 0) {
			return errMsg;
		}

		for (IConnInfo.DbProperties prop : IConnInfo.DbProperties.values()) {
			switch(prop) {
			case PORT:
				errMsg = db.isUniquePort(this, mProps[prop.ordinal()]);
				if (errMsg.length() > 0) {
					errMsg = prop.getLabel() + " is used by " + errMsg;
					return errMsg;
				}
				break;
			}
		}
		
		if (errMsg.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(errMsg);
		}
		return errMsg;
	}

	
	/**
	 * Write a JDBC driver to disk.
	 * 
	 * This JDBC driver is for this DBMS and 
	 * to be used to establish a connection to this DBMS.
	 * 
	 * @param  driverContents
	 * @return	A error message or "" on success
	 */
	public String writeDriver2Disk(byte[] driverContents) {
		FileOutputStream fos = null;
		FileChannel channel = null;

		String errMsg = "";

		try {
			// remove a driver for this DBMS from disk to ensure there is only one driver
			removeDriverFromDisk();
			
			// removeDriverFromDisk deletes this directory when it is empty, so it is created again
			// here.
			File driverDir = new File(DRIVER_DEFAULT_PATH + mName);
			if (!driverDir.exists() && !driverDir.mkdirs()) {
				errMsg = "Fail to create directory for JDBC driver: " + DRIVER_DEFAULT_PATH + mName;
				return errMsg;
			}

			ByteBuffer bytebuff = ByteBuffer.allocate(driverContents.length);
			bytebuff.put(driverContents);            			
			// flip sets position 0 and limit to the length so the write sends every byte.
			bytebuff.flip();

			// The file goes to the DRIVERLOCATION property, not a path built from driverDir.
			fos = new FileOutputStream(mProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);
			channel = fos.getChannel();

			channel.write(bytebuff);

			channel.close();
			fos.close();

		} catch(FileNotFoundException fe) { 
			errMsg = fe.getMessage();
			mLogger.error(errMsg);

		} catch (IOException e) {
			errMsg = e.getMessage();
			mLogger.error(errMsg);
		} finally {
			// Closing the stream closes its channel too; after a failed write it is not reported
			// again.
			try {
				if (fos != null) fos.close();
			} catch (IOException e) { }
		}
		
		return errMsg;
	}
	
	/**
	 * Remove a JDBC driver for this DBMS from disk.
	 * Delete a directory for a JDBC driver if the directory exists.
	 * 
	 * @return	A error message
	 */
	public String removeDriverFromDisk() {
		
		String errMsg = "";
		File driverFile = null;
		
		try {
			driverFile = new File(mProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);
			if (driverFile.exists()) {
				// A read-only driver is made writable first; if that does not take, the delete is
				// not attempted.
				driverFile.setWritable(true);
				if (!driverFile.canWrite()) {
					errMsg = "Don't have privilge to delete JDBC driver: " + mProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()];
					return errMsg;
				}
				
				if (!driverFile.delete()) {
					errMsg = "Fail to delete JDBC driver: " + mProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()];
					return errMsg;
				}
			}
			
			File driverDir = new File(DRIVER_DEFAULT_PATH + mName);
			if (driverDir.exists()) {
				// File.delete removes only an empty directory, so any other file left in it yields
				// this error.
				if (!driverDir.delete()) {
					errMsg = "Fail to delete directory for JDBC driver: " + DRIVER_DEFAULT_PATH + mName;
					return errMsg;
				}
			}
			
		} catch(Exception e) { 
			errMsg = e.getMessage();
			mLogger.error(errMsg);
		}
		return errMsg;
	}
	
	
	/**
	 * Read the contents of a JDBC driver from disk.
	 * 
	 * If there is not such a JDBC driver or it cannot be read, null is returned.
	 * 
	 * @return	the content of a JDBC driver
	 */
	public byte[] readDriverFromDisk() {
		String errMsg = "";
		FileChannel fc = null;
		byte[] driverContents = null;
		ByteBuffer bytebuff = null;

		String driverLocation = mProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()];
		
		try {
			//FIXME Is it correct to always use a random access mode to read a file?? including PRIVATE drivers.
			//      How about using a sequential access mode.
			final File file = new File(driverLocation);
			fc = new RandomAccessFile(file, "r").getChannel(); 
			bytebuff = ByteBuffer.allocate((int) fc.size());

			if (file.exists() && !file.canRead()) {
				errMsg = "Don't have privilge to read JDBC driver: " + driverLocation;
				return null;
			}

			fc.read(bytebuff);
			fc.close();

			// The backing array has exactly the file size, as allocated above.
			driverContents = bytebuff.array();
			bytebuff.clear();
			
			bytebuff = null;
			fc = null;

		} catch(FileNotFoundException fe) {
			errMsg = fe.getMessage();
			
		} catch (IOException e) {
			errMsg = e.getMessage();
			
		} catch (Exception e) {
			errMsg = e.getMessage();
			
		} finally {
			// Every caught failure is logged once here, and the method then returns null.
			if (errMsg.length() > 0) {
				mLogger.error(errMsg);
			}
			// the channel is left open only by an early return or a failed read
			try {
				if (fc != null) fc.close();
			} catch (IOException e) { }
		}

		return driverContents;
	}
}
