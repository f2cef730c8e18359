package com.obreto.read.readbook;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part only. It starts the server in stubs/, grants what a user would,
 * launches the manifest's launcher intent, lets the welcome screen hand over to the home screen and
 * prints what the home screen shows. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + TestServer.start().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // What a user grants when the screens ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.BODY_SENSORS,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = launch(launch);
        System.out.println("launcher: " + welcome.getClass().getSimpleName());
        // The host runs the service the welcome screen starts.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Activity main = launch(shadowOf(app).getNextStartedActivity());
        System.out.println("home: " + main.getClass().getSimpleName());
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((RadioButton) tabs.getChildAt(i)).getText());
        }
        System.out.println("title bar: " + ((TextView) main.findViewById(R.id.main1_clear_id)).getHint());
        final TabLayout channels = (TabLayout) main.findViewById(R.id.tb_id);
        TestServer.idleUntil(() -> channels.getTabCount() > 0);
        for (int i = 0; i < channels.getTabCount(); i++) {
            System.out.println("store channel: " + channels.getTabAt(i).getText());
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
