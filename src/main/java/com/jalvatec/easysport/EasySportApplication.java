package com.jalvatec.easysport;

import android.app.Application;

import com.aigo.usermodule.business.UserModule;
import com.jalvatec.business.database.DatabaseHelper;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.easysport.alarm_service.AlarmHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.paperdb.Paper;

/**
 * Sets up what the screens and services share: settings (Paper), the reminder database, the
 * image loader, the alarm helper and the sign-in module.
 */
public class EasySportApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        // The helper is seeded with this context before DatabaseManager builds its instance.
        DatabaseHelper.getInstance(this);
        DatabaseManager.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AlarmHelper.getInstance().init(this);
        UserModule.getInstance().init(this);
    }
}
