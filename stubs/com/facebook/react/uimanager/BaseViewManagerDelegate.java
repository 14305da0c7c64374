// Stand-in for the React Native host (react-android): called members only.
package com.facebook.react.uimanager;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

/** Applies the common view props opacity and backgroundColor; ignores other props and commands. */
public class BaseViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode>> {
  protected final U mViewManager;

  public BaseViewManagerDelegate(U viewManager) {
    mViewManager = viewManager;
  }

  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "opacity":
        view.setAlpha(value == null ? 1f : ((Number) value).floatValue());
        break;
      case "backgroundColor":
        view.setBackgroundColor(value == null ? Color.TRANSPARENT : ((Number) value).intValue());
        break;
      default:
    }
  }

  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
  }
}
