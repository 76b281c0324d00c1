package com.talvovia.util;

import java.util.HashMap;

/**
 * Counts votes for {@code int} values; the winner is the value with the
 * most votes (the first to reach that count on a tie), or the default
 * when no vote was cast.
 */
public class IntPoll
{
    private final HashMap<Integer, Integer> votes = new HashMap<Integer, Integer>();

    private final int defaultValue;

    private int winner;

    private int winnerVotes = 0;

    private int entries = 0;

    public IntPoll(final int defaultValue)
    {
        this.defaultValue = defaultValue;
        this.winner = defaultValue;
    }

    public void addVote(final int value)
    {
        final Integer old = votes.get(value);
        final int count = old == null ? 1 : old.intValue() + 1;
        votes.put(value , count);
        ++entries;
        if(count > winnerVotes) {
            winnerVotes = count;
            winner = value;
        }
    }

    public int getWinner()
    {
        return entries == 0 ? defaultValue : winner;
    }

    /**
     * @return the number of votes cast.
     */
    public int getEntries()
    {
        return entries;
    }
}
