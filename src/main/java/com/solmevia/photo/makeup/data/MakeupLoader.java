package com.solmevia.photo.makeup.data;

import android.app.Application;
import android.content.Context;

import com.melnetor.util.DownloadUtil;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.makeup.widget.MakeListItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
        return new File(context.getFilesDir(), "makeup_v2");
    }

    /** The assets' items, then the downloaded ones, each by name. */
    public List<MakeupItem> loadLocalItems(Application app) {
        List<MakeupItem> items = new ArrayList<MakeupItem>();
        Set<String> folders = new TreeSet<String>();
        try {
            for (String name : app.getAssets().list("makeup_v2")) {
                folders.add(name.split("/")[0]); // Robolectric lists the files inside too
            }
        } catch (IOException e) {
        }
        for (String name : folders) {
            items.add(new MakeupItem(app, "makeup_v2/" + name));
        }
        String[] names = folder(app).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                MakeupItem item = new MakeupItem(app, folder(app) + "/" + name);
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
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getInstance().getServerUrl()
                    + "/list/makeup").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } finally {
                conn.disconnect();
            }
            JSONArray array = new JSONArray(body);
            List<OnlineMakeupItem> items = new ArrayList<OnlineMakeupItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new OnlineMakeupItem(app, o.getString("fileName"), o.getString("downloadUrl"),
                        o.optString("iconUrl")));
            }
            return items;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Downloads the item's zip and unpacks it into the item's folder before reporting success. */
    public void download(MakeListItemView view, MakeupItem item, final DownloadUtil.DownloadCallback callback) {
        final OnlineMakeupItem online = (OnlineMakeupItem) item;
        tasks.add(online.getFileName());
        final File zip = new File(app.getCacheDir(), online.getFileName() + ".zip");
        new DownloadUtil().download(app, new DownloadUtil.DownloadCallback() {
            @Override
            public void onDownloadSucceed() {
                try {
                    unzip(zip, new File(online.getPath()));
                    callback.onDownloadSucceed();
                } catch (IOException e) {
                    callback.onDownloadFailed(e.toString());
                }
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

    /** The item's files lie flat in its folder, so only each entry's last name is kept. */
    private static void unzip(File zip, File folder) throws IOException {
        folder.mkdirs();
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                    try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
        }
    }
}
