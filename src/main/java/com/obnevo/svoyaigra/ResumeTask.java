/*
 * Runnable that calls owner.startGame() when it is executed.
 */
package com.obnevo.svoyaigra;

class ResumeTask implements Runnable {
  final GameScene owner;

  ResumeTask(GameScene owner) {
    this.owner = owner;
  }

  public void run() {
    owner.startGame();
  }
}
