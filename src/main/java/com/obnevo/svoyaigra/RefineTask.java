package com.obnevo.svoyaigra;

/**
 * Reopens the input dialog with the refine prompt, prefilled with the given text.
 */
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
        owner.screen.promptAnswer(Game.res.getString(com.obnevo.svoyaigraeng.R.string.refine), text, false);
    }
}
