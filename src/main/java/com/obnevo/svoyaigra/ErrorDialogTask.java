/*
 * Runnable that shows Game message 101 using the localized warning and error_close strings,
 * passing 5 last.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class ErrorDialogTask
    implements Runnable
{

    ErrorDialogTask(Game game)
    {
        this.game = game;
    }

    @Override
    public void run()
    {
        Game.instance.showMessage(101, Game.res.getString(R.string.warning), Game.res.getString(R.string.error_close), 5);
    }

    final Game game;
}
