/*
 * Filename filter that accepts only non-null names ending in ".pky", case-sensitively; the
 * directory is ignored.
 */
package com.obnevo.svoyaigra;

import java.io.File;
import java.io.FilenameFilter;

final class PkyFileFilter
    implements FilenameFilter
{

    PkyFileFilter()
    {
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return name != null && name.endsWith(".pky");
    }
}
