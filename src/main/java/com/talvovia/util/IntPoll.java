package com.talvovia.util;

/**
 * Counts votes for {@code int} values; the winner is the value with the
 * most votes, or the default when no vote was cast.
 */
public class IntPoll extends Poll<Integer>
{
    public IntPoll(final int defaultValue)
    {
        super(defaultValue);
    }

    public void addVote(final int value)
    {
        vote(value);
    }

    public int getWinner()
    {
        return winner();
    }
}
