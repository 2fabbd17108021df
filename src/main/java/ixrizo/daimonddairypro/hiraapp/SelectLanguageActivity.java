/*
 * onCreate titles the screen in the language already stored, then registers this activity as the
 * click listener on the three language views. A click maps the view's id to a language name, saves
 * it and moves on to MainActivity. apply updates the in-memory preferences at once, so
 * MainActivity already reads the new choice while the disk write runs in the background.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ixrizo.daimonddairypro.hiraapp.util.AppUtils;

/**
 * Stores the chosen "SelectedLanguage" and opens MainActivity. The screens match "Hindi" and
 * "English" and show Gujarati for anything else.
 */
public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    TextView titleText;

    @Override
    public void onClick(View v) {
        String language;
        switch (v.getId()) {
            case R.id.tv_hindi:
                language = "Hindi";
                break;
            case R.id.tv_english:
                language = "English";
                break;
            // Reached by tv_gujarati, the third view registered in onCreate.
            default:
                language = "Gujarati";
                break;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SelectedLanguage", language);
        editor.apply();

        startActivity(new Intent(this, MainActivity.class));
        // Finished so that Back from MainActivity does not return to this picker.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
        titleText = findViewById(R.id.tv_title);

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            titleText.setText(getResources().getString(R.string.hin_select_language));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            titleText.setText(getResources().getString(R.string.eng_select_language));
        } else {
            titleText.setText(getResources().getString(R.string.select_language));
        }

        findViewById(R.id.tv_gujarati).setOnClickListener(this);
        findViewById(R.id.tv_hindi).setOnClickListener(this);
        findViewById(R.id.tv_english).setOnClickListener(this);
    }
}
