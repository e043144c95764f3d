// Stand-in for Play Games' LeaderboardScore (see games.LeaderboardsClient): a player's score on a
// board and its rank there, shown as plain numbers.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final String holderName;
    private final long rawScore;
    private final long timestampMillis;
    private final long rank;

    public LeaderboardScore(String holderName, long rawScore, long timestampMillis, long rank) {
        this.holderName = holderName;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
        this.rank = rank;
    }

    public String getScoreHolderDisplayName() {
        return holderName;
    }

    public long getRawScore() {
        return rawScore;
    }

    /**
     * Gives the plain number, unlike Play Games, which formats the score by the board's settings.
     */
    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }
}
