package com.obnevo.svoyaigra;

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
        // Shows the warning dialog with the error-close message.
        Game.instance.showMessage(101, Game.res.getString(com.obnevo.svoyaigraeng.R.string.warning), Game.res.getString(com.obnevo.svoyaigraeng.R.string.error_close), 5);
    }

    final Game game;
}
