/*
 * Client states with fixed numeric codes; each constant's constructor stores itself in
 * GlUtil.statesByCode at its code index.
 */
package com.obnevo.svoyaigra;

public enum ClientState {
  Login(0), 
  DownloadReady(1), 
  ChooseQuestion(2), 
  WaitChooseQuestion(3), 
  Disconnected(4), 
  QuestionSelected(5), 
  AnswerDone(
    6), ReadyNext(7);

    ClientState(int code) {
      this.code = code;
      GlUtil.statesByCode[code] = this;
    }

  public int code = 0;
}
