/*
 * Holds the settings of one patch as public fields, with no behaviour beyond a debug string. Every
 * field starts null and is filled by whatever code builds the definition.
 */
package com.rennero.common.patch.model;

import com.rennero.common.patch.util.DefaultValueUpdateManager;

public class PatchDefinition {

    public String name = null;
    
    public String propfile = null;
    
    public String configfile = null;
    
    public String dbdsname = null;
    
    public String defaultconfigfile = null;
    
    public String ismandatory = null;
    
    public DefaultValueUpdateManager defaultvalue_updatemgr;
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PatchDefinition: ").append("{");
        builder.append("name=").append(name);
        builder.append(", propfile=").append(propfile);
        builder.append(", configfile=").append(configfile);
        builder.append(", dbdsname=").append(dbdsname);
        builder.append(", defaultconfigfile = ").append(defaultconfigfile);
        builder.append(", ismandatory=").append(ismandatory);
        // StringBuilder.append(Object) writes the text null when no update manager has been set,
        // so a half-filled definition still prints without an exception.
        builder.append(", defaultvalue_updatemgr=").append(defaultvalue_updatemgr);
        return builder.toString();
    }
    
}
