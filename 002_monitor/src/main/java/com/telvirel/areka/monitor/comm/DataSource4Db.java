/*
 * Manages one monitored database as a data source: it holds the connection properties, loads a
 * JDBC driver from a jar at run time, opens and probes the connection, and keeps a lifecycle state
 * in step with it. Properties come either straight from an array or from a Node4Base model, whose
 * id, name, type and property array init copies in. connect builds a URL for the stored database
 * type, hands it to getVersionConnection, then checks the link with isConnAlive before locking the
 * model. When the model changes, updateProps disconnects, re-reads the model, adjusts the parent's
 * agent data source and reconnects if the parent is connected.
 */
package com.telvirel.areka.monitor.comm;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.monitor.widget.TranslateTableName;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.common.JarClassLoader;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.Node4Base;
import com.telvirel.areka.util.storage.LoggableStatement;

import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DataSource4Db extends DataSource {

  /**
   * Driver class loaded from the jar; cleared by initSession along with the driver and URL loader.
   */
  private Class mJdbcClass = null;

  private Driver driver = null;

  /**
   * Opened for each connection attempt with the configured driver location and closed on
   * disconnect.
   */
  private JarClassLoader mJarClassLoader = new JarClassLoader();

  private URLClassLoader mUrlClassLoader = null;

  /**
   * Stays null until a driver connection succeeds; initSession closes it and resets it to null.
   */
  private Connection mConn = null;

  private Node4Base mBaseModel = null;

  private Logger mLogger = Logger.getLogger(DataSource4Db.class);

  /**
   * Agent id from the last init, or -1 for no agent; updateProps4Ai compares it with the model's
   * new value.
   */
  private int mAgentId = -1;


  /**
   * Builds the source from a model; setBaseModel registers it with the model and copies its
   * fields.
   */
  public DataSource4Db(AmsSet aParent, Node4Base aBaseModel) {

    mParent = aParent;

    setBaseModel(aBaseModel);
  }


  /**
   * Builds the source from a raw type and property array; no model is attached, so mBaseModel
   * stays null.
   */
  public DataSource4Db(AmsSet aParent, int aDataSourceType, String[] aProps) {

    mParent = aParent;

    mDataSourceType = aDataSourceType;

    mProperties = aProps;
  }


  /**
   * Returns "" and stores the value when it passes the check for its property type; otherwise
   * returns the error text prefixed by the property label and leaves the stored value unchanged.
   */
  public String setProperty(int aIndex, String aValue) {

    String sResult = "";

    // Password values are masked in the log
    String sLogValue = (aIndex == IConnInfo.DbProperties.PASSWORD.ordinal()) ? "****" : aValue;

    mLogger.debug(this.getDataSourceNameById(mDataSourceType) + ", "
                  + "Index[" + aIndex + "] " + sLogValue);

    IConnInfo.DbProperties eProperty = IConnInfo.DbProperties.getEnumConstant(aIndex);

    // An empty value skips every check and is stored as is, so a field can always be cleared.
    if (aValue.length() > 0) {
      switch (eProperty.getValidType()) {
        case InputValidator.VALID_TYPE_ID:
          // ID Format
          sResult = InputValidator.assertValidId(aValue);
          break;
        case InputValidator.VALID_TYPE_DNS:
          // DNS Format
          sResult = InputValidator.assertValidDns(aValue);
          break;
        case InputValidator.VALID_TYPE_NLS:
          // NLS Format
          sResult = InputValidator.assertValidNLS(aValue);
          break;
        // Integer properties are checked against the port range from InputValidator.
        case InputValidator.VALID_TYPE_INTEGER:
          // Port Format
          sResult = InputValidator.assertValidInteger(aValue, InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX);
          break;
        default:
          break;
      }
    }

    if (sResult.length() == 0) {

      this.mProperties[aIndex] = aValue;

    } else {
      // For example, a port error for a property labelled "Port" becomes "       <Port>" followed
      // by the validator message.
      sResult = "       <" + eProperty.getLabel() + ">" + sResult;
    }

    return sResult;
  }


  /**
   * The given array becomes the property array itself; each entry is debug-logged with the
   * password masked.
   */
  public void setProps(String[] aProperties) {

    this.mProperties = aProperties;

    if (mLogger.isDebugEnabled() == true) {
      int sLength = this.mProperties.length;
      for (int i = 0; i < sLength; i++) {

        // Password values are masked in the log
        String sLogValue = (i == IConnInfo.DbProperties.PASSWORD.ordinal()) ? "****" : this.mProperties[i];

        mLogger.debug(this.getDataSourceNameById(mDataSourceType) + ", "
                      + "Index[" + i + "] " + sLogValue);
      }
    }
  }

  /**
   * 입력한 Index에 해당하는 Property를 조회한다.
   *
   * @param aIndex Property Index
   * @return index번째 속성값
   */
  public String getProperty(int aIndex) {

    // The index must lie within the array, and the value may be null when the array holds nulls.
    return this.mProperties[aIndex];
  }


  public String[] getProperties() {

    return this.mProperties;
  }


  /**
   * Returns the labels of every DbProperties constant whose stored value is empty, in enum order,
   * or an empty array when none are; if the array is too short or holds a null, the exception is
   * logged and null is returned.
   */
  @Override
  public String[] getEmptyProperties() {

    String[] sResult = null;

    try {
      ArrayList sTemp = new ArrayList(0);

      IConnInfo.DbProperties[] sProperties = IConnInfo.DbProperties.values();
      int sLength = sProperties.length;
      for (int i = 0; i < sLength; i++) {

        IConnInfo.DbProperties eProp = sProperties[i];
        // The array is indexed by each constant's ordinal, so it needs an entry for every
        // constant.
        if (this.mProperties[eProp.ordinal()].length() <= 0) {

          sTemp.add(eProp.getLabel());
        }
      }

      sTemp.trimToSize();

      if (sTemp.size() > 0) {

        sResult = new String[sTemp.size()];
        sResult = (String[]) sTemp.toArray(sResult);
      } else {
        sResult = new String[0];
      }

    } catch (Exception e) {
      mLogger.debug("Exception: " + e.getMessage());
    }

    return sResult;
  }

  /**
   * 해당 DB와의 Connection이 살아있는지 확인한다.
   *
   * @return Connection 이 살아있는지
   */
  public boolean isConnAlive() {

    boolean isAlive = false;

    PreparedStatement pStmt = null;
    ResultSet sRs = null;

    try {

      // The stored DBTYPE text must match a DbTypes constant name exactly, or valueOf throws.
      IConnInfo.DbTypes eDbType = IConnInfo.DbTypes.valueOf(IConnInfo.DbTypes.class, this.mProperties[IConnInfo.DbProperties.DBTYPE.ordinal()]);

      // Each known type runs a cheap one-row query against a system table; a row back counts as
      // alive.
      switch (eDbType) {
        case Telvirel:
          pStmt = mConn.prepareStatement("SELECT * FROM SYSTEM_.SYS_DATABASE_ LIMIT 1");

          sRs = pStmt.executeQuery();
          if (sRs.next()) {
            isAlive = true;
          }
          break;
        case MySQL:
          pStmt = mConn.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES LIMIT 1");

          sRs = pStmt.executeQuery();
          if (sRs.next()) {
            isAlive = true;
          }
          break;
        case Oracle:
          pStmt = mConn.prepareStatement("SELECT COUNT(*) FROM DUAL WHERE ROWNUM = 1");

          sRs = pStmt.executeQuery();
          if (sRs.next()) {
            isAlive = true;
          }
          break;
        case MS_SQL:
          pStmt = mConn.prepareStatement("SELECT TOP 1 COUNT(*) FROM SYS.TABLES");

          sRs = pStmt.executeQuery();
          if (sRs.next()) {
            isAlive = true;
          }
          break;
        case DB2:
          pStmt = mConn.prepareStatement("SELECT * FROM SYSCAT.TABLES FETCH FIRST 1 ROWS ONLY ");

          sRs = pStmt.executeQuery();
          if (sRs.next()) {
            isAlive = true;
          }
          break;
        default:
          // Other types fall back to the JDBC validity check with a one-second timeout.
          isAlive = mConn.isValid(1);
          break;
      }

    } catch (SQLException e) {
      // Exception 발생시 false 설정된 상태로 Return 한다.
    } catch (NullPointerException e) {
      // Exception 발생시 false 설정된 상태로 Return 한다.
    } finally {
      DbManager4Monitor.getDefault().closeResource(sRs);
      DbManager4Monitor.getDefault().closeResource(pStmt);
    }

    // The probe also sets the state, so any caller of this method moves the source to connected or
    // stopped.
    if (isAlive) {
      mState = STATE_CONNECTED;
    } else {
      mState = STATE_STOP;
    }

    return isAlive;
  }


  /**
   * Returns any existing connection without probing it; only when mConn is null does the probe
   * fail and connect run, which may still leave mConn null.
   */
  public Connection getConnection() {

    if (mConn != null) {
      return this.mConn;
    }

    if (isConnAlive()) {
      return this.mConn;
    }

    this.connect();

    return this.mConn;
  }


  /**
   * Builds the JDBC URL and login properties from the stored values and connects; returns "" or
   * the driver error text.
   */
  public String connect() {

    String sErrMsg = "";

    StringBuffer sDbUrl = new StringBuffer();
    Properties sDbInfo = new Properties();

    IConnInfo.DbTypes eDbType = IConnInfo.DbTypes.valueOf(IConnInfo.DbTypes.class, this.mProperties[IConnInfo.DbProperties.DBTYPE.ordinal()]);
    String sDriverLoc = this.mProperties[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()];

    String sClassName = eDbType.getClassName();

    switch (eDbType) {
      case Telvirel:
        sDbUrl.append("jdbc:Telvirel://");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.ADDRESS.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.PORT.ordinal()]);
        sDbUrl.append("/");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.DBNAME.ordinal()]);

        sDbInfo.put("APP_INFO", "Monitor Plugin");
        break;
      case MySQL:
        sDbUrl.append("jdbc:mysql://");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.ADDRESS.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.PORT.ordinal()]);
        sDbUrl.append("/");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.DBNAME.ordinal()]);
        break;
      case Oracle:
        sDbUrl.append("jdbc:oracle:thin://");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.ADDRESS.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.PORT.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.DBNAME.ordinal()]);
        break;
      case MS_SQL:
        sDbUrl.append("jdbc:sqlserver://");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.ADDRESS.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.PORT.ordinal()]);
        sDbUrl.append(";databaseName=");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.DBNAME.ordinal()]);
        break;
      case DB2:
        sDbUrl.append("jdbc:db2://");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.ADDRESS.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.PORT.ordinal()]);
        sDbUrl.append("/");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.DBNAME.ordinal()]);
        break;
      case Derby:
        sDbUrl.append("jdbc:derby://");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.ADDRESS.ordinal()]);
        sDbUrl.append(":");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.PORT.ordinal()]);
        sDbUrl.append("/");
        sDbUrl.append(this.mProperties[IConnInfo.DbProperties.DBNAME.ordinal()]);
        break;
      // A type without a case here leaves the URL empty.
      default:
        break;
    }

    // User id, password and NLS are sent as the "user", "password" and "encoding" driver
    // properties.
    sDbInfo.put("user", this.mProperties[IConnInfo.DbProperties.USERID.ordinal()]);
    sDbInfo.put("password", this.mProperties[IConnInfo.DbProperties.PASSWORD.ordinal()]);
    sDbInfo.put("encoding", this.mProperties[IConnInfo.DbProperties.NLS.ordinal()]);

    try {

      getVersionConnection(sDriverLoc, sClassName, sDbUrl.toString(), sDbInfo);
    } catch (ArekaException e) {
      sErrMsg = e.getLocalizedMessage();
    }

    // Both an error-free driver connect and a successful probe are needed before the model is
    // locked under "Monitor"; a failed probe alone still returns "".
    if (isConnAlive() && sErrMsg.length() < 1) {

      mState = STATE_CONNECTED;
      mBaseModel.lock("Monitor");
    } else {

      mState = STATE_STOP;
    }

    return sErrMsg;
  }

  /**
   * Sets the disconnected state, unlocks the model, closes the session, then closes the jar
   * loader.
   */
  public void disconnect() {

    mState = STATE_DISCONNECTED;

    mBaseModel.unlock("Monitor");

    this.initSession();

    this.mJarClassLoader.close();
  }

  /**
   * Drops the driver references and closes the connection; returns "" or the close error text.
   */
  private String initSession() {

    String sErrMsg = "";

    try {
      this.mJdbcClass = null;
      this.driver = null;
      this.mUrlClassLoader = null;

      if (this.mConn != null) {
        // If close throws, the next line is skipped and mConn keeps the old reference.
        this.mConn.close();
      }

      this.mConn = null;

    } catch (SQLException e) {
      sErrMsg = e.getLocalizedMessage();
    }

    return sErrMsg;
  }


  /**
   * Closes any previous session first, so each call starts from a fresh driver and connection.
   */
  public void getVersionConnection(
          String aDriverLoc,
          String aClassName,
          String aUrl,
          Properties aInfo
  ) throws ArekaException {

    try {

      this.initSession();

      // The driver class is loaded from this jar rather than from the application classpath, so
      // drivers can be swapped per source.
      this.mJarClassLoader.open(aDriverLoc);

      this.mJdbcClass = this.mJarClassLoader.loadClass(aClassName);

      this.driver = (Driver) this.mJdbcClass.newInstance();

      // Under the JDBC contract a driver returns null for a URL it does not accept; the later
      // probe then reports the link as down.
      this.mConn = this.driver.connect(aUrl, aInfo);

    } catch (SQLException e) {
      mLogger.error(e.getLocalizedMessage());
      throw new ArekaException(e.getLocalizedMessage());
    } catch (ClassNotFoundException e) {
      mLogger.error(e.getLocalizedMessage());
      throw new ArekaException(e.getLocalizedMessage());
    } catch (IllegalAccessException e) {
      mLogger.error(e.getLocalizedMessage());
      throw new ArekaException(e.getLocalizedMessage());
    } catch (InstantiationException e) {
      mLogger.error(e.getLocalizedMessage());
      throw new ArekaException(e.getLocalizedMessage());
    } catch (Exception e) {
      e.printStackTrace();
      throw new ArekaException(e.toString());
    }

  }


  /**
   * Builds a table name "T_<META_ID>_<index>" for a profile job, or "" when no AMOND_META row
   * matches the id.
   */
  public String getTableName4ProfileJob(
          String aAmondId,
          String aSchemaName) throws NullPointerException, ArekaException {

    StringBuffer sResult = new StringBuffer();
    int sDelimLength = TranslateTableName.DELIMITER.length();

    // Strips one delimiter from each end of the schema name; with a 2-character delimiter, a
    // 10-character name keeps characters 2 to 7. The name must be at least twice the delimiter
    // length or substring throws.
    String sIndexName = aSchemaName.substring(sDelimLength, aSchemaName.length() - sDelimLength);

    PreparedStatement sPstmt = null;
    ResultSet sRS = null;
    try {
      String sSql = "SELECT META_ID FROM AMOND_META " + " WHERE AMOND_ID = ?";

      // With debug on, a LoggableStatement is used so the bound query text can be logged.
      if (mLogger.isDebugEnabled()) {
        sPstmt = new LoggableStatement(mConn, sSql);
      } else {
        sPstmt = mConn.prepareStatement(sSql);
      }

      sPstmt.setString(1, aAmondId);
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("\nQUERY: " + ((LoggableStatement) sPstmt).getQueryString());
      }

      sRS = sPstmt.executeQuery();

      // Only the first row is used; for example META_ID 17 and index ORDERS give "T_17_ORDERS".
      if (sRS.next()) {
        // if it's empty, it returns empty string.

        sResult.append("T_");
        sResult.append(sRS.getString(1));
        sResult.append('_');
        sResult.append(sIndexName);
      }

      sRS.close();
      sPstmt.close();

    } catch (SQLException ex) {

      StringBuffer sMessage = new StringBuffer();
      sMessage.append('\n');
      sMessage.append("[WARN-XXX] Unable to have"
              + " a table name for " + aSchemaName);
      sMessage.append('\n');
      sMessage.append("[CAUSE] Fail to translate"
              + " a table name for " + aSchemaName);
      sMessage.append(sIndexName);
      sMessage.append('\n');
      sMessage.append("[ACTION] Please check out"
              + " the profile job has been created"
              + " with AMOND-ProfileJob view");
      sMessage.append('\n');

      mLogger.error(sMessage);

      throw new ArekaException(sMessage.toString());
    } finally {
      DbManager4Monitor.getDefault().closeResource(sRS);
      DbManager4Monitor.getDefault().closeResource(sPstmt);
    }

    return sResult.toString();
  }

  /**
   * Returns "" as the display text for this source.
   */
  @Override
  public String toString() {

    return "";
  }

  /**
   * Does nothing; this source takes no children.
   */
  public void addChild(Node4Base aDb) {
    return;
  }

  public Node4Base getBaseModel() {

    return this.mBaseModel;
  }

  public void removeChild(Node4Base aDb) {
    return;
  }


  /**
   * Only an AI-type model can carry an MR; other models report none.
   */
  public boolean hasMr() {
    if (mBaseModel instanceof DbAi4Base) {
      return ((DbAi4Base) mBaseModel).hasMr();
    }

    return false;
  }


  public DbMr4Base getMr() {
    if (mBaseModel instanceof DbAi4Base) {
      return ((DbAi4Base) mBaseModel).getMr();
    }

    return null;
  }


  /**
   * As with the MR, only an AI-type model can carry an agent.
   */
  public boolean hasAgent() {

    if (mBaseModel instanceof DbAi4Base) {
      return ((DbAi4Base) this.mBaseModel).hasAgent();
    }

    return false;
  }


  public DbAgent4Base getAgent() {

    if (mBaseModel instanceof DbAi4Base) {
      return ((DbAi4Base) this.mBaseModel).getAgent();
    }

    return null;
  }


  /**
   * Registers with the model before copying its fields; an AI model with an agent also adds that
   * agent to the parent set.
   */
  public void setBaseModel(Node4Base aBaseModel) {

    aBaseModel.register2BaseModel(this);

    this.mBaseModel = aBaseModel;

    init();

    if (aBaseModel.getType() == TYPE_AI) {
      // The cast relies on a TYPE_AI model being a DbAi4Base.
      if (((DbAi4Base) aBaseModel).hasAgent()) {
        mParent.addDataSource(((DbAi4Base) aBaseModel).getAgent());
      }
    }

  }


  /**
   * Applies model changes by node type, then refreshes the parent's subtree in the tree view.
   */
  public void updateProps(Node4Base aNode) {

    if (aNode.getType() == TYPE_AI) {
      updateProps4Ai();
    } else if (aNode.getType() == TYPE_MR) {
      updateProps4Mr();
    }

    TreeView.mTreeViewer.refresh(mParent, true);
  }


  /**
   * Copies id, name, type and the model's property array; mAgentId changes only for DbAi4Base
   * models.
   */
  private void init() {

    mId = mBaseModel.getId();
    mName = mBaseModel.getName();
    mDataSourceType = mBaseModel.getType();
    mProperties = mBaseModel.getProps();

    if (mBaseModel instanceof DbAi4Base) {
      mAgentId = ((DbAi4Base) mBaseModel).getAgentId();
    }
  }


  private void updateProps4Ai() {

    // A relObjId of -1 means no agent. The old id is the one the last init kept, before the model
    // changed, so the old and new agents can be compared.
    int sOldRelObjId = mAgentId;

    // Disconnect to clear old informations
    this.disconnect();

    // Init again
    init();

    // New agent id is read after init so it reflects the changed model.
    int sNewRelObjId = mBaseModel.getRelObjId();


    // Both ids -1 means there was no agent and still is none, so the agent sources are left alone.
    if (sOldRelObjId != -1 || sNewRelObjId != -1) {
      if (sOldRelObjId == -1 && sNewRelObjId != -1) {
                /*
                 * Before, has no agent.
                 *  - Set new agent
                 *  - Connect
                 */
        mParent.addDataSource(((DbAi4Base) mBaseModel).getAgent());
        // The new agent connects at once only when the parent set is already connected.
        if (mParent.isConnectedState()) {
          ((DataSource4Agent) mParent.getDataSource(DATASOURCE_ID_AGENT)).connect();
        }
      } else if (sOldRelObjId != -1 && sNewRelObjId == -1) {
                /*
                 * Before, has agent.
                 */
        mParent.removeDataSource(4);

      } else if (sOldRelObjId != -1 && sNewRelObjId != -1) {
                /*
                 * Exists agent before, but have changed agent.
                 * So, remove first, set new agent after that.
                 */
        if (sOldRelObjId != sNewRelObjId) {
          // Old agent source is removed before the new one is added, so the two are never both
          // registered.
          mParent.removeDataSource(4);
          mParent.addDataSource(((DbAi4Base) mBaseModel).getAgent());

          if (mParent.isConnectedState()) {
            ((DataSource4Agent) mParent.getDataSource(DATASOURCE_ID_AGENT)).connect();
          }
        }
      }
    }


    // Reconnects this database only if the parent is connected, so a stopped set stays stopped.
    if (mParent.isConnectedState()) {
      this.connect();
    }
  }

  /**
   * Same disconnect, re-init and conditional reconnect as for AI, with no agent handling.
   */
  private void updateProps4Mr() {

    // Disconnect to clear old informations
    this.disconnect();

    // Init again
    init();

    // Reconnect follows the parent's connected state, as in updateProps4Ai.
    if (mParent.isConnectedState()) {
      this.connect();
    }
  }

}
