// Stand-in for Play Games' LeaderboardScoreBuffer (see games.LeaderboardsClient): the scores of
// a board loaded so far, in rank order.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Has no get(int) or release(), unlike Play Games' buffer.
 */
public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return Collections.unmodifiableList(scores).iterator();
    }
}
