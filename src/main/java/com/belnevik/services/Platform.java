/*
 * A single call that sends a long score to the leaderboard with that index.
 */
package com.belnevik.services;

/**
 * The stats interface a variant supplies through createStats.
 */
public interface Platform
{
	public void submitScore(int leaderboard, long score);
}
