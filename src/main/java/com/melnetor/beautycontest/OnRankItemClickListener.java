/*
 * The callback RankListAdapter hands taps to; LeaderboardActivity opens the details screen from
 * it.
 */
package com.melnetor.beautycontest;

/** A tap on a leaderboard item: type 0 is the leaderboard, position the item's. */
public interface OnRankItemClickListener {
    void onItemClick(int type, int position);
}
