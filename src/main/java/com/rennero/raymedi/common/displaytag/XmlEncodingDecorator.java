package com.rennero.raymedi.common.displaytag;

import com.rennero.raymedi.common.util.XmlUtil;

/**
 * Returns String object after changing xml related special characters into entity references.
 * Usage
 *     <displaytag:column customDecorator ="com.rennero.raymedi.common.displaytag.XmlEncodingDecorator"/>
 * Column property (Bean) must contain valid object.toString() or it must be a String object
 * Unless it will throw java.lang.NullPointerException
 */
public class XmlEncodingDecorator implements SimpleColumnDecorator {

    public String getPattern(){
        return "";
    }
    
    public void setPattern(String pattern){

    }
    
    /**
     * A null value throws NullPointerException here because nothing catches it.
     */
    public final String decorate(Object object) {
        String strValue = object.toString();
        // Special XML characters become entity references; the pattern is ignored.
        return XmlUtil.escapeXml(strValue);
    }
}
