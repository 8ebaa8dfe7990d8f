/*
 * Models one database instance as the root node of its tree. It owns up to three data sources: the
 * Telvirel database (mAi), an agent (mAgent) and a managed repository (mMr). connect opens each
 * present source and reports their failure messages in one dialog. It then builds the Monitors
 * subtree from the metadata database, creating User Monitors and importing System Monitors from a
 * default XML file when they are missing, and adds the AMOND profile jobs when an agent exists.
 * disconnect closes the sources and removes both subtrees again. Agent and repository sources must
 * be supplied through addDataSource before connect, which uses them whenever mAi reports them
 * present.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.profilejob.AmsEntry4OsProfileJob;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.monitor.xml.XmlManager4Ams;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.Interface4BaseModel;
import com.telvirel.areka.util.model.Node4Base;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.BusyIndicator;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class AmsSet extends AmsCollection4User implements Interface4BaseModel {

    /** Logger */
    private Logger mLogger = Logger.getLogger(getClass());

    /**
     * Default monitor definitions. importSystemMonitors picks one of them according to which extra
     * sources are present and reads it from MONITOR_DEFAULT_PATH, a relative path that resolves
     * against the process working directory.
     */
    private static final String MOINTOR_DEFAULT_XML_FILE4AMOND_MR = "SystemMonitors_5.1.5_AMOND_MR.xml";
    private static final String MOINTOR_DEFAULT_XML_FILE4AMOND = "SystemMonitors_5.1.5_AMOND.xml";
    private static final String MOINTOR_DEFAULT_XML_FILE4NONE = "SystemMonitors_5.1.5_NONE.xml";
    // 默认配置文件
    private static final String MONITOR_DEFAULT_PATH = "./_samples";

    /** Alitbase DB 连接状态 */
    private boolean mIsConnected = false;

    /**
     * Created in the constructor from the base model; getBaseModel, connect and updateProps read
     * it directly.
     */
    private DataSource4Db mAi = null;
    /**
     * The agent and repository sources stay null until addDataSource supplies them.
     */
    private DataSource4Agent mAgent = null;
    private DataSource4Db mMr = null;

    /**
     * Root of the Monitors subtree; a new collection replaces it on each connect, and disconnect
     * removes it from this node.
     */
    NodeCollection mTopMonitors = null;
    AmsCollection4User mMonitors = null;
    /**
     * Root of the AMOND profile subtree, present only while connected with an agent.
     */
    NodeCollection mProfiles = null;

    /**
     * Carries the import outcome out of the Runnable in importSystemMonitors, because a local
     * variable could not be assigned from inside it.
     */
    private String mResult;


    /**
     * @param parent
     * @param baseModel
     */
    public AmsSet(NodeCollection parent, Node4Base baseModel) {
        // Passes the base model's name to the collection and registers this node with the base
        // model through setBaseModel.
        super(parent, baseModel.getName());

        mAi = new DataSource4Db(this, baseModel);
        setBaseModel(baseModel);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\n********************************************************************************");
        sb.append("\n");
        sb.append(this.getClass().getName());
        sb.append("\n********************************************************************************");
        sb.append("\nName: ");
        sb.append(mName);

        return sb.toString();
    }

    /**
     * Returns nothing; failures reach the user through dialogs. Each source's connect result is
     * treated as an error message, and an empty one means success.
     */
    public void connect() {
        StringBuffer sb = new StringBuffer();
        StringBuffer msgAi = new StringBuffer();
        StringBuffer msgAgent = new StringBuffer();
        StringBuffer msgMr = new StringBuffer();

        // 1. Connect Telvirel
        msgAi.append(mAi.connect());

        // A non-empty message from the source is added under its name; sb collects these so that a
        // single dialog appears after all sources have been tried.
        if (msgAi.length() > 0) {
            sb.append("* Telvirel, " + mAi.getName());
            sb.append(" :");
            sb.append(msgAi);
            sb.append(SystemProperty.getNewLines(1));
        }

         // 2. Connect AMOND Agent
        if (mAi.hasAgent()) {
            // For the agent, the text of isConnAlive is appended instead of the connect result.
            mAgent.connect();
            msgAgent.append(mAgent.isConnAlive());

            if (msgAgent.length() > 0) {
                sb.append("* AMOND, " +
                        (((DbAi4Base) mAi.getBaseModel()).getAgent()).getName());
                sb.append(" :");
                sb.append(msgAgent);
                sb.append(SystemProperty.getNewLines(1));
            }
        }

      // 3. Connect Managed Repository
        if (mAi.hasMr()) {
            msgMr.append(mMr.connect());

            if (msgMr.length() > 0) {
                sb.append("* Managed Repository, " + mMr.getName());
                sb.append(" :");
                sb.append(msgMr);
                sb.append(SystemProperty.getNewLines(1));
            }
        }

        // 4. 显示服务器端连接信息
        if (sb.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO,
                    "[INFO] Fail to connect to one or more data sources with the following reasons" +
                    SystemProperty.getNewLines(1) +
                    SystemProperty.getHorizontalLine4MsgBox() +
                    sb +
                    SystemProperty.getHorizontalLine4MsgBox());
        }

        // 5. 初始化Monitor
        int rt = 0;
        StringBuffer sb2 = new StringBuffer();
        // mTopMonitors must exist before the metadata lookups below, which are passed it.
        addTopMonitor(); // 5-1. 添加 top root

        // A count below 1 means this instance, keyed by the Telvirel source id, has no stored
        // Monitors row yet, so one is inserted before its children are read.
        rt = DbManager4Monitor.getDefault().selectCountAmsUserObject(
                mAi. getId(), "Monitors");
        if (rt < 1) { // top Monitor hasn't been stored in Metadb
            DbManager4Monitor.getDefault().insertAmsUserObject(mTopMonitors);
        }
        sb2.append(DbManager4Monitor.getDefault().selectAmsUserObject(mTopMonitors));

        // Default children are created only when the stored data lacked them, so a reconnect
        // reuses what the metadata database holds. Each helper returns a message that is empty on
        // success, and any text in sb2 raises the warning dialog.
        if (mTopMonitors.getEntry("User Monitors") == null) {
            sb2.append(addUserMonitors());

        }
        if (mTopMonitors.getEntry("System Monitors") == null) {
            sb2.append(addSystemMonitors());
        }
        if (sb2.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                    UserMessage.getWarnMessage(
                            "Fail to create default monitors.",
                            sb2.toString(),
                            "1. Please export monitors you made as XML file(s)" +
                            SystemProperty.getNewLines(1) +
                            "2. Please remove " + "System Monitors" + " & " + "User Monitors"+
                            " by mannually." +
                                SystemProperty.getNewLines(1) +
                            "3. Perform Disconnect and connect " +
                            SystemProperty.getNewLines(2) +
                            "If still problem occurs, please report this problem to TELVIREL Support team").toString());
        }

        // 6. Profiles
        if (mAi.hasAgent()) { // Agent is available.
            // Profile jobs exist only when an agent is configured; disconnect removes them under
            // the same condition.
            addProfiles();
        }

        // Set once the whole sequence has run, whatever messages the sources returned.
        mIsConnected = true;
    }

    public void disconnect() {

        // Teardown mirrors connect: profiles and the agent only when an agent exists, the
        // repository only when one exists, and the Monitors subtree in every case.
        mAi.disconnect();

        if (mAi.hasAgent()) { // Agent 存在
            removeProfiles();
            mAgent.disconnect();
        }

        if (mAi.hasMr()) { // MR存在
            // 연결 끊기
            mMr.disconnect();
        }

        removeMonitors();

        mIsConnected = false;
    }

    /**
     * @return the isConnectedState
     */
    public boolean isConnectedState() {
        return mIsConnected;
    }

    /**
     * @return the seqId
     */
    public int getSeqId() {
        // Returns the Telvirel data source id, or -1 without one; mSeqId from the superclass is
        // not used.
        if (mAi != null)
            return mAi.getId();
        else
            return -1;
    }

    /**
     * @param ds
     */
    public void addDataSource(Node4Base ds) {
        // *** 要新增一個Node, 必須先在這裡加入與它對應的變數!!!
        switch (ds.getType()) {
        // Replaces whatever source of that type was held; types other than these three are only
        // logged.
        case TYPE_AI:
            mAi = new DataSource4Db(this, ds);
            break;
        case TYPE_AGENT:
            mAgent = new DataSource4Agent(this, ds);
            break;
        case TYPE_MR:
            mMr = new DataSource4Db(this, ds);
            break;

        default:
            mLogger.error("Try to add unknown type data source");
            break;
        }
    }

    /**
     * 
     * @param dbType
     */
    public void removeDataSource(int dbType) {
        // *** 要新增一個Node, 必須先在這裡加入與它對應的變數!!!
        switch (dbType) {
        // A missing source makes this a no-op; a connected one is disconnected before its
        // reference is cleared.
        case DataSource.DATASOURCE_ID_AI:
            if (mAi == null)
                return;

            if (mAi.getState() == STATE_CONNECTED) {
                mAi.disconnect();
            }

            mAi = null;
            break;
        case DataSource.DATASOURCE_ID_AGENT:
            if (mAgent == null)
                return;

            if (mAgent.getState() == STATE_CONNECTED) {
                mAgent.disconnect();
            }

            mAgent = null;
            break;
        case DataSource.DATASOURCE_ID_MR:
            if (mMr == null)
                return;

            if (mMr.getState() == STATE_CONNECTED) {
                mMr.disconnect();
            }

            mMr = null;
            break;

        default:
            mLogger.error("Try to add unknown type data source");
            break;
        }
    }

    /**
     * @return the Telvirel connection
     */
    public Connection getAiConnection() {
        // Both connection getters return null when the source is absent.
        if (mAi != null)
            return mAi.getConnection();
        return null;

    }

    /**
     * @return the Managed Repository connection
     */
    public Connection getMrConnection() {
        if (mMr != null)
            return mMr.getConnection();
        return null;
    }

    /**
     * @return the data source of the given type
     */
    public DataSource getDataSource(int dbType) {
        // Returns null for an unknown type and for a type whose source is not set.
        DataSource ds = null;

        switch (dbType) {
        case DataSource.DATASOURCE_ID_AI:
            ds = mAi;
            break;
        case DataSource.DATASOURCE_ID_AGENT:
            ds = mAgent;
            break;
        case DataSource.DATASOURCE_ID_MR:
            ds = mMr;
            break;

        default:
            mLogger.error("Try to get unknown type data source");
            break;
        }

        return ds;
    }


    /**
     * @return the label
     */
    public String getLabel() {
        // With the name db1 and the port 5432 stored in mAi, the label is db1[Port:5432]; without
        // mAi it is db1[Port:].
        return mName + "[Port:" + getAiPort() + "]";
    }

    private String getAiPort() {

        if (mAi != null) {
            // The port is read by the ordinal of PORT in IConnInfo.DbProperties, so the property
            // index follows that enum's order.
            return mAi.getProperty(IConnInfo.DbProperties.PORT.ordinal());
        }

        return "";
    }

    /**
     * 采用本模型(AMS, Telvirel Management System)命名规则;
     * 对于一般模型(DbManager), 父节点均为该模型;<br>
     * 子节点返回本模型<br>
     * @return the amsRoot
     */
    public AmsSet getAmsRoot() {
        // This node is the root of its own subtree, so root lookups end here.
        return this;
    }

    /**
     * @return the amsRootName
     */
    public String getAmsRootName() {
        return mName;
    }

    /**
     * @return the amsPathName
     */
    public String getAmsPathName() {
        return mName;
    }

    /**
     * Update stored data source<br>
     * 
     * @param dataSources
     */
    public boolean updateDataSource(DataSource[] dataSources) {
        return false;
    }

    /**
     * Top Monitor 추가
     */
    private void addTopMonitor() {
        // Creates a fresh collection on every call and attaches it to this node.
        mTopMonitors = new NodeCollection(this, "Monitors");
        addEntry(mTopMonitors);
    }

    /**
     * System Monitor를 추가
     */
    private String addSystemMonitors() {
        return importSystemMonitors(mTopMonitors);
    }

    /**
     * User Monitor를 추가
     */
    private String addUserMonitors() {
        // The node joins the tree before it is stored, and the insert's message, empty on success,
        // is returned for connect to collect.
        AmsCollection4User ac = new AmsCollection4User(mTopMonitors, "User Monitors");
        mTopMonitors.addEntry(ac);

        return DbManager4Monitor.getDefault().insertAmsUserObject(ac);
    }

    /**
     * 全部删除Monitor 树
     */
    private void removeMonitors() {
        // Detaches the whole Monitors subtree at once, together with System and User Monitors
        // under it.
        removeEntry(mTopMonitors);
    }

    /**
     * Profile 추가
     */
    private void addProfiles() {
        // Builds two fixed job entries under an AMOND collection and attaches that collection to
        // this node.
        mProfiles = new NodeCollection(this, "AMOND");
        mProfiles.addEntry(new AmsEntry4DbProfileJob(mProfiles, "DB Profile Job"));
        mProfiles.addEntry(new AmsEntry4OsProfileJob(mProfiles, "OS Profile Job"));
        addEntry(mProfiles);
    }

    /**
     * 全部Profile 删除
     */
    private void removeProfiles() {
        removeEntry(mProfiles);
    }

    /**
     * 导入系统Monitor
     */
    private boolean notifyImprotSystemMontiors() {
        int rt = UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO,
                "No System Monitors found!" +
                SystemProperty.getNewLines(2) +
                "System Monitors will be imported and it may take sometime.");

        return (rt == 0) ? true : false;
    }

    /**
     * 导入系统Monitor
     */
    private String importSystemMonitors(final NodeCollection aAmsCollection) {
        // BusyIndicator.showWhile runs the Runnable on the calling thread and returns after it
        // finishes, so mResult is already set when it is returned below.
        BusyIndicator.showWhile(null, new Runnable() {
            public void run() {

                String fileName = "";
                try {
                    // An agent with a repository selects AMOND_MR and an agent alone selects
                    // AMOND; a repository without an agent, like no extras at all, selects NONE.
                    if (mAi.hasAgent() && mAi.hasMr()) {
                        fileName = MOINTOR_DEFAULT_XML_FILE4AMOND_MR;
                    } else if (mAi.hasAgent()) {
                        fileName = MOINTOR_DEFAULT_XML_FILE4AMOND;
                    } else {
                        fileName = MOINTOR_DEFAULT_XML_FILE4NONE;
                    }

                    File xmlFile = new File(MONITOR_DEFAULT_PATH, fileName);
                    // The builder validates, so the file must pass its DTD as well as be
                    // well-formed; failures arrive as JDOMException.
                    SAXBuilder builder = new SAXBuilder(true);

                    Document doc = builder.build(xmlFile);

                    mResult = XmlManager4Ams.buildUserObjects(aAmsCollection, doc.getRootElement(), false);
                    // A result longer than one character counts as a failure message and is shown
                    // and logged; otherwise the import is logged as finished.
                    if (mResult.length() > 1) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("Import monitor(s) canceled with the following reason:");
                        sb.append("\n");
                        sb.append("\n");
                        sb.append(mResult);
                        UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                                sb.toString());
                        mLogger.warn("Importing system monitors failed: " +
                                sb.toString());
                    } else {
                        mLogger.info("Import default monitors, " +
                                fileName + ", successfully finished");
                    }
                    
                } catch (JDOMException e) {
                    // Parse and validation errors name the file and become the returned message,
                    // so connect shows the message again in its warning.
                    StringBuffer sb = new StringBuffer();
                    sb.append("The default monitor file,");
                    sb.append(fileName);
                    sb.append(" is not well-formed");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append(e.getMessage());
                    mResult = sb.toString();
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, sb.toString());
                    mLogger.warn("Importing system monitors failed: " +
                            sb.toString());
                } catch (IOException e) {
                    // I/O errors, such as a missing file under ./_samples, take the same path but
                    // with an error dialog.
                    StringBuffer sb = new StringBuffer();
                    sb.append("File I/O Error");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append(e.getMessage());
                    mResult = sb.toString();
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, sb.toString());
                    mLogger.warn("Importing system monitors failed: " +
                            sb.toString());
                }
            }
        });

        // Returned to connect, which appends it to its warning text.
        return mResult;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Interface4BaseModel
    /////////////////////////////////////////////////////////////////////////////////////
    /**
     * 논리적으로 DbMonitorSet은 childe를 가지지 않는다.<br>
     * (AMOND agent가 복수개 지원된다면 차일드 노드가 존재 가능)<br>
     */
    public void addChild(Node4Base child) {
        return;
    }

    /**
     * @see #addChild(Node4Base)
     */
    public void removeChild(Node4Base child) {
        return;
    }

    /**
     * @return baseModel
     */
    public Node4Base getBaseModel() {
        // Reads the model through mAi, the source the constructor built from it.
        return this.mAi.getBaseModel();
    }

    /**
     * @param baseModel
     */
    public void setBaseModel(Node4Base baseModel) {
        baseModel.register2BaseModel(this);
    }

    public void updateProps(Node4Base model) {
        // Copies the name into both this node and the Telvirel source, then refreshes the tree
        // from this node down with labels updated, so that the port in getLabel reflects the new
        // properties.
        mName = model.getName();
        mAi.setName(model.getName());
        mAi.setProps(model.getProps());

        TreeView.mTreeViewer.refresh(this, true);
    }
}
