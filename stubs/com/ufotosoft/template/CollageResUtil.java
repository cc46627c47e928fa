// Stand-in for the collage template library's CollageResUtil: where downloaded templates are kept.
package com.ufotosoft.template;

import android.content.Context;

import java.io.File;

public class CollageResUtil {

    /** The folder the collage editor downloads online templates to, as <fileName>.zip. */
    public static File getDownloadDir(Context context) {
        return new File(context.getFilesDir(), "new_collage_list");
    }

    public static boolean isDownloaded(Context context, String fileName) {
        return new File(getDownloadDir(context), fileName + ".zip").exists();
    }
}
