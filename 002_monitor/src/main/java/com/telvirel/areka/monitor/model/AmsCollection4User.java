/*
 * A user-defined monitor collection that carries a sequence id beside its name and notifies
 * listeners when it is renamed.
 */
package com.telvirel.areka.monitor.model;

import org.apache.log4j.Logger;

public class AmsCollection4User extends NodeCollection implements IUserObject4Ams {

    private Logger logger = Logger.getLogger(NodeCollection.class);

    /** Sequence ID */
    protected int mSeqId;

    public AmsCollection4User(String inName) {
        super(inName);
    }

    public AmsCollection4User(NodeCollection inParent, String inName) {
        super(inParent, inName);
    }

    public AmsCollection4User(NodeCollection inParent, String inName, int inSeqId) {
        super(inParent, inName);
        mSeqId = inSeqId;
    }

    public int getSeqId() {
        return mSeqId;
    }

    public void setSeqId(int seqId) {
        this.mSeqId = seqId;
    }

    /**
     * The name is set before the event fires, so listeners already see the new name when they
     * react.
     */
    public void changeName(String inNewName) {
        mName = inNewName;
        this.fireAmsChanged(this);
    }

}
