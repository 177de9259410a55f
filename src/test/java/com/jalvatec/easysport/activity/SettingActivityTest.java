/*
 * Checks SettingActivity signed out and signed in through UserModule. Signed out, the shake,
 * user-info and feedback rows are disabled, greyed and explained, and logout is hidden; signed in,
 * they open the user-info screen, the feedback screen and the app store page. Logout goes through
 * a confirm dialog and returns every row to the signed-out state while clearing stored matches and
 * the shake setting.
 */
package com.jalvatec.easysport.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.aigo.usermodule.business.UserModule;
import com.aigo.usermodule.ui.UpdateUserInfoActivity;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.CoreModuleLocalTest;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;
import com.midero.feedbacklib.CreateFeedbackActivity;
import com.midero.library.feedback_module.FeedbackModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The rows that need a signed-in user are off, greyed and explained; logout is hidden. */
    private static void assertSignedOutRows(SettingActivity a) {
        // getColor without a theme gives the resolved colour value that the titles' text colour is
        // compared to.
        int gray = a.getResources().getColor(R.color.color_bfbfbf_gray);
        for (int id : new int[]{R.id.shake_switch, R.id.user_info, R.id.feedback}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
        for (int id : new int[]{R.id.shake_title, R.id.user_info_title, R.id.feedback_title}) {
            assertEquals(gray, ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
        for (int id : new int[]{R.id.shake_brief, R.id.user_info_brief, R.id.feedback_brief}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertFalse(((Switch) a.findViewById(R.id.shake_switch)).isChecked());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void signedOut() {
        SettingActivity a = open();
        assertSignedOutRows(a);
        // The shown version must equal 0.5.0, so raising the app's version means changing this
        // line.
        assertEquals("0.5.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

        // The push switch flips the stored result-visibility flag from whatever it was, and a new
        // activity shows the stored value, so the setting outlives the screen.
        boolean shown = CoreModule.getInstance(a).isResultVisible();
        a.findViewById(R.id.push_switch).performClick();
        assertEquals(!shown, CoreModule.getInstance(a).isResultVisible());
        a.finish();
        assertEquals(!shown, ((Switch) open().findViewById(R.id.push_switch)).isChecked());
    }

    @Test
    public void signedInRowsAndLogout() {
        UserModule.getInstance().login("alice", "token-alice");
        // A reminder one hour ahead (3,600,000 ms) is stored so logout has a match to clear.
        DatabaseManager.getInstance().setAlarm(CoreModuleLocalTest.match("b3", System.currentTimeMillis() + 3600000L));
        SettingActivity a = open();
        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.findViewById(R.id.user_info).isEnabled());
        assertTrue(a.findViewById(R.id.feedback).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.feedback_brief).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.logout).getVisibility());

        // The shake switch flips FeedbackModule's stored state from its current value.
        boolean shake = FeedbackModule.getInstance().getShakeSwitchState();
        a.findViewById(R.id.shake_switch).performClick();
        assertEquals(!shake, FeedbackModule.getInstance().getShakeSwitchState());

        a.findViewById(R.id.user_info).performClick();
        assertEquals(UpdateUserInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.feedback).performClick();
        Intent feedback = shadow.getNextStartedActivity();
        assertEquals(CreateFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen gets the app name prefix in its addi extra.
        assertEquals("轻松体育:", feedback.getStringExtra("addi"));
        a.findViewById(R.id.encourage).performClick();
        // With a store present, the encourage row opens the market URI for this package.
        assertEquals("market://details?id=com.jalvatec.easysport", shadow.getNextStartedActivity().getDataString());
        // a device with no app store says so
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.encourage).performClick();
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).checkActivities(false);

        a.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the logout confirmation runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserModule.getInstance().isLogin());
        // Logout also empties the stored matches and turns shake off before the rows revert.
        assertTrue(DatabaseManager.getInstance().getDBMatchList().isEmpty());
        assertFalse(FeedbackModule.getInstance().getShakeSwitchState());
        assertSignedOutRows(a);
    }
}
