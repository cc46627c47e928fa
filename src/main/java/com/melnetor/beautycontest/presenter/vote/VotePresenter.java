/*
 * Holds a VoteActivity, fetches works for it and posts its votes. prepare must run before
 * requestVoteWorks or vote, since both build their URLs from the server address it reads. Each
 * call starts a plain thread and does one blocking request. The result goes back through
 * runOnUiThread to onVoteWorksLoaded or onVoteResult. The static request method is also used
 * directly by JoinActivity and LeaderboardActivity.
 */
package com.melnetor.beautycontest.presenter.vote;

import com.melnetor.beautycontest.VoteActivity;
import com.melnetor.beautycontest.model.infos.VoteWorkInfo;
import com.solmevia.photo.AppConfig;
import com.ufotosoft.common.utils.image.ImageUrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Talks to the content server for the vote screen: requests run on their own thread and report back on the
 * main thread.
 */
public class VotePresenter {
    private final VoteActivity view;
    /**
     * Null until prepare runs; read by the request methods when they build their URLs.
     */
    private String serverUrl;

    public VotePresenter(VoteActivity view) {
        this.view = view;
    }

    /** Takes the server address from the settings for the requests that follow. */
    public void prepare() {
        serverUrl = AppConfig.getInstance().getServerUrl();
    }

    /** Loads a batch of works; the view gets null when the server cannot be reached. */
    public void requestVoteWorks() {
        final String url = serverUrl + "/contest/works";
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VoteWorkInfo> works = new ArrayList<VoteWorkInfo>();
                try {
                    JSONArray array = new JSONArray(request("GET", url, null));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // A missing workId or imgUrl throws JSONException and the whole batch is
                        // dropped; an absent instagramId becomes an empty string.
                        works.add(new VoteWorkInfo(o.getString("workId"),
                                ImageUrlHelper.getImageUrl(o.getString("imgUrl"), view), o.optString("instagramId")));
                    }
                } catch (IOException | JSONException e) {
                    // null rather than an empty list tells the view that the server could not be
                    // reached or answered badly.
                    works = null;
                }
                final List<VoteWorkInfo> result = works;
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onVoteWorksLoaded(result);
                    }
                });
            }
        }).start();
    }

    /** Adds a like to the work on the server. */
    public void vote(String workId) {
        // workId goes into the path as it is, without URL-encoding.
        final String url = serverUrl + "/contest/vote/" + workId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    // The reply body is ignored; only success or failure reaches the view.
                    request("POST", url, null);
                } catch (IOException e) {
                    ok = false;
                }
                final boolean result = ok;
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onVoteResult(result);
                    }
                });
            }
        }).start();
    }

    /** One blocking request; returns the response body, or throws when the server fails or answers not 200. */
    public static String request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // 15 s to connect and 15 s between reads; a timeout throws SocketTimeoutException, which
        // is an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // A null body means no output stream is opened, as for the GETs and the vote POST.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try {
            // getResponseCode sends the request if it has not gone out yet. Any other code,
            // including other 2xx codes, becomes an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only the start of input, so next() returns the whole
                // stream as one token.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } finally {
            // disconnect runs on every path, including the thrown non-200 case.
            connection.disconnect();
        }
    }
}
