/*
 * Orders players by descending score. compare(a, b) returns b.score - a.score, so with scores 500
 * and 300 the 500 player sorts first.
 */
package com.obnevo.svoyaigra;

import java.util.Comparator;

class ScoreComparator implements Comparator
    {
        public int compareScores(Player p1, Player p2)
        {
            return p2.score-p1.score;
        }

        public int compare(Object object, Object object1)
        {
            return compareScores((Player)object, (Player)object1);
        }

        final PlayerListScreen owner;

        ScoreComparator(PlayerListScreen playerlistscreen)
        {
            owner = playerlistscreen;
        }
    }
