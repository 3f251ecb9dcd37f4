package sme.oelmann.dermessenger.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version from the manifest and the build date given by BuildConfig.
 */
public class VersionHelper {
    private Context context;
    private String buildDate;

    public VersionHelper(Context context, String buildDate) {
        this.context = context;
        this.buildDate = buildDate;
    }

    /**
     * The versionName of the manifest, or an empty text when the package is not found.
     */
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDate() {
        return buildDate;
    }
}
