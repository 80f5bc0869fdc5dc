/*
 * Holds the top-level JSON reply of an etcd v2 key request as Gson fills it: the action name and
 * the node that carries the stored value.
 */
package com.rennero.raymedi.common.etcd;

public class EtcdResult {
  
  private String action;

  /**
   * Public so EtcdClient can read node.value directly rather than through the getter.
   */
  public EtcdNode node;

  public String getAction() {
    return action;
  }

  public EtcdNode getNode() {
    return node;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setNode(EtcdNode node) {
    this.node = node;
  }

  @Override
  public String toString() {
    return "EtcdResult(action=" + this.getAction() + ", node=" + this.getNode() + ")";
  }
}
