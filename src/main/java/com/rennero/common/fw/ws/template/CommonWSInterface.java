/*
 * Empty marker interface that declares no methods for common web services.
 */
package com.rennero.common.fw.ws.template;

public interface CommonWSInterface {

}
