/*
 * Callback keyed by an int action code; the button argument may be null.
 */
package com.obnevo.svoyaigra;

public interface OnActionListener {
  public void onAction(int code, MenuButton button);
}
