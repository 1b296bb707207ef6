/*
 * Filename filter that accepts only non-null names ending in ".key", case-sensitively; the
 * directory is ignored.
 */
package com.obnevo.svoyaigra;

import java.io.File;
import java.io.FilenameFilter;

final class KeyFileFilter
    implements FilenameFilter
{

    KeyFileFilter()
    {
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return name != null && name.endsWith(".key");
    }
}
