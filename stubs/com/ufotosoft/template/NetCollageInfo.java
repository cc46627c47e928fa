// Stand-in for the collage template library's NetCollageInfo: an online template, listed by the content server.
package com.ufotosoft.template;

import android.util.Log;

import com.melnetor.util.DownloadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class NetCollageInfo extends CollageInfo {
    private final File dir;
    private final String fileName;
    private final String downloadUrl;

    /** dir is where the zip is downloaded to (CollageResUtil.getDownloadDir). */
    public NetCollageInfo(File dir, String fileName, String downloadUrl) {
        super(new File(dir, fileName).getAbsolutePath(), fileName);
        this.dir = dir;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
    }

    /** Known before the download from the name, c_<cells>_<variant>. */
    @Override
    public int getCellCount() {
        try {
            return Integer.parseInt(fileName.split("_")[1]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    /** Unpacks the downloaded zip (its files, whatever folder they sit in) and reads the template; null on failure. */
    public CollageInfo toCollage() {
        File out = new File(dir, fileName);
        try {
            DownloadUtil.unzip(new File(dir, fileName + ".zip"), out);
            return read(out.getAbsolutePath(), fileName, new FileInputStream(new File(out, "template.txt")));
        } catch (IOException e) {
            Log.e("NetCollageInfo", fileName, e);
            return null;
        }
    }
}
