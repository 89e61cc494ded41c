/*
 * Holds the views of one chat row: a left layout with its text, and a right layout with text and
 * an image. Both halves live in the same row, so a user such as ChatAdapter shows one and hides
 * the other. The constructor stores each view after initialising the base binding.
 */
package com.allevio.mousi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ItemChatRightBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout leftLayout;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final ImageView rightImg;

  @NonNull
  public final ConstraintLayout rightLayout;

  @NonNull
  public final TextView rightText;

  protected ItemChatRightBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout leftLayout,
      TextView leftText,
      ImageView rightImg,
      ConstraintLayout rightLayout,
      TextView rightText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftLayout = leftLayout;
    this.leftText = leftText;
    this.rightImg = rightImg;
    this.rightLayout = rightLayout;
    this.rightText = rightText;
  }
}
