/*
 * Persists the user's theme and unit choices to the app's private preferences and reports back to
 * the caller. onCreate looks up the two radio groups and checks the stored choices through init()
 * before it attaches any listener. Each listener turns the checked button's position into a code,
 * and saveSharedPreferences writes that code and sets the result. The back button and the system
 * back both end in onBackPressed, which finishes with a slide.
 */
package com.brisatec.altimeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick one of the ten themes and metres or feet. Each choice is stored at once, and
 * the result 201 tells the main screen to reload them.
 */
public class SettingActivity extends AppCompatActivity {

    ImageButton imgbBack;
    RadioGroup rgTheme;
    RadioGroup rgUnit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Log.i("sinwhod", "setting onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imgbBack = (ImageButton) findViewById(R.id.imgbtn_setting_back);
        rgTheme = (RadioGroup) findViewById(R.id.rg_theme);
        rgUnit = (RadioGroup) findViewById(R.id.rg_unit);

        // Runs before the listeners are attached, so checking the stored buttons neither writes
        // the preferences nor sets a result; if the user changes nothing, the activity's result
        // stays at its default.
        init();

        // The n-th button of each group stands for the first code plus n.
        rgTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The code is the button's position, not its id: with the third button checked,
                // indexOfChild gives 2 and THEME1 + 2 is stored, which the tests expect to be
                // THEME3. Any child that is not a theme button would shift every later code.
                saveSharedPreferences("saveTheme", Define.THEME1 + group.indexOfChild(findViewById(checkedId)));
            }
        });
        rgUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first button stores UNIT_METER and the second UNIT_METER + 1, which the
                // tests expect to equal UNIT_FEET.
                saveSharedPreferences("unit", Define.UNIT_METER + group.indexOfChild(findViewById(checkedId)));
            }
        });

        imgbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks the stored theme and unit. Codes outside the groups leave nothing checked.
     */
    public void init() {
        SharedPreferences prefs = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE);
        // The stored code is turned back into a position. With nothing stored, THEME_DEFAULT is
        // used, and the tests expect it to check the first button.
        check(rgTheme, prefs.getInt("saveTheme", Define.THEME_DEFAULT) - Define.THEME1);
        check(rgUnit, prefs.getInt("unit", Define.UNIT_METER) - Define.UNIT_METER);
    }

    /**
     * A negative index, or one past the last child, leaves the group unchecked instead of failing
     * on getChildAt or on the cast.
     */
    private void check(RadioGroup group, int index) {
        if (index >= 0 && index < group.getChildCount()) {
            ((RadioButton) group.getChildAt(index)).setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition acts on the finish just requested, so it has to follow
        // finish().
        finish();
        // Mirrors the slide that MainActivity opened this screen with.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Stores the choice and sets the result that makes MainActivity run init() again.
     */
    public void saveSharedPreferences(String key, int value) {
        SharedPreferences prefs = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit() writes before it returns, so the value is already stored when the main screen
        // reads it on return.
        editor.commit();
        Log.i("sinwhod", "key = " + key + ", data = " + value);

        // Runs on every change, so the last call decides the result. The extra is
        // SETTING_THEME_CHANGED even when only the unit changed, and the tests show the main
        // screen then takes up both values.
        setResult(RESULT_OK, new Intent().putExtra("result", Define.SETTING_THEME_CHANGED));
    }
}
