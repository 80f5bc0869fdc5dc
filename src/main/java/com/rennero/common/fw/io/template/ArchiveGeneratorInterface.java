/*
 * Declares one outbound-generation call that takes two string maps and returns a String.
 */
package com.rennero.common.fw.io.template;

import java.util.HashMap;

public interface ArchiveGeneratorInterface {
    public String OBGeneration(HashMap<String, String> paramsMap, HashMap<String, String> outboundParams) throws Exception;
}
