/*
 * Collects a serial number. The back button saves the field's text under sn in the my_sn
 * preferences, starts MainActivity and finishes this screen. The field is not prefilled from the
 * stored value.
 */
package com.allevio.mousi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.allevio.mousi.R;
import com.allevio.mousi.databinding.ActivitySnBinding;

public class SnActivity extends AppCompatActivity {
    private ActivitySnBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_sn);
        binding.setLifecycleOwner(this);


        SharedPreferences sharedPreferences = getSharedPreferences("my_sn", Context.MODE_PRIVATE);

        binding.btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before MainActivity starts; apply updates the in-memory preferences at
                // once, so the new activity can read the value right away.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sn", binding.etSn.getText().toString());
                editor.apply();
                Intent intent = new Intent(SnActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from
                // MainActivity does not return here.
                finish();
            }
        });
    }
}
