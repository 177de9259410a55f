/*
 * Two public entry points, one manual and one Wi-Fi-only, share one check. A GET to the upgrade
 * server returns JSON that Gson parses into NetLatestVersion, and its result flag and versionCode
 * decide between an error, the dialog or nothing. Only the manual path shows toasts, for a failure
 * and for being up to date. Accepting the dialog downloads the package into the app's external
 * downloads folder and hands it to the installer through a FileProvider URI. One NetHelper is
 * created lazily and shared by all calls as a static.
 */
package com.jalvatec.easysport.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvatec.business.net.obj.NetResult;
import com.midero.netrequest.NetHelper;
import com.midero.netrequest.VolleyNetHelperImpl;
import com.midero.upgrade_package_new.lib.R;
import com.velnozo.ln.Ln;

import java.io.File;

/**
 * 应用更新: asks the upgrade server for the newest version of this app and, when it is newer than
 * the installed versionCode, offers it in the upgrade dialog; OK downloads the package and starts
 * its install.
 */
public class UpgradeHelper {
    /**
     * appId is appended directly to this query string.
     */
    private static final String URL_LATEST_VERSION = "http://m.sportsapp.example/d/upgrade/GetLatestVersion.json?appId=";
    /**
     * The same file name every time, so every download targets one path.
     */
    private static final String PACKAGE_FILE = "EasySport.apk";
    /**
     * Created on first use from whichever context arrives first, then kept for the life of the
     * process.
     */
    private static NetHelper sNetHelper;

    /**
     * 手动检查更新: a toast also tells when there is nothing newer or the check failed.
     *
     * @param cancelable whether the upgrade dialog may be closed without upgrading
     * @param appId      the app's id on the upgrade server
     */
    public static void checkUpgrade(Activity activity, boolean cancelable, int appId) {
        check(activity, cancelable, appId, true);
    }

    /**
     * 自动检查更新: only on Wi-Fi, and silent unless there is a newer version.
     */
    public static void checkUpgradeByWifi(Context context, boolean cancelable, int appId) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no network, which counts as not Wi-Fi.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            // Any other network skips the check silently, since this check runs automatically.
            check(context, cancelable, appId, false);
        }
    }

    /**
     * manual only decides whether the toasts appear; a newer version shows the dialog either way.
     */
    private static void check(final Context context, final boolean cancelable, int appId, final boolean manual) {
        getNetHelper(context).requestGetAsync(URL_LATEST_VERSION + appId, (response) -> {
            NetLatestVersion latest;
            try {
                // Gson returns null for an empty body and throws for malformed JSON; both cases
                // end with latest as null.
                latest = new Gson().fromJson(response, NetLatestVersion.class);
            } catch (JsonSyntaxException e) {
                latest = null;
            }
            // Counts as failure: an unreadable reply, a missing result block, or result false;
            // each is logged with the raw response.
            if (latest == null || latest.result == null || !latest.result.isResult()) {
                Ln.e("UpgradeHelper:check:" + response);
                if (manual) {
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            } else if (latest.versionCode > getVersionCode(context)) {
                showDialog(context, latest, cancelable);
            } else if (manual) {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }, (throwable) -> {
            // A request error is handled just like an unreadable reply.
            Ln.e("UpgradeHelper:check:" + throwable);
            if (manual) {
                Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void showDialog(final Context context, final NetLatestVersion latest, boolean cancelable) {
        // R here is the upgrade library's, so the style, layout and view ids all come from that
        // library.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_upgrade_elderly_assistant);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_1_upgrade_version_context)).setText("最新版本:" + latest.versionName);
        ((TextView) dialog.findViewById(R.id.tv_1_upgrade_message)).setText(latest.message);
        View cancel = dialog.findViewById(R.id.btn_dlg_set_time_custom_cancel);
        // When not cancelable, back does nothing and the cancel button is hidden, so OK is the
        // only way out.
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener((v) -> dialog.dismiss());
        dialog.findViewById(R.id.btn_dlg_set_time_custom_ok).setOnClickListener((v) -> {
            // Dismissed before the download starts, so only the toast tells the user about
            // progress.
            dialog.dismiss();
            download(context, latest.url);
        });
        dialog.show();
    }

    private static void download(final Context context, String url) {
        // The app's own external folder needs no storage permission from KitKat on.
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), PACKAGE_FILE);
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
        // The callback's path is not used; the known file is the one installed.
        getNetHelper(context).downloadFileAsync(url, file, (path) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // the app's one FileProvider, declared with the feedback library
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".feedback.fileprovider", file);
            // The package-archive MIME type lets the system installer take the intent.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because context may not be an activity, and the read grant lets
            // the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }, (throwable) -> Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show());
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read this is 0, so any published version counts as
            // newer.
            return 0;
        }
    }

    private static NetHelper getNetHelper(Context context) {
        if (sNetHelper == null) {
            sNetHelper = new VolleyNetHelperImpl(context);
        }
        return sNetHelper;
    }

    /** The upgrade server's answer. */
    private static class NetLatestVersion {
        /**
         * Gson maps by field name, so these names must match the JSON keys; result is the shared
         * outcome block.
         */
        NetResult result;
        int versionCode;
        String versionName;
        String message;
        /**
         * The address of the package that download fetches.
         */
        String url;
    }
}
