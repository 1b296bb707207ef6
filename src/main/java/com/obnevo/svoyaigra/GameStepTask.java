/*
 * UI-thread runnable posted by DelayedTask; it only calls Game.delayedUpdate().
 */
package com.obnevo.svoyaigra;

class GameStepTask
    implements Runnable
{

    @Override
    public void run()
    {
        Game.delayedUpdate();
    }

    GameStepTask(DelayedTask delayedtask)
    {
        owner = delayedtask;
    }

    final DelayedTask owner;
}
