/*
 * Receives one string result; OnScreenKeyboard passes null when input is cancelled.
 */
package com.obnevo.svoyaigra;

public interface StringCallback{
    public abstract void onValue(String s);
}
