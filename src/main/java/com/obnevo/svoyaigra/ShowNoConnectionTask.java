/*
 * Calls Game.instance.showMessage(101, ...) with the error caption and no-connection strings from
 * resources; owner is not read here.
 */
package com.obnevo.svoyaigra;

class ShowNoConnectionTask implements Runnable {
  final PlayerListScreen owner;

  ShowNoConnectionTask(PlayerListScreen owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Game.instance.showMessage(101, Game.context.getString(
        com.obnevo.svoyaigraeng.R.string.error_cap), Game.context.getString(
        com.obnevo.svoyaigraeng.R.string.no_connection), 0);
  }
}
