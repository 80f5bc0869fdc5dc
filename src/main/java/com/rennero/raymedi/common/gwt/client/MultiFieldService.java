/*
 * GWT remote service contract that takes a map of request data and returns a map.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.Map;

public interface MultiFieldService extends RemoteService{
    public Map getInfo(Map data);
}
