// Stand-in for Play Games' PlayersClient (see Games): the app only holds one for the signed-in
// player; the player of the leaderboards is the signed-in Google account (see LeaderboardsClient).
package com.google.android.gms.games;

/**
 * Has no methods, unlike Play Games, which offers getCurrentPlayer.
 */
public class PlayersClient {
    PlayersClient() {
    }
}
