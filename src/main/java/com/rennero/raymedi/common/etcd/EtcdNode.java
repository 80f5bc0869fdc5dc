package com.rennero.raymedi.common.etcd;

/**
 * A node of an etcd v2 keys API answer (<code>{"action":"get","node":{"key":...,"value":...}}</code>).
 */
public class EtcdNode {

  /**
   * Public fields, mapped by name from the node JSON.
   */
  public String key;

  public String value;

  public long createdIndex;

  public long modifiedIndex;

  @Override
  public String toString() {
    return "EtcdNode(key=" + key + ", value=" + value + ")";
  }
}
