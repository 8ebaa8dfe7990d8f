/*
 * Holds a Telvirel instance's data-source settings together with an aid, a path and a link to an
 * agent in mRelObjId, where -1 means no agent. The MR is not stored here but reached through the
 * agent: getMr goes from the agent id to the agent node and on to that agent's MR. Display helpers
 * return new arrays that drop or mask fields. The update methods persist through mDbManager and
 * notify listeners only when it returns an empty message.
 */
package com.telvirel.areka.util.model;

import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.DbTypes;

import java.text.NumberFormat;

/**
 * Telvirel instance 관련 정보를 보유한다.
 */
public class DbAi4Base extends DataSource4Db {

	private String mAid = ""; // 지정하지 않으면 ""

	private String mPath4Ai = ""; // 지정하지 않으면 ""

	public DbAi4Base(String name, String[] props) {// 장애진단, 성능측정 기간은 지정하지 않은 경우
		super(3, name, props);
		setProp4DbType(DbTypes.Telvirel.name());
	}

	public DbAi4Base(int objId, String name, String[] props) {// 장애진단, 성능측정 기간은 지정하지 않은 경우
		super(3, objId,name, props);
		setProp4DbType(DbTypes.Telvirel.name());
	}

	/**
	 * agentId goes into mRelObjId; -1 stands for no agent, as hasAgent checks.
	 */
	public DbAi4Base(int objId, String name, String[] props, int agentId) {
		super(3, objId, name, props);
		setProp4DbType(DbTypes.Telvirel.name());
		mRelObjId = agentId;
	}

	public void setProp4NLS(String nls) {
		mProps[DbProperties.NLS.ordinal()] = nls;
	}

	public boolean hasAgent() {
		return mRelObjId != -1;
	}

	/**
	 * False without an agent; otherwise the agent answers by testing its own MR id against -1.
	 */
	public boolean hasMr() {
		if (hasAgent()) {
			return getAgent().hasMr();
		} else {
			return false;
		}
	}

	/**
	 * Looks up node type 4 by the stored id; getMr and hasMr call it only after hasAgent.
	 */
	public DbAgent4Base getAgent() {
		return (DbAgent4Base) ModelManager.getNode(4,
				this.mRelObjId);
	}

	/**
	 * 할당되어 있는 MR을 반환한다.(해당 entity에 할당시킨 Agent에 할당되어 있는 Mr을 반환한다)
	 */
	public DbMr4Base getMr() {
		if (hasAgent()) {
			DbAgent4Base agent = this.getAgent();
			return agent.getMr();
		}
		return null;
	}

	public void setAgentId(int agentId) {
		mRelObjId = agentId;
	}
	
	/**
	 * The id is cleared locally before it is persisted and stays -1 whatever the update returns;
	 * no listeners are notified here.
	 */
	public String removeAgentId(){
		String rv = "";
		setAgentId(-1);
		rv = mDbManager.updateAiAgentId(this);
		if (rv.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(rv);
		}
		
		return rv;
	}

	public int getAgentId() {
		return mRelObjId;
	}

	public String getAid() {
		return mAid;
	}

	public void setAid(String aid) {
		this.mAid = aid;
	}

	public String getPath4Ai() {
		return mPath4Ai;
	}

	public void setPath4Ai(String path4Ai) {
		this.mPath4Ai = path4Ai;
	}

	/**
	 * The clone has id -1 and carries the aid, path and agent id, for use with updateByClone.
	 */
	public DbAi4Base getClone4Edit() {
		DbAi4Base rv = new DbAi4Base(-1, this.mName, this.mProps);
		rv.setAid(this.mAid);
		rv.setPath4Ai(this.mPath4Ai);
		rv.setAgentId(this.mRelObjId);
		
		return rv;
	}

	public String[] getProps2Display() {
		int pswIndex = DbProperties.PASSWORD.ordinal();
		int typeIndex = DbProperties.DBTYPE.ordinal();
		int propsSize = mProps.length;
		// One slot fewer than the properties: with 10 properties the result has 9, and each entry
		// after the DBTYPE index moves one place left.
		String[] rv = new String[propsSize - 1]; // DB TYPE 는 화면상에 표기할
		// 필요가 없다.

		int cursor = 0;
		for (int i = 0; i < propsSize; i++) {
			if (i == typeIndex) {
				continue;
			}
			if (i == pswIndex) { // 무조건 masking 한다.
				rv[cursor++] = "*******";
			} else {
				rv[cursor++] = mProps[i];
			}
		}

		return rv;
	}

	public String[] getProps2DisplayUpdateFromAmond(byte[] pDriver) {
		int propsSize = mProps.length;
		int pswIndex = DbProperties.PASSWORD.ordinal();
		int dbTypeIndex = DbProperties.DBTYPE.ordinal();
		int driverIndex = DbProperties.DRIVERLOCATION.ordinal();
		int nlsIndex = DbProperties.NLS.ordinal();

		// Exactly filled: aid and path take two slots and DBTYPE and NLS are skipped, so 10
		// properties give 2 + 8 = 10 entries.
		String[] rv = new String[propsSize];

		int cursor = 0;
		rv[cursor++] = mAid;
		rv[cursor++] = mPath4Ai;

		for (int i = 0; i < propsSize; i++) {
			if (i == dbTypeIndex || i == nlsIndex) {
				continue; // 표기하지 않는다.
			}
			if (i == driverIndex) { // JDBC driver 는 파일이름이 아니라 파일의 크기를 보여준다.
				if (pDriver != null) {
					// Formatted with the default locale, so a 1234567-byte driver shows as e.g.
					// "1,234,567 bytes".
					rv[cursor++] = new StringBuilder(NumberFormat
							.getNumberInstance().format(pDriver.length))
							.append(" bytes").toString();
				} else {	// 디스크에서 읽은 driver 의 크기
					rv[cursor++] = new StringBuilder(NumberFormat
							.getNumberInstance().format(readDriverFromDisk().length))
							.append(" bytes").toString();					
				}
			} else if (i == pswIndex) { // 무조건 masking 한다.
				rv[cursor++] = "*******";
			} else {
				rv[cursor++] = mProps[i];
			}
		}

		return rv;
	}

	/**
	 * ai 정보 수정
	 * 
	 * @return rv, 공백이면 성공
	 */
	public String updateByClone(DbAi4Base objInfo) {
		String rv = "";
		// The change is persisted first; the local name and props are replaced only if that
		// succeeds.
		rv = mDbManager.updateAi(this, objInfo);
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

	/**
	 * agent 로부터 받은 ai 정보로 수정
	 * 
	 * @return rv, 공백이면 성공
	 */
	public String updateAiPropsFromAgent(DbAi4Base objInfo) {
		String rv = "";
		// The fields are overwritten before the update is persisted, so they keep the agent's
		// values even when it fails; listeners are notified only on success.
		this.mName = objInfo.getName();
		this.mAid = objInfo.getAid();
		this.mPath4Ai = objInfo.getPath4Ai();
		this.mProps = objInfo.getProps();
		rv = mDbManager.updateAiProps(this);
		if (rv.length() < 1) {
			this.fireUpdateProps();
		}

		if (rv.length() > 0 && mLogger.isDebugEnabled()) {
			mLogger.debug(rv);
		}

		return rv;
	}
}
