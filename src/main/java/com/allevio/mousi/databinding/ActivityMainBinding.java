/*
 * Holds one public, final reference per view of the main screen layout, so callers reach the
 * camera views, chat list, question input and buttons without looking them up by id. The class is
 * abstract: a subclass finds the views and hands them to the constructor, which passes the root
 * and local field count to the base binding and then stores each view.
 */
package com.allevio.mousi.databinding;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import org.opencv.android.JavaCameraView;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final TextView barTop;

  @NonNull
  public final Button btStop;

  @NonNull
  public final JavaCameraView cameraView;

  @NonNull
  public final TextureView cameraView2;

  @NonNull
  public final EditText etQuestion;

  @NonNull
  public final FrameLayout flInput;

  @NonNull
  public final FrameLayout flPicker;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final Button switchMode;

  @NonNull
  public final Button tvChangeGoods;

  @NonNull
  public final TextView tvMainFeat;

  @NonNull
  public final TextView tvSendQuestion;

  /**
   * The view arguments are stored as given, so each field holds exactly what the subclass cast
   * from its mapped slot; ActivityMainBindingImpl passes 0 as the local field count.
   */
  protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView barTop,
      Button btStop,
      JavaCameraView cameraView,
      TextureView cameraView2,
      EditText etQuestion,
      FrameLayout flInput,
      FrameLayout flPicker,
      RecyclerView recyclerview,
      Button switchMode,
      Button tvChangeGoods,
      TextView tvMainFeat,
      TextView tvSendQuestion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barTop = barTop;
    this.btStop = btStop;
    this.cameraView = cameraView;
    this.cameraView2 = cameraView2;
    this.etQuestion = etQuestion;
    this.flInput = flInput;
    this.flPicker = flPicker;
    this.recyclerview = recyclerview;
    this.switchMode = switchMode;
    this.tvChangeGoods = tvChangeGoods;
    this.tvMainFeat = tvMainFeat;
    this.tvSendQuestion = tvSendQuestion;
  }
}
