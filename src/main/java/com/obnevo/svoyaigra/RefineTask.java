/*
 * Runnable that calls promptAnswer on the callback's screen with the localized refine string, the
 * stored text and false.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class RefineTask implements Runnable
{
    final NameEntryCallback owner;
    final String text;

    RefineTask(NameEntryCallback callback, String string)
    {
        owner = callback;
        text = string;
    }

    @Override
    public void run()
    {
        owner.screen.promptAnswer(Game.res.getString(R.string.refine), text, false);
    }
}
