/*
 * Applies default values by parsing the XML file at the given path with CommAHDXmlConvertor,
 * passing false as its second argument.
 */
package com.rennero.raymedi.common.util;

import com.rennero.common.fw.io.util.CommAHDXmlConvertor;

import java.sql.Connection;

public class CommonDefaultInboundUpdater implements DefaultValueUpdateInterface {
  public String masterId = "0";

  @Override
  public void updateDefaultValue(Connection conn, String absloutetPath) throws Exception {
    CommAHDXmlConvertor ahdConvertor = new CommAHDXmlConvertor();
    ahdConvertor.parseXmlFile(absloutetPath, false);
  }
}
