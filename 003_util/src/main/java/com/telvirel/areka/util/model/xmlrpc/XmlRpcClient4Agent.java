/*
 * Wraps an Apache XML-RPC client that talks to the AMOND agent: it checks the agent is alive,
 * registers or removes MR connection data, manages profile jobs, reads OS information, and starts
 * or stops the AI. setConnect must succeed before any request, because it creates the shared
 * config and client fields that every execute4* helper uses. Each public call picks a
 * XmlRpcProtocol.Methods entry and passes it to one execute4* helper, typed by the kind of answer
 * expected. The helper fills a result holder and, on failure, stores the error text in it. The
 * public call then reads that holder and returns either its values or an error string, where an
 * empty string means success.
 */
package com.telvirel.areka.util.model.xmlrpc;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.plugin.UtilPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Client for XML-RPC
 */
public class XmlRpcClient4Agent {

    /** Logger */
    private Logger mLogger;
    /** XML RPC Config */
    private XmlRpcClientConfigImpl mXmlRpcClientConfig;
    /** XML RPC Client */
    private XmlRpcClient mXmlRpcClient;

    /**
     * Constructor
     */
    public XmlRpcClient4Agent() {
        // The logger is keyed on the runtime class, so a subclass logs under its own name.
        mLogger = Logger.getLogger(getClass());
    }

    /**
     * Return whether the XmlRpcClient is available.
     * @return whether the XmlRpcClient is available
     */
    public boolean isConfigured() {
        // Non-null only after a setConnect that parsed its URL, because the malformed-URL path
        // resets the config to null.
        return (this.mXmlRpcClientConfig != null);
    }

