/*
 * Lets the user edit the find and navigation prompts and pick a model, all kept in the my_setting
 * preferences. onCreate fills the fields from saved values or defaults. The spinner listener
 * tracks the choice in selectedItem, and the save button writes all three keys in one edit. The
 * back button returns RESULT_OK and finishes.
 */
package com.allevio.mousi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.allevio.mousi.R;
import com.allevio.mousi.databinding.ActivityTtBinding;

import java.util.Arrays;

public class SettingActivity extends AppCompatActivity {
    private ActivityTtBinding binding;
    /**
     * Spinner choices; a stored model is preselected only if it equals one of these strings
     * exactly.
     */
    private String[] data = {
            "llava-v1.5-7b-pretrain_sharegpt4v_vit_shargpt4v_1246k_sft_bboxv1mix803k",
            "llava-v1.5-7b-pretrain_sharegpt4v_vit_shargpt4v_1246k_sft_hear_world_v3_500",
            "llava-v1.5-7b-pretrain_sharegpt4v_vit_shargpt4v_1246k_sft_mousiv1_713k",
            "llava-v1.5-7b-pretrain_sharegpt4v_vit_shargpt4v_1246k_sft_mousiv2.1_666k"
    };
    /**
     * Updated by the spinner listener and saved under the model key.
     */
    private String selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tt);
        binding.setLifecycleOwner(this);


        SharedPreferences sharedPreferences = getSharedPreferences("my_setting", Context.MODE_PRIVATE);
        // The saved prompt replaces this default text whenever the key exists.
        binding.etFindPrompt.setText(sharedPreferences.getString("findPrompt", "请问在当前场景中有%s吗?"));
        binding.etNavigationPrompt.setText(sharedPreferences.getString("navigationPrompt", "用20字中文描述一下当前场景，如果正前方有路口或障碍物请重点说明。"));

        binding.btSavePrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("findPrompt", binding.etFindPrompt.getText().toString());
                editor.putString("navigationPrompt", binding.etNavigationPrompt.getText().toString());
                editor.putString("model", selectedItem);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the toast shows without waiting.
                editor.apply();
                Toast.makeText(SettingActivity.this, "设置保存成功。点击返回按钮即可生效。", Toast.LENGTH_LONG).show();
            }
        });

        binding.btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result only reports OK; the caller has to read the new values from the
                // preferences itself.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spSelectModel.setAdapter(adapter);
        // 选中已保存的模型（未保存时为 MainActivity 的默认模型），只改提示词时保存不会换掉模型
        binding.spSelectModel.setSelection(Arrays.asList(data).indexOf(sharedPreferences.getString("model", data[1])));

        binding.spSelectModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 当用户选择一个选项时，执行此方法
                // position 参数是所选项的位置（从0开始）
                selectedItem = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 当没有选择任何选项时，执行此方法
            }
        });
    }
}
