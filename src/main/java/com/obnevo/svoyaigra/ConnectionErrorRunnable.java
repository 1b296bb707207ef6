/*
 * When run, shows the error caption and no-connection text via Game.instance.showMessage, with
 * codes 101 and 0.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class ConnectionErrorRunnable
    implements Runnable
{

    ConnectionErrorRunnable(GameScreen gamescreen)
    {
        screen = gamescreen;
    }

    public void run()
    {
        Game.instance.showMessage(101, Game.context.getString(R.string.error_cap), Game.context.getString(R.string.no_connection), 0);
    }

    final GameScreen screen;
}
