package com.rennero.raymedi.common.etcd;

/**
 * Database of a tenant, stored as the JSON value of the etcd key
 * <code>&lt;product&gt;/users/&lt;product&gt;_&lt;client id&gt;_db</code>:
 * <code>{"server":"host","port":"5432","user":"name","password":"secret"}</code> (TenantUtil).
 */
public class EtcdDBInfo {

  /**
   * Filled from the JSON only; there are no setters, and the port stays the string that is stored.
   */
  private String server;

  private String port;

  private String user;

  private String password;

  public String getServer() {
    return server;
  }

  public String getPort() {
    return port;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }
}
