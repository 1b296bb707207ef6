/*
 * Sends an action code to owner.pickCell only while owner.activeIndex equals owner.localPlayer;
 * any other action is ignored.
 */
package com.obnevo.svoyaigra;

class ActionHandler implements OnActionListener {
  final GameScreen owner;

  ActionHandler(GameScreen owner) {
    this.owner = owner;
  }

  @Override
  public void onAction(int code, MenuButton button) {
    if (owner.activeIndex == owner.localPlayer) {
      owner.pickCell(code);
    }
  }
}
