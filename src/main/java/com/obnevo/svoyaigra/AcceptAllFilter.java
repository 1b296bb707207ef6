/*
 * Filename filter that accepts every entry, so a directory listing made through it returns all
 * names.
 */
package com.obnevo.svoyaigra;

import java.io.File;
import java.io.FilenameFilter;

class AcceptAllFilter
    implements FilenameFilter {
    AcceptAllFilter(GameDataStore gamedatastore) {
        store = gamedatastore;
    }

    @Override
    public boolean accept(File dir, String name) {
        return true;
    }

    final GameDataStore store;
}
