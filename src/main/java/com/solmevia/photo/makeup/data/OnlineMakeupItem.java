/*
 * Points a server-listed makeup at its future download folder, makeup_v2 plus the file name. Once
 * unpacked, a locally scanned item equals it by path. It shows the server's icon URL in place of a
 * local icon.
 */
package com.solmevia.photo.makeup.data;

import android.app.Application;

/**
 * A makeup the content server lists; its path is the folder it is downloaded to.
 */
public class OnlineMakeupItem extends MakeupItem {
    private final String fileName;
    private final String downloadUrl;
    private final String iconUrl;

    public OnlineMakeupItem(Application app, String fileName, String downloadUrl, String iconUrl) {
        // The path is the download target, so isValid stays false until the zip has been unpacked
        // there.
        super(app, MakeupLoader.folder(app) + "/" + fileName);
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.iconUrl = iconUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public Object getIcon() {
        // Returns the URL string for Glide in place of a local icon.
        return iconUrl;
    }
}
