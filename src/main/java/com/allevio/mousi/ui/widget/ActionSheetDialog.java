/*
 * Builds a bottom sheet dialog of tappable text rows. Calls must go in order: builder creates the
 * binding and the Dialog that setCancelable, setCanceledOnTouchOutside and show all use;
 * addSheetItem only queues items; show turns each queued item into a row. A row tap passes the
 * item's position in add order to its listener and then dismisses the dialog.
 */
package com.allevio.mousi.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.allevio.mousi.R;
import com.allevio.mousi.databinding.ViewActionsheetBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单：每个选项一行，点击后回调其序号并关闭
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private ViewActionsheetBinding binding;
    private final List<SheetItem> sheetItemList = new ArrayList<>();

    /**
     * Each constant carries a #RRGGBB string that show parses with Color.parseColor.
     */
    public enum SheetItemColor {
        ThemeColor("#1E88E5"), Black("#000000");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        binding = ViewActionsheetBinding.inflate(LayoutInflater.from(context));
        // Setting the minimum width to the screen width in pixels makes the sheet span the whole
        // screen.
        binding.getRoot().setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        binding.txtCancel.setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(binding.getRoot());
        Window window = dialog.getWindow();
        // Left and bottom gravity with x and y offsets of 0 pins the window to the bottom-left
        // corner.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(name, color, listener));
        return this;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Copied to a final local so each click lambda captures its own index, e.g. the third
            // added item reports 2.
            final int which = i;
            SheetItem item = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor(item.color.color));
            textView.setOnClickListener(v -> {
                item.listener.onClick(which);
                dialog.dismiss();
            });
            // Each row is full width and 48 dp tall: with a density of 2.0 that is 96 pixels, and
            // the int cast drops any fraction.
            binding.lLayoutContent.addView(textView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        }
        dialog.show();
    }
}
