/*
 * Runnable that shows Game message 101 with a fixed English error title and text, passing 2 last.
 */
package com.obnevo.svoyaigra;

class ErrorMessageTask
    implements Runnable
{

    ErrorMessageTask(GameScene gamescene)
    {
        owner = gamescene;
    }

    @Override
    public void run()
    {
        Game.instance.showMessage(101, "Error", "This should not happen, if do write to developer please.", 2);
    }

    final GameScene owner;
}
