/*
 * Opens SettingActivity, clicks its share button, then clicks the Weibo entry of the dialog that
 * appears, first without and then with the Weibo package installed. Once the package is present,
 * the test waits for the request handed to WeiboShareSDK. It then checks the request's web page
 * object for its title, its link and an 80 by 80 thumbnail. Native graphics mode gives real bitmap
 * decoding and real pixel values.
 */
package com.jalvatec.easysport.share;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.jalvatec.easysport.activity.SettingActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app from the settings screen through Weibo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomShareDialogTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private static void shareToWeibo(Activity activity) {
        activity.findViewById(R.id.share).performClick();
        // The Weibo entry lives in the most recently shown dialog, so the share button must be
        // clicked first.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo).performClick();
    }

    @Test
    public void sharesThroughWeiboOnlyWhenInstalled() throws Exception {
        // The thumbnail comes from the server's share_logo.png, so the server has to be running
        // before the activity is set up.
        TestServer.start();
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shareToWeibo(activity);
        assertEquals("您还没有安装微博客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        shareToWeibo(activity);
        // The request is sent in the background, so the test polls until it appears instead of
        // reading it straight away.
        Host.until(() -> WeiboShareSDK.getLastSentRequest() != null);
        WebpageObject page = WeiboShareSDK.getLastSentRequest().message.mediaObject;
        assertEquals(ShareConstant.RECOMMEND_FRIENDS_TITLE, page.title);
        assertEquals(ShareConstant.RECOMMEND_FRIENDS, page.actionUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(page.thumbData, 0, page.thumbData.length);
        assertEquals(80, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        // the stand-in server's share_logo.png is a solid #0cb4ef
        int pixel = thumb.getPixel(40, 40);
        // The check is loose to allow for scaling: #0cb4ef has red 12 and blue 239, well inside
        // the under-40 and over-200 bounds.
        assertTrue(Color.red(pixel) < 40 && Color.blue(pixel) > 200);
    }
}
