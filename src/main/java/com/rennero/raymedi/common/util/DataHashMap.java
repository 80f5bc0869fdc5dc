/*
 * Makes a HashMap equal to another one when the values under the keys given to setKeys match,
 * ignoring every other entry. hashCode uses the same keys, so it stays consistent with equals.
 * Until setKeys is called, hashCode falls back to plain HashMap hashing.
 */
package com.rennero.raymedi.common.util;

import java.util.Arrays;
import java.util.HashMap;

class DataHashMap extends HashMap {

    private String[] keys = null;

    public final void setKeys(final String[] keys) {
        // Copies the array, so later changes to the caller's array do not change which keys are
        // compared.
        this.keys = Arrays.copyOf(keys, keys.length);
    }

    @Override
    public boolean equals(final Object obj) {

        if (!(obj instanceof DataHashMap)) {
            return false;
        }

        final DataHashMap hmap = (DataHashMap) obj;
        int matchingBlocks = 0;
        // When both values are non-null, they compare as doubles if CommonUtil treats both as
        // numeric, so "5" and "5.0" match. Otherwise they compare with equals. A null matches only
        // a value that isFilled rejects.
        for (int j = 0; j < keys.length; j++) {
            final boolean bothNumeric = CommonUtil.isNumeric(get(keys[j])) && CommonUtil.isNumeric(hmap.get(keys[j]));
            boolean isMatch = false;
            if (get(keys[j]) != null && hmap.get(keys[j]) != null) {
                if (bothNumeric) {
                    isMatch = CommonUtil.toDouble(get(keys[j]).toString()) == CommonUtil.toDouble(hmap.get(keys[j]).toString());
                } else {
                    isMatch = get(keys[j]).equals(hmap.get(keys[j]));
                }
            } else if (!(isFilled(get(keys[j])) || isFilled(hmap.get(keys[j])))) {
                isMatch = true;
            }
            if (isMatch) {
                matchingBlocks++;
            } else {
                return false;
            }
        }
        return matchingBlocks == keys.length;
    }

    @Override
    public int hashCode() {
        if (keys == null) {
            return super.hashCode();
        }
        int hash = 0;
        for (final String key : keys) {
            final Object value = get(key);
            int h = 0;
            if (isFilled(value)) {
                // Adding 0.0 turns -0.0 into 0.0, so values that equals finds equal with == also
                // get the same hash.
                h = CommonUtil.isNumeric(value) ? Double.valueOf(CommonUtil.toDouble(value.toString()) + 0.0d).hashCode() : value.hashCode();
            }
            hash = 31 * hash + h;
        }
        return hash;
    }

    private static boolean isFilled(final Object value) {
        return value instanceof String ? CommonUtil.isValidString((String) value) : value != null;
    }
}
