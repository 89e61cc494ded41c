/*
 * Maps a layout resource id to the binding for that layout: each of the three activity layouts
 * gets its own binding built on the given root view, and any other id yields null.
 */
package androidx.databinding;

import android.view.View;

import com.allevio.mousi.R;
import com.allevio.mousi.databinding.ActivityMainBindingImpl;
import com.allevio.mousi.databinding.ActivitySnBindingImpl;
import com.allevio.mousi.databinding.ActivityTtBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_main) {
      return new ActivityMainBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_tt) {
      return new ActivityTtBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_sn) {
      return new ActivitySnBindingImpl(component, view);
    }
    return null;
  }
}
