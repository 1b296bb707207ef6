package com.obnevo.svoyaigra;

/**
 * Asks the local player for the bet, without the range hint.
 */
class SendUpdateTask implements Runnable {
    final GameScreen owner;

    SendUpdateTask(GameScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.promptBet( owner.localPlayer, false);
    }
}
