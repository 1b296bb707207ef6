/*
 * Shows message 101 with fixed Russian text, not string resources.
 */
package com.obnevo.svoyaigra;

final class ShowWinMessageTask implements Runnable {
  public void run() {
    Game.instance.showMessage(101, "Поздравляем", "Вы выиграли приз как самый эрудированный игрок. Браво!!!.", 0);
  }
}
