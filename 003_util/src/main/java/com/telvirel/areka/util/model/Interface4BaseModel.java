/*
 * Declares node type codes and connection state codes, along with the callbacks a model gets from
 * a Node4Base it is registered with through register2BaseModel. Node4Base calls addChild when an
 * entry is added, removeChild before an entry is removed, and updateProps from fireUpdateProps.
 */
package com.telvirel.areka.util.model;

public interface Interface4BaseModel
{
    public static final int TYPE_UNKNOWN    = 0;
    public static final int TYPE_ROOT       = 1;
    public static final int TYPE_PLATFORM   = 2;
    public static final int TYPE_AI         = 3;
    public static final int TYPE_AGENT      = 4;
    public static final int TYPE_MR         = 5;
    
    /**
     * Disconnected states are 100, 102 and 103, and connected states are 110 and 111, so the two
     * groups lie in separate ranges above 100.
     */
    public static final int STATE_DISCONNECTED                            = 100;
    public static final int STATE_DISCONNECTED_WITH_UNSUPPORTEDVERSION    = STATE_DISCONNECTED +2;
    public static final int STATE_DISCONNECTED_WITH_INTERNALPROBLEM       = STATE_DISCONNECTED +3;
    public static final int STATE_CONNECTED                               = STATE_DISCONNECTED +10;
    public static final int STATE_CONNECTED_WITH_INTERNALPROLEM           = STATE_CONNECTED +1;

    public static final int STATE_STOP                      = 1;

    public void addChild(Node4Base aNode);
    public void removeChild(Node4Base aNode);
    public void updateProps(Node4Base aNode);

    public void setBaseModel(Node4Base aNode);
    public Node4Base getBaseModel();
}
