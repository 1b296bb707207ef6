/*
 * Sets the shared flag that no SD card is available, then shows an error message built from the
 * localized caption and no-SD text.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class NoSdCardError
    implements Runnable {
    NoSdCardError(GameDataStore gamedatastore) {
        store = gamedatastore;
    }

    @Override
    public void run() {
        Game.noSdCard = true;
        Game.instance.showMessage(101, Game.context.getString(R.string.error_cap),
                Game.context.getString(R.string.no_sd), 5);
    }

    final GameDataStore store;
}
