/*
 * Shows the splash layout for 1500 ms, then opens MainActivity and closes itself. A phrase saved
 * in the default shared preferences, if present, replaces the layout's text. A Handler created on
 * the main thread schedules the switch.
 */
package me.obberel.obberelAPP;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class SplashScreen extends AppCompatActivity {

    TextView tvFrase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        getSupportActionBar().hide();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String strFrase = sp.getString(getString(R.string.novaFraseSplash),"");

        // A missing or whitespace-only saved phrase keeps the layout's own text.
        if (!strFrase.trim().isEmpty()) {
            tvFrase = findViewById(R.id.splashTvFrase);
            tvFrase.setText(strFrase);
        }

        Handler h = new Handler();

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                abreHome();
            }
        }, 1500);

    }

    private void abreHome() {
        Intent it = new Intent(SplashScreen.this,MainActivity.class);
        startActivity(it);
        // Finishing removes the splash, so Back from MainActivity does not return here.
        finish();
    }

}
