/*
 * Passes entered text to PlayerListScreen.tryAddPlayer; when it returns false, target.onAction is
 * called again with the stored code and a null button.
 */
package com.obnevo.svoyaigra;

class InputCallbackImpl implements StringCallback {
  final com.obnevo.svoyaigra.PlayerListScreen target;
  final int code;

  InputCallbackImpl(com.obnevo.svoyaigra.PlayerListScreen target, int code) {
    this.target = target;
    this.code = code;
  }

  public void onValue(String value) {
    if (!PlayerListScreen.tryAddPlayer(target, value)) {
      target.onAction(code, null);
    }
  }
}
