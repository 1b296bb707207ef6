/*
 * Runs loadOnlinePlayers before rebuildLayout and show on the online panel, then calls owner.c
 * with connectLabel.
 */
package com.obnevo.svoyaigra;

class RefreshTask implements Runnable {
  final GameScene owner;

  RefreshTask(GameScene owner) {
    this.owner = owner;
  }

  public void run() {
    owner.onlinePanel.loadOnlinePlayers();
    owner.onlinePanel.rebuildLayout();

    owner.onlinePanel.show();
    owner.c(owner.connectLabel);
  }
}
