/*
 * Calls Game.instance.showMessage(101, ...) with the info caption and precache strings from
 * resources; the stored task is not read.
 */
package com.obnevo.svoyaigra;

class ShowPrecacheInfoTask implements Runnable {
  final PrecacheTask task;

  ShowPrecacheInfoTask(PrecacheTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    Game.instance.showMessage(101, Game.context.getString(
        com.obnevo.svoyaigraeng.R.string.info_cap), Game.context.getString(
        com.obnevo.svoyaigraeng.R.string.info_precache), 0);
  }
}
