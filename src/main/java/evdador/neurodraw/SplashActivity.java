/*
 * Shows the splash image and then opens the menu. onCreate sets up Firebase App Check and
 * AppMetrica, hides the image and starts a 100 ms timer whose SplashTickTask drives a fade in, a
 * fade out and the switch to MenuActivity. Whether the launch intent carried a data_ib30 extra is
 * passed on as the isIB30 flag of the menu intent.
 */
package evdador.neurodraw;

import com.google.firebase.FirebaseApp;

import com.google.firebase.appcheck.FirebaseAppCheck;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.Timer;

public class SplashActivity extends Activity {

    ObjectAnimator fadeAnim;
    Timer myTimer = new Timer();

    void startSplash(boolean use_ib30){

        // The first tick runs at once and then every 100 ms on the timer's thread; the task hands
        // each tick to the UI thread.
        myTimer.schedule(new SplashTickTask(this, use_ib30), 0, 100);

    }

    void go_menu(boolean use_ib30){

        Intent intent = new Intent();
        intent.setClass(this, MenuActivity.class);
        if (use_ib30) intent.putExtra("isIB30", true);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FirebaseApp.initializeApp(this);
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
        // include appmetrika
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        AppMetrica.activate(this, config);

        // Скрыть заставку
        ImageView img_splash = findViewById(R.id.img_splash);
        // Starts transparent so that the first fade can bring it in.
        img_splash.setAlpha(0.0f);

        // Параметры запуска приложения
        Intent intent = getIntent();
        boolean use_ib30 = false;
        if (intent.hasExtra("data_ib30")) {
            intent.getStringExtra("data_ib30");
            use_ib30 = true;
        }

        // Управление по таймеру
        startSplash(use_ib30);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its end opens no menu.
        myTimer.cancel();
    }

}
