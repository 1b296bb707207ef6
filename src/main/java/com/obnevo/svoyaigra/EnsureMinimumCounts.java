/*
 * Tops up the question cache: when fewer than ten unused subjects or final questions remain, it
 * asks the store to refill that pool, passing a count of 10 and the shared question source.
 */
package com.obnevo.svoyaigra;

class EnsureMinimumCounts
    implements Runnable {
    EnsureMinimumCounts(GameDataStore gamedatastore) {
        store = gamedatastore;
    }

    @Override
    public void run() {
        if (Game.cache.countUnusedSubjects() < 10)
            store.fillSubjectStore(10, Game.questionSource, null);
        if (Game.cache.countUnusedFinal() < 10)
            store.fillFinalStore(10, Game.questionSource, null);
    }

    final GameDataStore store;
}
