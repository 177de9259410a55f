/*
 * Exercises the upgrade check started from SettingActivity against the test server, which reports
 * version 0.6.0 with versionCode 2. A newer server version opens the upgrade dialog. Its confirm
 * button downloads the package into the app's external downloads directory and starts an install
 * intent. An equal versionCode gives a toast and no dialog, and checkUpgradeByWifi acts only on a
 * WiFi connection. Host.until polls for results that come from background work.
 */
package com.jalvatec.easysport.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.jalvatec.easysport.activity.SettingActivity;
import com.midero.upgrade_package_new.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade check against the stand-in server's latest version (versionCode 2, 0.6.0). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // The server is started before the activity so that the check can reach it.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        activity.findViewById(com.jalvatec.easysport.R.id.update).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's version line is filled from the server's answer.
        assertEquals("最新版本:0.6.0", ((TextView) dialog.findViewById(R.id.tv_1_upgrade_version_context)).getText().toString());

        dialog.findViewById(R.id.btn_dlg_set_time_custom_ok).performClick();
        // A one-element array lets the polling lambda keep the intent it finds.
        Intent[] install = new Intent[1];
        Host.until(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent points at upgrade/EasySport.apk through the file provider, not at a
        // file path. The bytes saved under the downloads directory must equal the package file the
        // server sends.
        assertEquals("content://com.jalvatec.easysport.feedback.fileprovider/upgrade/EasySport.apk", install[0].getDataString());
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "EasySport.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/standin/pkg/EasySport-0.6.0.apk").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sameVersionSaysNewest() throws Exception {
        // Setting the installed versionCode to 2, equal to the server's, turns the check into the
        // newest-version toast.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        activity.findViewById(com.jalvatec.easysport.R.id.update).performClick();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // In this case no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkByWifiOnlyOnWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UpgradeHelper.checkUpgradeByWifi(activity, true, 1);
        // An absence cannot be polled for, so the test gives the mobile-network check half a
        // second to post any result and runs the main looper before asserting that no dialog
        // appeared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On WiFi the same call shows the dialog.
        UpgradeHelper.checkUpgradeByWifi(activity, true, 1);
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
