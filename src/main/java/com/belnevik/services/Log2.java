package com.belnevik.services;

import com.belnevik.achievements.AchievementTracker;

/**
 * The achievements interface a variant supplies through createAchievements.
 */
public interface Log2 extends AchievementTracker
{
}
