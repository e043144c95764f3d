// Stand-in for Play Games' LeaderboardVariant (see games.LeaderboardsClient): the time span the
// app's boards rank.
package com.google.android.gms.games.leaderboard;

/**
 * The daily and weekly spans are absent.
 */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
}
