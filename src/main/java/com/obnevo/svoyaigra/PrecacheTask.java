/*
 * Calls fillSubjectStore and fillFinalStore with 10 and Game.questionSource, reporting through the
 * progress dialog, then dismisses it. It then passes a "cached : N" text to menu button 4's
 * image.b and posts ShowPrecacheInfoTask through runOnUiThread.
 */
package com.obnevo.svoyaigra;

import android.app.ProgressDialog;

import com.obnevo.svoyaigraeng.R;

class PrecacheTask implements Runnable {
  final GameScene owner;
  final ProgressDialog dialog;

  PrecacheTask(GameScene owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  public void run() {
    Game.cache.fillSubjectStore(10, Game.questionSource, dialog);
    Game.cache.fillFinalStore(10, Game.questionSource, dialog);
    dialog.dismiss(); /* dismiss progress dialog */

    owner.menu.getButton(4).image.b(
      Game.context.getString(R.string.cached) + " : " + Game.cache.countUnusedSubjects());

    Game.instance.runOnUiThread(new ShowPrecacheInfoTask(this));
  }
}
