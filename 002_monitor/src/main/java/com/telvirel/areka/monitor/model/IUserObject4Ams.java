/*
 * Lets an object carry an integer sequence id through a setter and getter.
 */
package com.telvirel.areka.monitor.model;

public interface IUserObject4Ams {

  void setSeqId(int aSeqId);

  int getSeqId();
}
