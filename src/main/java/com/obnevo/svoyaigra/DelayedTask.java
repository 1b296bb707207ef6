/*
 * Runnable meant for a background thread: it sleeps for delay seconds, then posts a GameStepTask
 * to the UI thread, which calls Game.delayedUpdate().
 */
package com.obnevo.svoyaigra;

class DelayedTask implements Runnable
{
    final int delay;
    final Game owner;

    DelayedTask(Game game, int i)
    {
        owner = game;
        delay = i;
    }

    @Override
    public void run()
    {
        try
        {
            // Seconds to milliseconds, e.g. 2 becomes 2000.
            Thread.sleep(1000 * delay);
            Game.instance.runOnUiThread(new GameStepTask(this));
        }
        catch (InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
    }
}
