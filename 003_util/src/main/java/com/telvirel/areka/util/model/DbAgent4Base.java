package com.telvirel.areka.util.model;

import com.telvirel.areka.util.model.IConnInfo.AgentProperties;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;

import org.apache.log4j.Logger;

/**
 * db별 agent 에 대한 정보와 연결정보를 관리한다.
 */
public class DbAgent4Base extends DataSource {
	private Logger mLogger = Logger.getLogger(this.getClass());

	private XmlRpcClient4Agent mXmlRpcClient4Agent;

	/* -------------------------------------------------
	 * Constructor
	 * ------------------------------------------------- */
	public DbAgent4Base(int objId, String name, String[] props) {
		super(4, objId, name, props);
		mXmlRpcClient4Agent = new XmlRpcClient4Agent();
	}

	public DbAgent4Base(int objId, String name, String[] props, int mr4AgentId) {
		super(4, objId, name, props);
		this.mRelObjId = mr4AgentId;
		mXmlRpcClient4Agent = new XmlRpcClient4Agent();
	}

	/*--------------------------------------------------------------------
	 * Instance methods
	 *---------------------------------------------------------------------*/
	/**
	 * 해당하는 property 를 set 하되, port 인 경우 자신이 속한 node 의 agent 중에서 port 가
	 * 중복되는지 여부를 체크한다. 문제가 없으면 공백을 반환한다.
	 * 
	 * @param pPlatform
	 * @param pProperty
	 * @param pNewValue
	 * @return 오류 메시지, 공백이면 성공
	 */
	public String setProperty(DbPlatform4Base pPlatform,
			final AgentProperties pProperty, final String pNewValue) {
		String rv = "";

		// An empty value returns before anything is stored.
		if (pNewValue.length() < 1) {
			rv = new StringBuilder("Please input ").append(
					pProperty.getLabel()).toString();
			return rv;
		}
		
		// Any validator message is replaced by a generic one that names the property.
		rv = InputValidator.isValidAgentProperty(pProperty.ordinal(), pNewValue);
		if(rv.length() > 0){
			rv = new StringBuilder("Please input valid value for ").append(
					pProperty.getLabel()).toString();
			return rv;
		}

		switch (pProperty) {
			case PORT:
				// isUniquePort returns the name of the conflicting user, or "" when the port is
				// free.
				rv = pPlatform.isUniquePort(this, pNewValue);
				if(rv.length() > 0){
					rv = new StringBuilder("[").append(pProperty.getLabel()).append("] ")
							.append(pNewValue).append(" is already used by ").append(rv).toString();
				}
				break;
			default:
				break;
		}
		// The value is stored even when the port is a duplicate. The caller only learns of the
		// conflict from the returned message.
		mProps[pProperty.ordinal()] = pNewValue;
		if (rv.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(rv);
		}

		return rv;
	}

	/**
	 * display 시 password 를 마스킹하기 위함
	 */
	public String[] getProps4Display() {
		int pswIndex = AgentProperties.PASSWORD.ordinal();
		int size = mProps.length;
		String[] rv = new String[size];

		for (int i = 0; i < size; i++) {
			if (i == pswIndex) { // password
				rv[i] = "*******";
			} else {
				rv[i] = mProps[i];
			}
		}
		return rv;
	}

	/**
	 * 현재 session 에서만 유효하며, agent 와 connection 을 맺는다.
	 */
	public boolean setConnect() {
		// With null props the agent is never contacted. An empty reply from the client counts as
		// success.
		if(mProps != null && mXmlRpcClient4Agent.setConnect(mProps).length() < 1)
			return true;
		return false;
	}

	/**
	 * MR 이 할당되어 있다면 True, ohter False
	 */
	public boolean hasMr() {
		return this.mRelObjId != -1;
	}

	/**
	 * 할당되어 있는 MR 을 반환한다.
	 */
	public DbMr4Base getMr() {
		return (DbMr4Base) ModelManager.getNode(5,
				this.mRelObjId);
	}

	/**
	 * Scans the parent platform's AI list for the instance whose agent id is this agent's id.
	 * Returns null when none matches. The parent must be a DbPlatform4Base.
	 */
	public DbAi4Base getAi() {
		DbPlatform4Base platform = (DbPlatform4Base) getParent();
		DbAi4Base[] aiArr = platform.getAiList();
		for (DbAi4Base DbAi4Base : aiArr) {
			if (DbAi4Base.getAgentId() == this.mId)
				return DbAi4Base;
		}
		return null;
	}
	
	/**
	 * mr id를 반환한다. 할당되어 있는 MR이 없다면 -1를 반환한다.
	 */
	public int getMrId(){
		return this.mRelObjId;
	}

	/**
	 * 할당되어 있지 않으면 -1 반환, 그렇지 않은 경우 현재 설정된 agent port 를 반환한다.
	 */
	public int getPortAsInt(){
		if(mProps == null){
			return -1;
		}else{
			// Throws NumberFormatException for a non-numeric port. -1 is returned only when the
			// props are null.
			return Integer.valueOf(mProps[AgentProperties.PORT.ordinal()]);
		}
	}

	/**
	 * The clone has id -1 and keeps the MR relation.
	 */
	public DbAgent4Base getClone4Edit() {
		return new DbAgent4Base(-1, this.mName, this.mProps, this.mRelObjId);
	}

	/**
	 * mr 할당 및 해제
	 * 
	 * @param pMrId -1 이면 할당해제
	 */
	public void setMrId(int pMrId) {
		mRelObjId = pMrId;
	}
	
	/**
	 * The new MR id is set and listeners are notified before it is persisted. If the update fails,
	 * the old id is set back and listeners are notified again.
	 */
	public String updateMrId(int pMrId){
		String rv = "";
		int oldMrId = mRelObjId;
		setMrId(pMrId);
		this.fireUpdateProps();
		rv = mDbManager.updateAgentMrId(this);
		if (rv.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.error(rv);
		}
		if (rv.length() > 0) {
			setMrId(oldMrId);
			this.fireUpdateProps();
		}
		return rv;

	}

	/**
	 * agent 정보 수정
	 * 
	 * @param objInfo 수정된 agent 정보
	 * 
	 */
	public String updateByClone(DbAgent4Base objInfo) {
		// Name and props are replaced only after the DB update succeeds.
		String rv = "";
		rv = mDbManager.updateAgent(this, objInfo);
		if (rv.length() < 1) {
			this.setName(objInfo.getName());
			this.setProps(objInfo.getProps());
			this.fireUpdateProps();
		}

		if (rv.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(rv);
		}
		return rv;
	}

	public XmlRpcClient4Agent getXmlRpcClient4Agent() {
		return mXmlRpcClient4Agent;
	}
}
