/*
 * Forwards entered text to GameScreen.onValue. The exception is a non-null string for which
 * checkAnswer returns 2 while retries are allowed; then a RefineTask is posted on the UI thread
 * instead.
 */
package com.obnevo.svoyaigra;

class NameEntryCallback
    implements StringCallback
{

    NameEntryCallback(GameScreen gamescreen, boolean flag)
    {
        screen = gamescreen;
        allowRetry = flag;
    }

    public void onValue(String s)
    {
        if (s == null || screen.checkAnswer(s) != 2 || !allowRetry)
        {
            screen.onValue(s);
            return;
        } else
        {
            Game.instance.runOnUiThread(new RefineTask(this, s));
            return;
        }
    }

    final GameScreen screen;
    final boolean allowRetry;
}
