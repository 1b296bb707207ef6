/*
 * Replaces the given progress dialog's message with the localized please-wait text for final
 * questions.
 */
package com.obnevo.svoyaigra;

import android.app.ProgressDialog;

import com.obnevo.svoyaigraeng.R;

class SetMessageTask
    implements Runnable {
    SetMessageTask(GameDataStore gamedatastore, ProgressDialog progressdialog) {
        store = gamedatastore;
        dialog = progressdialog;
    }

    @Override
    public void run() {
        dialog.setMessage(Game.context.getString(R.string.please_wait_finals));
    }

    final GameDataStore store;
    final ProgressDialog dialog;
}
