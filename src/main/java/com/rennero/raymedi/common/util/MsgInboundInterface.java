package com.rennero.raymedi.common.util;

import java.util.HashMap;

/**
 * Fields declared in an interface are implicitly static and final, so both of these are always
 * null.
 */
public interface MsgInboundInterface {

    /**
     * This is the absolute file name (including path) information that needs to be processed.
     */
    public String fileName = null;

    /**
     * This will be populated while setting the fileName so that additional
     * informations can be passed around for further processing.
     */
    public HashMap<String, String> fileInfo = null;
}
