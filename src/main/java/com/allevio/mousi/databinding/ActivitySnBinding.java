/*
 * Holds the activity_sn back button and text field as public final references; a subclass finds
 * the views and hands them to the constructor, which stores them after initialising the base
 * binding.
 */
package com.allevio.mousi.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ActivitySnBinding extends ViewDataBinding {
  @NonNull
  public final Button btBack;

  @NonNull
  public final EditText etSn;

  protected ActivitySnBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button btBack,
      EditText etSn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btBack = btBack;
    this.etSn = etSn;
  }
}