    /**
     * Set the Client with an address.
     * @param props properties for XmlRpc
     * @return error message occurred or if it is succeeded, empty string
     */
    public String setConnect(String[] props) {
        // Stays empty unless the URL cannot be parsed, so callers test the returned string's
        // length to detect failure.
        String localizedMessage = "";
        try {
            StringBuffer wholeUrl = new StringBuffer();
            wholeUrl.append("http://");
            wholeUrl.append(props[IConnInfo.AgentProperties.ADDRESS.ordinal()]);
            wholeUrl.append(':');
            wholeUrl.append(props[IConnInfo.AgentProperties.PORT.ordinal()]);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("AMOND URL is " + wholeUrl);
            }
            // The config object is created before the URL is parsed, so a MalformedURLException
            // leaves it non-null; the catch block sets it back to null so that isConfigured
            // reports false.
            this.mXmlRpcClientConfig = new XmlRpcClientConfigImpl();
            this.mXmlRpcClientConfig.setServerURL(new URL(wholeUrl.toString()));
            // The USERID and PASSWORD slots become HTTP basic-auth credentials, which are sent
            // with every request made through this config.
            this.mXmlRpcClientConfig.setBasicUserName(props[IConnInfo.AgentProperties.USERID.ordinal()]);
            this.mXmlRpcClientConfig.setBasicPassword(props[IConnInfo.AgentProperties.PASSWORD.ordinal()]);
            // A new client replaces any earlier one, so calling setConnect again switches every
            // later request to the new agent.
            this.mXmlRpcClient = new XmlRpcClient();
            this.mXmlRpcClient.setConfig(this.mXmlRpcClientConfig);
        } catch (MalformedURLException e) {
            // Only a malformed URL is caught here. A props array shorter than the AgentProperties
            // ordinals throws ArrayIndexOutOfBoundsException out of this method instead.
            localizedMessage = e.getLocalizedMessage();
            this.mXmlRpcClientConfig = null;
            this.mXmlRpcClient = null;
        }
        return localizedMessage;
    }

    /**
     * convert properties from XmlRpc to Telvirel
     * @param addr address for XmlRpc
     * @param props properties for XmlRpc
     * @return properties for AI
     */
    public String[] convertXmlProps2AiProps(String addr, String[] props) {
        // The result has one slot per DbProperties constant, indexed by ordinal. The address comes
        // from addr, while port, DB name, user and password come from props positions 2 to 5;
        // positions 0 and 1 of props are not read.
        String[] mrProps = new String[IConnInfo.DbProperties.values().length];
        mrProps[IConnInfo.DbProperties.ADDRESS.ordinal()] = addr;
        mrProps[IConnInfo.DbProperties.PORT.ordinal()] = props[2];
        // The DBTYPE, NLS and DRIVERLOCATION slots are set to empty strings rather than left null,
        // so consumers of the array always get a String in every slot.
        mrProps[IConnInfo.DbProperties.DBTYPE.ordinal()] = "";
        mrProps[IConnInfo.DbProperties.DBNAME.ordinal()] = props[3];
        mrProps[IConnInfo.DbProperties.USERID.ordinal()] = props[4];
        mrProps[IConnInfo.DbProperties.PASSWORD.ordinal()] = props[5];
        mrProps[IConnInfo.DbProperties.NLS.ordinal()] = "";
        mrProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()] = "";
        return mrProps;
    }

    /**
     * convert properties from XmlRpc to properties for MR
     * @param xmlProps properties for XmlRpc
     * @return properties for MR
     */
    public String[] convertXmlProps2MrProps(String[] xmlProps) {
        // Reads xmlProps strictly in wire order: address, port, DB type, DB name, user, password.
        // The array must hold at least six entries, and xi advances by one per slot.
        String[] mrProps = new String[IConnInfo.DbProperties.values().length];
        int xi = 0;
        mrProps[IConnInfo.DbProperties.ADDRESS.ordinal()] = xmlProps[xi++];
        mrProps[IConnInfo.DbProperties.PORT.ordinal()] = xmlProps[xi++];
        // The DB type text from the agent is mapped to an IConnInfo.DbTypes constant and stored by
        // its enum name, so the slot holds the constant name rather than the raw wire value.
        mrProps[IConnInfo.DbProperties.DBTYPE.ordinal()] = IConnInfo.DbTypes.getEnumConstant(xmlProps[xi++]).name();
        mrProps[IConnInfo.DbProperties.DBNAME.ordinal()] = xmlProps[xi++];
        mrProps[IConnInfo.DbProperties.USERID.ordinal()] = xmlProps[xi++];
        mrProps[IConnInfo.DbProperties.PASSWORD.ordinal()] = xmlProps[xi++];
        mrProps[IConnInfo.DbProperties.NLS.ordinal()] = "";
        // Only six wire values are consumed; NLS and DRIVERLOCATION have no counterpart in the
        // message and default to empty.
        mrProps[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()] = "";
        return mrProps;
    }

    /**
     * Request the AMOND version to check whether the AMOND is alive.
     * @param result result of request for alive
     */
    public void isAlive(XmlRpcResult4String1D result) {
        // Liveness is tested by asking for the AMOND version. Any answer counts as alive, and a
        // failed call leaves its error in result.
        this.execute4String1D(XmlRpcProtocol.Methods.getAmondVersion,
                              new Object[0],
                              result);
    }

    /**
     * Return whether the AMOND is alive not.
     * @return error message
     */
    public String isAlive() {
        // The result holder is shaped from the getAmondVersion element list, which is the layout
        // the version reply is decoded into.
        XmlRpcResult4String1D result = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getAmondVersion.getElements());
        this.isAlive(result);
        if (result.hasError()) {
            return result.getError();
        }
        return "";
    }

    /**
     * Check if AI exists.
     * @param result AI exists or not
     */
    public void hasAi(XmlRpcResult4Boolean result) {
        // Fills result with the agent's answer, or with the error text if the call fails. No
        // parameters are sent.
        this.execute4Boolean(XmlRpcProtocol.Methods.hasAi,
                             new Object[0],
                             result);
    }

    /**
     * Check if MR exists.
     * @param result MR exists or not
     */
    public void hasMr(XmlRpcResult4Boolean result) {
        // Same as hasAi but for the MR. The boolean answer, or the error, arrives in result.
        this.execute4Boolean(XmlRpcProtocol.Methods.hasMr,
                             new Object[0],
                             result);
    }

    /**
     * Add MR.
     * @param dbMrBase MR info to add
     * @return error message
     */
    public String addMr(DbMr4Base dbMrBase) {
        String errMsg = "";
        // Parameters are positional and follow DbProperties ordinals, so the agent receives the
        // same slot order as the local props array.
        Object[] objArr = new Object[IConnInfo.DbProperties.values().length];
        String[] props = dbMrBase.getProps();
        // The JDBC driver is loaded before anything is sent. A null read returns a fixed message
        // and the agent is never contacted.
        byte[] bytes = dbMrBase.readDriverFromDisk();
        if (bytes == null) {
            return "Failed to read JDBC driver";
        }
        // Every slot is copied from props except DRIVERLOCATION, which carries the driver's bytes.
        // The agent therefore receives the driver file contents in that slot, not a local path.
        for (IConnInfo.DbProperties p : IConnInfo.DbProperties.values()) {
            final int idx = p.ordinal();
            if (idx == IConnInfo.DbProperties.DRIVERLOCATION.ordinal()) {
                objArr[idx] = bytes;
            } else {
                objArr[idx] = props[idx];
            }
        }
        // A successful call leaves no error, so errMsg stays empty. A failure is both logged as a
        // warning and returned.
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        this.execute4Boolean(XmlRpcProtocol.Methods.addMr,
                             objArr,
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Remove MR.
     * @return error message or if succeeded, empty string
     */
    public String removeMr() {
        // Removes the MR with no parameters. The return follows the addMr convention: an empty
        // string on success, otherwise the logged error text.
        String errMsg = "";
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        this.execute4Boolean(XmlRpcProtocol.Methods.removeMr,
                             new Object[0],
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Get AI info.
     * @param result AI info
     */
    public void getAi(XmlRpcResult4String1D result) {
        // Fills result with the AI connection values as a flat string array.
        this.execute4String1D(XmlRpcProtocol.Methods.getAi, new Object[0], result);
    }

    /**
     * Get AI driver.
     * @param result AI driver
     */
    public void getAiDriver(XmlRpcResult4JdbcDriver result) {
        // The driver comes back as raw bytes through the byte-array helper, which fills the JDBC
        // driver result holder.
        this.execute4ByteArray(XmlRpcProtocol.Methods.getAiDriver, new Object[0], result);
    }

    /**
     * Get MR info.
     * @param result Mr info
     */
    public void getMr(XmlRpcResult4String1D result) {
        // Same as getAi, but reads the MR connection values.
        this.execute4String1D(XmlRpcProtocol.Methods.getMr, new Object[0], result);
    }

    /**
     * Get MR driver.
     * @param result MR driver
     */
    public void getMrDriver(XmlRpcResult4JdbcDriver result) {
        // Same as getAiDriver, but fetches the MR driver.
        this.execute4ByteArray(XmlRpcProtocol.Methods.getMrDriver, new Object[0], result);
    }

    /**
     * Add profile job
     * @param job job to add
     * @return error message
     */
    public String addProfileJob(ProfileJob job) {
        String errMsg = "";
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // The job supplies its own ordered parameter list for this request. A String[] is passed
        // where Object[] is expected, which Java array covariance allows.
        String[] props = job.getProperties4AddProfileJob();
        this.execute4Boolean(XmlRpcProtocol.Methods.addProfileJob,
                             props,
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Update profile job
     * @param job job to update
     * @return error message
     */
    public String updateProfileJob(ProfileJob job) {
        String errMsg = "";
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // The update uses a separate parameter list from the add, taken from the same job object.
        String[] props = job.getProperties4UpdateProfileJob();
        this.execute4Boolean(XmlRpcProtocol.Methods.updateProfileJob,
                             props,
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Remove profile job
     * @param jobName profile job to remove
     * @return error message
     */
    public String removeProfileJob(String jobName) {
        String errMsg = "";
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // The job is identified only by name, which is sent as the single parameter.
        Object[] objArr = { jobName, };
        this.execute4Boolean(XmlRpcProtocol.Methods.removeProfileJob,
                             objArr,
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Start profile job
     * @param jobName profile job to start
     * @return error message
     */
    public String startProfileJob(String jobName) {
        String errMsg = "";
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // Same single-name parameter and error convention as removeProfileJob.
        Object[] objArr = { jobName, };
        this.execute4Boolean(XmlRpcProtocol.Methods.startProfileJob,
                             objArr,
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Stop profile job
     * @param jobName profile job to stop
     * @return error message
     */
    public String stopProfileJob(String jobName) {
        String errMsg = "";
        XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // Same single-name parameter and error convention as removeProfileJob.
        Object[] objArr = { jobName, };
        this.execute4Boolean(XmlRpcProtocol.Methods.stopProfileJob,
                             objArr,
                             result);
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * Get DB profile job list
     * @param outJobNames job list to return
     */
    public void getDbProfileJobList(Map<String, ProfileJob> outJobNames) {
        // Each row of the 2D answer is turned into a ProfileJob and stored under its job name. The
        // map is not cleared first, so existing entries stay and a repeated name keeps the last
        // row.
        XmlRpcResult4String2D result = new XmlRpcResult4String2D(XmlRpcProtocol.Methods.getProfileJobList.getElements());
        this.execute4String2D(XmlRpcProtocol.Methods.getProfileJobList,
                              new Object[0],
                              result);
        final int rowSize = result.getRowCount();
        for (int i = 0; i < rowSize; i++) {
            ProfileJob job = new ProfileJob(result.getValues4Row(i));
            outJobNames.put(job.getJobName(), job);
        }
    }

    /**
     * Get value of an OS element
     * @param key OS element
     * @return key's value
     */
    public String getOsProfileJobValue(String key) {
        // "-1" is what the caller gets back whenever the request reports an error.
        String value = "-1";
        XmlRpcResult4String1D result = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getOsInfo.getElements());
        String[] keys = { key, };
        this.execute4String1D(XmlRpcProtocol.Methods.getOsInfo,
                              keys,
                              result);
        if (!result.hasError()) {
            // Only the first value of the reply is used, even if the getOsInfo element list
            // describes more.
            value = result.getValues()[0];
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(SystemProperty.getNewLines(1) + "Value from XML- " + key + ": " + value);
            }
        }
        if (value.length() > 0) {
            mLogger.warn(value);
        }
        return value;
    }

    /**
     * Get OS info values for a key.
     * @param key key for OS info
     * @return value of key
     */
    public String[][] getOsProfileJobValues(String key) {
        String[][] value = (String[][]) null;
        // The key selects which Methods entry supplies the column layout for decoding. The request
        // itself always goes to getOsInfoArray, with the key as its only parameter.
        XmlRpcProtocol.Methods method = XmlRpcProtocol.Methods.getMethod(key);
        XmlRpcResult4String2D result = new XmlRpcResult4String2D(method.getElements());
        String[] keys = { key, };
        this.execute4String2D(XmlRpcProtocol.Methods.getOsInfoArray,
                              keys,
                              result);
        if (!result.hasError()) {
            // Stays null when the request fails, so callers must null-check before indexing.
            value = result.getValues();
        }
        if (result.getRowCount() < 0) {
            mLogger.warn(value);
        }
        return value;
    }

    /**
     * Get OS profile job list
     * @param jobs job list to return
     */
    public void getOsProfileJobList(Map<String, ProfileJob> jobs) {
        // Rows are decoded with the getProfileJobList element layout, the same one
        // getDbProfileJobList uses, so each row can become a ProfileJob keyed by its name.
        XmlRpcResult4String2D result = new XmlRpcResult4String2D(XmlRpcProtocol.Methods.getProfileJobList.getElements());

        this.execute4String2D(XmlRpcProtocol.Methods.getOsInfoList,
                              new Object[0],
                              result);
        final int rowCount = result.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ProfileJob job = new ProfileJob(result.getValues4Row(i));
            jobs.put(job.getJobName(), job);
        }
    }

    /**
     * start Telvirel
     * @return error message
     */
    public String startAi() {
        String errMsg = "";
        // Declared final so that the anonymous runnable can write the agent's answer into it. It
        // is read again after the dialog returns.
        final XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // The progress dialog is parented to the plugin's default shell.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(UtilPlugin.getDefault().getShell());
        try {
            // With fork true and cancelable false, the request runs on a worker thread, the dialog
            // shows progress, and run blocks until the work ends; the user cannot cancel it.
            dialog.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor pm) throws InvocationTargetException {
                    try {
                        // IProgressMonitor.UNKNOWN gives an indeterminate bar, because the agent
                        // reports no progress steps.
                        pm.beginTask("Starting Telvirel", IProgressMonitor.UNKNOWN);
                        XmlRpcClient4Agent.this.execute4Boolean(XmlRpcProtocol.Methods.startAi,
                                                                new Object[0],
                                                                result);
                    } finally {
                        // Calling done in finally closes the progress task even if the request
                        // throws.
                        pm.done();
                    }
                }
            });
        } catch (InterruptedException e) {
            // Interruption and runnable failures are shown to the user in a warning dialog and
            // also kept as the return text.
            errMsg = e.getLocalizedMessage();
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg);
        } catch (InvocationTargetException e) {
            errMsg = e.getTargetException().getMessage();
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg);
        }
        // An error stored in the result takes precedence over any exception text captured above.
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /**
     * stop Telvirel
     * @return error message
     */
    public String stopAi() {
        String errMsg = "";
        final XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
        // Same flow as startAi: a blocking, non-cancelable progress dialog runs the stopAi request
        // on a worker thread.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(UtilPlugin.getDefault().getShell());
        try {
            dialog.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor pm) throws InvocationTargetException {
                    try {
                        pm.beginTask("Shutdown Telvirel", IProgressMonitor.UNKNOWN);
                        XmlRpcClient4Agent.this.execute4Boolean(XmlRpcProtocol.Methods.stopAi,
                                                                new Object[0],
                                                                result);
                    } finally {
                        pm.done();
                    }
                }
            });
        } catch (InterruptedException e) {
            // As in startAi, failures of the dialog run are shown in a warning dialog. A later
            // result error replaces this text.
            errMsg = e.getLocalizedMessage();
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg);
        } catch (InvocationTargetException e) {
            errMsg = e.getTargetException().getLocalizedMessage();
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg);
        }
        if (result.hasError()) {
            errMsg = result.getError();
        }
        if (errMsg.length() > 0) {
            mLogger.warn(errMsg);
        }
        return errMsg;
    }

    /******************************************************************************************************************
     * <p>
     * sub routines
     * </p>
     ******************************************************************************************************************
     */

    /**
     * Whether any request is processed.
     * @param method method type
     * @param params parameters for input
     * @param outResult result from method
     */
    private void execute4Boolean(XmlRpcProtocol.Methods method, Object[] params, XmlRpcResult4Boolean outResult) {
        // Requires a successful setConnect, since the client and config fields are null otherwise.
        // The reply is handed to the result as an Object[] for it to decode into a boolean.
        Object request = (Object[]) null;
        try {
            request = mXmlRpcClient.execute(mXmlRpcClientConfig, method.getMethodName(), params);
            outResult.setValue((Object[]) request);
            // The dump is built only when debug logging is on, which avoids string work on every
            // call.
            if (this.mLogger.isDebugEnabled()) {
                StringBuffer debugMsg = new StringBuffer();
                debugMsg.append(getDebug4InputValues(method, params));
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("[Result] ");
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("ErrorMsg: ");
                debugMsg.append(outResult.getError());
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("boolean: ");
                debugMsg.append(outResult.getValue());
                this.mLogger.debug(debugMsg);
            }
        } catch (XmlRpcException e) {
            // Only XmlRpcException is caught. Its text is stored in outResult so the caller sees
            // it through hasError and getError, and it is also logged as a warning.
            StringBuffer errMsg = new StringBuffer(e.getLocalizedMessage());
            outResult.setError(errMsg.toString());
            this.mLogger.warn(errMsg.toString());
        }
    }

    /**
     * Execute for JDBC driver.
     * @param method method type
     * @param params parameters for input
     * @param outResult result from method
     */
    private void execute4ByteArray(XmlRpcProtocol.Methods method, Object[] params, XmlRpcResult4JdbcDriver outResult) {
        // Same flow as execute4Boolean, but the reply is decoded into driver bytes.
        Object request = (Object[]) null;
        try {
            request = mXmlRpcClient.execute(mXmlRpcClientConfig, method.getMethodName(), params);
            outResult.setValue((Object[]) request);
            if (this.mLogger.isDebugEnabled()) {
                StringBuffer debugMsg = new StringBuffer();
                debugMsg.append(getDebug4InputValues(method, params));
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("[Result] ");
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("ErrorMsg: ");
                debugMsg.append(outResult.getError());
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("Byte Array: ");
                // The byte-array line prints the value's toString, not its contents.
                debugMsg.append(outResult.getValue().toString());
                this.mLogger.debug(debugMsg);
            }
        } catch (XmlRpcException e) {
            StringBuffer errMsg = new StringBuffer(e.getLocalizedMessage());
            outResult.setError(errMsg.toString());
            this.mLogger.warn(errMsg);
        }
    }

    /**
     * Execute for 1D array
     * @param method method type
     * @param params parameters for input
     * @param outResult result from method
     */
    private void execute4String1D(XmlRpcProtocol.Methods method, Object[] params, XmlRpcResult4String1D outResult) {
        // Unlike the other helpers, this one also catches NullPointerException and records it as
        // the result's error, in the same way as an XmlRpcException.
        Object request = (Object[]) null;
        try {
            request = mXmlRpcClient.execute(mXmlRpcClientConfig, method.getMethodName(), params);
            outResult.setValue((Object[]) request);
            if (this.mLogger.isDebugEnabled()) {
                StringBuffer debugMsg = new StringBuffer();
                debugMsg.append(getDebug4InputValues(method, params));
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("[Result] ");
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("ErrorMsg: ");
                debugMsg.append(outResult.getError());
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("Return Values: ");
                // The 1D result's toString is used as the printed list of returned values.
                debugMsg.append(outResult.toString());
                this.mLogger.debug(debugMsg);
            }
        } catch (java.lang.NullPointerException e) {
            StringBuffer errMsg = new StringBuffer(e.getLocalizedMessage());
            outResult.setError(errMsg.toString());
            this.mLogger.warn(errMsg);
        } catch (XmlRpcException e) {
            StringBuffer errMsg = new StringBuffer(e.getLocalizedMessage());
            outResult.setError(errMsg.toString());
            this.mLogger.warn(errMsg);
        }
    }

    /**
     * Execute for 2D array
     * @param method XML-RPC method
     * @param params parameters for input
     * @param outResult result from method
     */
    private void execute4String2D(XmlRpcProtocol.Methods method, Object[] params, XmlRpcResult4String2D outResult) {
        // Same flow as the other helpers. The reply is decoded into a row-by-column string table,
        // shaped by the element list the caller gave outResult.
        Object request = (Object[]) null;
        try {
            request = mXmlRpcClient.execute(mXmlRpcClientConfig, method.getMethodName(), params);
            outResult.setValue((Object[]) request);
            if (this.mLogger.isDebugEnabled()) {
                // Row and column counts come from the decoded result, so the dump walks exactly
                // the cells that setValue produced.
                int rowCount = outResult.getRowCount();
                int colCount = outResult.getColumnCount();
                String[][] results = outResult.getValues();
                StringBuffer debugMsg = new StringBuffer();
                debugMsg.append(getDebug4InputValues(method, params));
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("[Result] ");
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("ErrorMsg: ");
                debugMsg.append(outResult.getError());
                debugMsg.append(SystemProperty.getNewLines(1));
                debugMsg.append("Results: ");
                for (int i = 0; i < rowCount; i++) {
                    debugMsg.append(SystemProperty.getNewLines(1));
                    for (int j = 0; j < colCount; j++) {
                        // Cell labels are 1-based: the cell at row 0, column 1 is printed as
                        // [1,2].
                        debugMsg.append("[" + (i + 1) + "," + (j + 1) + "]");
                        debugMsg.append(results[i][j]);
                    }
                }
                this.mLogger.debug(debugMsg);
            }
        } catch (XmlRpcException e) {
            StringBuffer errMsg = new StringBuffer(e.getLocalizedMessage());
            outResult.setError(errMsg.toString());
            this.mLogger.warn(errMsg);
        }
    }

    /**
     * Return input parameter for debug XML-RPC method.
     * @param method method type
     * @param params parameters for input
     * @return String buffer for input
     */
    private static StringBuffer getDebug4InputValues(XmlRpcProtocol.Methods method, Object[] params) {
        // Static and stateless, shared by all four execute helpers to print the method and its
        // parameters before the result.
        StringBuffer debugMsg = new StringBuffer();

        debugMsg.append(SystemProperty.getNewLines(1));
        debugMsg.append("[Method name] ");
        debugMsg.append(method);
        debugMsg.append(SystemProperty.getNewLines(1));
        debugMsg.append("[Param] ");
        // Parameters are joined with commas and no trailing comma; three params a, b, c print as
        // a,b,c. An empty array prints only the label.
        int paramSize = params.length;
        if (paramSize > 0) {
            // For addMr, the index i lines up with DbProperties ordinals, because addMr fills its
            // array by ordinal, so the mask covers exactly the password slot; for every other
            // method each parameter is printed through toString.
            for (int i = 0; i < paramSize; i++) {
                // keep the MR password out of the log
                if (method == XmlRpcProtocol.Methods.addMr && i == IConnInfo.DbProperties.PASSWORD.ordinal()) {
                    debugMsg.append("****");
                } else {
                    debugMsg.append(params[i].toString());
                }
                if (i != paramSize - 1) {
                    debugMsg.append(',');
                }
            }
        }
        return debugMsg;
    }

}
