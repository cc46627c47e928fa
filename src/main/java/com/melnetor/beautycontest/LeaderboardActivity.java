/*
 * Shows the contest leaderboard in a two-column grid. Every onResume fetches the rank list on a
 * plain thread, parses the JSON array into DetailWorkInfo objects and hands the list back to the
 * UI thread. A network or parse failure gives a null list, and a toast is shown instead, leaving
 * whatever adapter was set before. Each fresh list gets a new RankListAdapter whose item taps send
 * the whole list, the position and the type to DetailsActivity as extras.
 */
package com.melnetor.beautycontest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.presenter.vote.VotePresenter;
import com.melnetor.util.ToastHelper;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The beauty contest's entry screen: the server's leaderboard through RankListAdapter (a tap opens the work's
 * details) and a button to the vote screen. The list is loaded again each time the screen comes back.
 */
public class LeaderboardActivity extends BaseActivity {
    private RecyclerView rankList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        rankList = (RecyclerView) findViewById(R.id.rank_list);
        rankList.setLayoutManager(new GridLayoutManager(this, 2));
        findViewById(R.id.btn_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LeaderboardActivity.this, VoteActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String url = appEnvironment.getServerUrl() + "/contest/rank";
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DetailWorkInfo> works = new ArrayList<DetailWorkInfo>();
                try {
                    JSONArray array = new JSONArray(VotePresenter.request("GET", url, null));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // imgUrl, likes, defeat and createTime are required: one missing field
                        // throws JSONException and the whole list is dropped. instagramUrl is read
                        // with optString, so it becomes an empty string when absent.
                        works.add(new DetailWorkInfo(o.getString("imgUrl"), o.getInt("likes"), o.getInt("defeat"),
                                o.getString("createTime"), o.optString("instagramUrl")));
                    }
                } catch (IOException | JSONException e) {
                    // A null result, not an empty list, marks failure; an empty array from the
                    // server shows an empty grid.
                    works = null;
                }
                // A final copy is needed to hand the list to the inner Runnable.
                final ArrayList<DetailWorkInfo> result = works;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            ToastHelper.show(LeaderboardActivity.this, R.string.common_network_error);
                        } else {
                            showWorks(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void showWorks(final ArrayList<DetailWorkInfo> works) {
        // A new adapter each time replaces the old list completely.
        RankListAdapter adapter = new RankListAdapter(this, works);
        adapter.setItemClickListener(new OnRankItemClickListener() {
            @Override
            public void onItemClick(int type, int position) {
                Intent intent = new Intent(LeaderboardActivity.this, DetailsActivity.class);
                // DetailWorkInfo is Parcelable, which lets the whole list travel in the intent
                // along with the tapped position.
                intent.putParcelableArrayListExtra("key_detailinfo", works);
                intent.putExtra("key_position", position);
                intent.putExtra("key_type", type);
                startActivity(intent);
            }
        });
        rankList.setAdapter(adapter);
    }
}
