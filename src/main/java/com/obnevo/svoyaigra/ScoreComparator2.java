package com.obnevo.svoyaigra;

import java.util.Comparator;

class ScoreComparator2
        implements Comparator
{

    public int compare(Object obj, Object obj1)
    {
        return compareScores((QuestionCell)obj, (QuestionCell)obj1);
    }

    /**
     * Sorts by order, highest first.
     */
    public int compareScores(QuestionCell catFirst, QuestionCell catNext)
    {
        return catNext.order - catFirst.order;
    }

    final GameScreen round;

    ScoreComparator2(GameScreen s){
        super();
        round = s;
    }
}
