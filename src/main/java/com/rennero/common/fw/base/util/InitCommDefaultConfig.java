/*
 * Hook that runs the transaction-directory setup only after the operation. The pre step does
 * nothing, and any other operation name throws.
 */
package com.rennero.common.fw.base.util;

import com.rennero.raymedi.common.util.DefaultValueConfigInterface;

public class InitCommDefaultConfig implements DefaultValueConfigInterface {

    @Override
    public void updateDefaultValueConfig(String operation) throws Exception {
        if ("pre_operation".equals(operation)) {
            // nothing to do before the operation
        } else if ("post_operation".equals(operation)) {
            CommDefaultValuePost myJobObj = new CommDefaultValuePost();
            myJobObj.setTransactionDir();
        } else {
            // Null and unknown values end here, so callers must pass exactly pre_operation or
            // post_operation.
            throw new Exception("Unsupported argument value - " + operation);
        }
    }
}
