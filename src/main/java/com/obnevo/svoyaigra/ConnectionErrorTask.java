/*
 * Runnable that shows the error_cap and no_connection message first, then calls the screen's
 * onDisconnect.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class ConnectionErrorTask
    implements Runnable
{

    public void run()
    {
        Game.instance.showMessage(101, Game.context.getString(R.string.error_cap), Game.context.getString(R.string.no_connection), 0);
        screen.onDisconnect();
    }

    final GameScreen screen;

    ConnectionErrorTask(GameScreen s){
        super();
        screen = s;
    }
}
