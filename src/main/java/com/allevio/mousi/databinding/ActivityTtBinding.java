/*
 * Exposes the activity_tt views as public final fields: back and save buttons, two prompt text
 * fields and a model spinner. A subclass finds the views and passes them to the constructor, which
 * stores each one after handing the root and local field count to the base binding.
 */
package com.allevio.mousi.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityTtBinding extends ViewDataBinding {
  @NonNull
  public final Button btBack;

  @NonNull
  public final Button btSavePrompt;

  @NonNull
  public final EditText etFindPrompt;

  @NonNull
  public final EditText etNavigationPrompt;

  @NonNull
  public final Spinner spSelectModel;

  protected ActivityTtBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button btBack,
      Button btSavePrompt,
      EditText etFindPrompt,
      EditText etNavigationPrompt,
      Spinner spSelectModel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btBack = btBack;
    this.btSavePrompt = btSavePrompt;
    this.etFindPrompt = etFindPrompt;
    this.etNavigationPrompt = etNavigationPrompt;
    this.spSelectModel = spSelectModel;
  }
}
