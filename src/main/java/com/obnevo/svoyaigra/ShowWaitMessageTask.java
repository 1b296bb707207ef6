/*
 * Sets the progress dialog's message to the please_wait_subj string; as a view change it must run
 * on the UI thread, and owner is not used here.
 */
package com.obnevo.svoyaigra;

import android.app.ProgressDialog;

class ShowWaitMessageTask implements Runnable {
  final GameDataStore owner;
  final ProgressDialog dialog;

  ShowWaitMessageTask(GameDataStore owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void run() {
    dialog.setMessage(Game.context.getString(com.obnevo.svoyaigraeng.R.string.please_wait_subj));
  }
}
