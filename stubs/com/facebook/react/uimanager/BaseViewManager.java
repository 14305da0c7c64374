// Stand-in for the React Native host (react-android): called members only.
package com.facebook.react.uimanager;

import android.view.View;

/** Base of view managers; the generated delegates only need the type. */
public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> {
}
