// Stand-in for Play Games' LeaderboardsClient (see Games): the scores submitted in this process,
// per leaderboard id, each player's best one, ranked highest first (of equal scores the earlier
// first). The player is the signed-in Google account, named by its display name or else by its
// e-mail's local part. Every time span and collection is answered from all the scores kept;
// pages go on towards the lower ranks.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LeaderboardsClient {
    /** The best score per leaderboard id, then per player id (the account's e-mail). */
    private static final Map<String, Map<String, LeaderboardScore>> BOARDS = new HashMap<>();
    /** The leaderboard id of each page handed out, for loadMoreScores. */
    private static final Map<LeaderboardScoreBuffer, String> PAGES = new WeakHashMap<>();

    private final String playerId;
    private final String playerName;

    LeaderboardsClient(GoogleSignInAccount account) {
        playerId = String.valueOf(account.getEmail());
        // The name comes from the Google account here, while the real service shows the player's
        // Play Games profile name.
        playerName = account.getDisplayName() != null ? account.getDisplayName() : playerId.split("@")[0];
    }

    /** Keeps the score when it is the player's best on the board. */
    public void submitScore(String leaderboardId, long score) {
        synchronized (BOARDS) {
            Map<String, LeaderboardScore> board = BOARDS.get(leaderboardId);
            if (board == null) BOARDS.put(leaderboardId, board = new HashMap<>());
            LeaderboardScore best = board.get(playerId);
            // A higher score always counts as better here, while the real service ranks each
            // leaderboard either way, as that board is set up.
            if (best == null || score > best.getRawScore()) {
                board.put(playerId, new LeaderboardScore(playerName, score, System.currentTimeMillis(), 0));
            }
        }
    }

    /** The player's own score with its rank; no data when the player has none on the board. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
            int leaderboardCollection) {
        List<String> players = new ArrayList<>();
        List<LeaderboardScore> scores = ranked(leaderboardId, players);
        int at = players.indexOf(playerId);
        return Tasks.forResult(new AnnotatedData<>(at < 0 ? null : scores.get(at), false));
    }

    /** The first page: the top maxResults scores. */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection,
            int maxResults, boolean forceReload) {
        return page(leaderboardId, maxResults);
    }

    /** The next page: a buffer with the scores of the given one and up to maxResults more. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults,
            int pageDirection) {
        String leaderboardId;
        synchronized (PAGES) {
            leaderboardId = PAGES.get(buffer);
        }
        return page(leaderboardId, buffer.getCount() + maxResults);
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int count) {
        List<LeaderboardScore> scores = ranked(leaderboardId, null);
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores.subList(0, Math.min(count, scores.size())));
        synchronized (PAGES) {
            PAGES.put(buffer, leaderboardId);
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(buffer), false));
    }

    /** The board's scores in rank order, each with its rank; their player ids go to players. */
    private static List<LeaderboardScore> ranked(String leaderboardId, List<String> players) {
        List<Map.Entry<String, LeaderboardScore>> entries = new ArrayList<>();
        synchronized (BOARDS) {
            Map<String, LeaderboardScore> board = BOARDS.get(leaderboardId);
            if (board != null) entries.addAll(new HashMap<>(board).entrySet());
        }
        entries.sort((a, b) -> a.getValue().getRawScore() != b.getValue().getRawScore()
                ? Long.compare(b.getValue().getRawScore(), a.getValue().getRawScore())
                : Long.compare(a.getValue().getTimestampMillis(), b.getValue().getTimestampMillis()));
        List<LeaderboardScore> scores = new ArrayList<>();
        for (Map.Entry<String, LeaderboardScore> entry : entries) {
            LeaderboardScore score = entry.getValue();
            if (players != null) players.add(entry.getKey());
            scores.add(new LeaderboardScore(score.getScoreHolderDisplayName(), score.getRawScore(),
                    score.getTimestampMillis(), scores.size() + 1));
        }
        return scores;
    }

    /** A page of a board's scores. */
    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }
}
