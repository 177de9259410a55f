/*
 * Runs once per process before any screen, right after the shake-feedback base class sets up its
 * activity tracking. It initialises each shared singleton in a fixed order, then wires the
 * feedback module to the sign-in module. The feedback module pulls the user lazily through a
 * listener, which asks UserModule for a token and pushes back the username and token, or nulls on
 * error.
 */
package com.jalvatec.easysport;

import com.aigo.usermodule.business.UserModule;
import com.jalvatec.business.database.DatabaseHelper;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.easysport.alarm_service.AlarmHelper;
import com.midero.feedbacklib.application.ShakeApplication;
import com.midero.library.feedback_module.FeedbackModule;
import com.midero.library.feedback_module.listener.OnGetUserInfoListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.paperdb.Paper;

/**
 * Sets up what the screens and services share: settings (Paper), the reminder database, the
 * image loader, the alarm helper, the sign-in module and the feedback module.
 */
public class EasySportApplication extends ShakeApplication {
    /**
     * Used only when the system property feedback.server is unset.
     */
    private static final String FEEDBACK_SERVER = "http://feedback.sportsapp.example";

    @Override
    public void onCreate() {
        // Must run first so that ShakeApplication registers its lifecycle callbacks before any
        // activity resumes.
        super.onCreate();
        // Paper needs this context before any setting is read or written, so it comes before the
        // other stores.
        Paper.init(this);
        // The helper is seeded with this context before DatabaseManager builds its instance.
        DatabaseHelper.getInstance(this);
        DatabaseManager.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AlarmHelper.getInstance().init(this);
        UserModule.getInstance().init(this);
        // The feedback server's address is a setting (loopj's uploads take no proxy); the module
        // asks for the signed-in user through the listener.
        FeedbackModule.getInstance().init(this, System.getProperty("feedback.server", FEEDBACK_SERVER),
                new OnGetUserInfoListener() {
                    @Override
                    public void onGetUserInfo() {
                        UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
                            @Override
                            public void onReceive(String token, String reason) {
                                // The username is read from UserModule at the moment the token
                                // arrives, not passed in by the callback.
                                FeedbackModule.getInstance().setUserInfo(
                                        UserModule.getInstance().getUser().getUsername(), token);
                            }

                            @Override
                            public void onError(String error) {
                                // On a token error the module still gets an answer, with null for
                                // both values.
                                FeedbackModule.getInstance().setUserInfo(null, null);
                            }
                        });
                    }
                });
    }
}
