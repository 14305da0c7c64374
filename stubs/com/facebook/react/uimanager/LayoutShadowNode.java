// Stand-in for the React Native host (react-android): called members only.
package com.facebook.react.uimanager;

/** Layout node of a view; only named in type bounds here. */
public class LayoutShadowNode {
}
