/*
 * Each query takes an achievement index, except getState, which answers for all of them at once as
 * a single long.
 */
package com.belnevik.achievements;

/**
 * What JNI asks of the achievements a variant keeps: whether one is achieved, its progress, and
 * the whole state as one value for the native side.
 */
public interface AchievementTracker
{
	public boolean isAchieved(int index);
	/**
	 * Returns true when the achievement was newly marked, so it is to be submitted.
	 */
	public boolean markAchieved(int index);
	public int getProgress(int index);
	public long getState();
}
