/*
 * Collects makeup items from three sources: bundled assets, downloaded folders under the files
 * directory, and the server's JSON list. download fetches an online item's zip into the cache. It
 * unpacks the zip into that item's folder, which is the same folder loadLocalItems later scans,
 * and then deletes it. Running downloads are tracked by file name in tasks. Callers remove a name
 * with removeTask.
 */
package com.solmevia.photo.makeup.data;

import android.app.Application;
import android.content.Context;

import com.melnetor.beautycontest.presenter.vote.VotePresenter;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DownloadUtil;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.makeup.widget.MakeListItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the makeup items (the assets' and the downloaded ones, and the content server's) and
 * downloads online ones into the app's makeup_v2 folder.
 */
public class MakeupLoader {
    private final Application app;
    /** File names of the downloads under way. */
    private final List<String> tasks = Collections.synchronizedList(new ArrayList<String>());

    public MakeupLoader(Application app) {
        this.app = app;
    }

    static File folder(Context context) {
        // The single folder for downloads: OnlineMakeupItem's paths and loadLocalItems' scan both
        // use it.
        return new File(context.getFilesDir(), "makeup_v2");
    }

    /** The assets' items, then the downloaded ones, each by name. */
    public List<MakeupItem> loadLocalItems(Application app) {
        List<MakeupItem> items = new ArrayList<MakeupItem>();
        for (String name : CommonUtil.listAssets(app, "makeup_v2")) {
            // Asset folders are added without checking for makeup.txt.
            items.add(new MakeupItem(app, "makeup_v2/" + name));
        }
        // list() returns null when the folder does not exist yet, for example before any download;
        // then only asset items come back.
        String[] names = folder(app).list();
        if (names != null) {
            // Sorting makes downloaded items appear in name order, whatever order the file system
            // returns.
            Arrays.sort(names);
            for (String name : names) {
                // Built with the same folder-plus-name string an OnlineMakeupItem uses, so a
                // downloaded item equals its online entry.
                MakeupItem item = new MakeupItem(app, folder(app) + "/" + name);
                // A folder without makeup.txt, such as an unfinished unpack, is left out.
                if (item.isValid()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** The content server's list (GET /list/makeup), or null when it cannot be read. */
    public List<OnlineMakeupItem> loadOnlineItems() {
        try {
            JSONArray array = new JSONArray(VotePresenter.request("GET",
                    AppConfig.getInstance().getServerUrl() + "/list/makeup", null));
            List<OnlineMakeupItem> items = new ArrayList<OnlineMakeupItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing fileName or downloadUrl throws JSONException and the whole list
                // becomes null; a missing iconUrl does not.
                items.add(new OnlineMakeupItem(app, item.getString("fileName"), item.getString("downloadUrl"),
                        item.optString("iconUrl")));
            }
            return items;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Downloads the item's zip and unpacks it into the item's folder before reporting success. */
    public void download(MakeListItemView view, MakeupItem item, final DownloadUtil.DownloadCallback callback) {
        // Only online items can be passed; any other MakeupItem fails this cast.
        final OnlineMakeupItem online = (OnlineMakeupItem) item;
        // Added before the download starts; it is never removed here, only through removeTask.
        tasks.add(online.getFileName());
        final File zip = new File(app.getCacheDir(), online.getFileName() + ".zip");
        new DownloadUtil().download(app, new DownloadUtil.DownloadCallback() {
            @Override
            public void onDownloadSucceed() {
                try {
                    // Success is reported only after unpacking, so the folder already holds
                    // makeup.txt when the caller is told.
                    DownloadUtil.unzip(zip, new File(online.getPath()));
                    callback.onDownloadSucceed();
                } catch (IOException e) {
                    callback.onDownloadFailed(e.toString());
                }
                // The zip is deleted whether unpacking succeeded or failed.
                zip.delete();
            }

            @Override
            public void onDownloadFailed(String error) {
                callback.onDownloadFailed(error);
            }

            @Override
            public void onProgress(int percent) {
                callback.onProgress(percent);
            }
        }, online.getDownloadUrl(), zip.getPath());
    }

    public List<String> getTasks() {
        return tasks;
    }

    public void removeTask(String fileName) {
        tasks.remove(fileName);
    }
}
