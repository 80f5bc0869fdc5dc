package com.rennero.raymedi.common.util;

/**
 * Factory to create database specific queries.
 *
 */
public class DatabaseQueryGen {


    /**
     * Suppress default constructor for private access.
     */
    private DatabaseQueryGen() {
    }

    /**
     * createMerge method is used to create a merge sql.
     *
     * @param  table Table name
     * @return DatabaseQueryGenMergeInto object.
     */
    public static DatabaseQueryGenMergeInto createMerge(String table) {
        // Each call returns a new builder for the given table. Nothing is cached or shared.
        return new DatabaseQueryGenMergeInto(table);
    }
}
