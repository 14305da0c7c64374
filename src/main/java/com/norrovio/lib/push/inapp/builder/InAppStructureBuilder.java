/*
 * Collects popup look settings through chained setters and applies them only when build runs.
 * build sets the margins, gravity, size, background shape and colour of the message view, and the
 * dim of the frame behind it. parseColor and dp are shared with InAppContentBuilder in the same
 * package.
 */
package com.norrovio.lib.push.inapp.builder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrovio.lib.R;

/**
 * Styles the popup's background frame and the message (mainLayout) in it. Missing values take the
 * defaults: a centred, white, rectangular popup over a dimmed background.
 */
public class InAppStructureBuilder {

    /**
     * Black at alpha 0x99, that is 153 of 255, about 60% opacity.
     */
    private static final int DIM_COLOR = 0x99000000;

    private final FrameLayout background;
    private String format;
    private String position;
    private String color;
    private String shape;
    /**
     * Boxed so that a missing value stays null, which build treats as dimmed.
     */
    private Boolean transparent;

    public InAppStructureBuilder(FrameLayout background) {
        this.background = background;
    }

    public InAppStructureBuilder withFormat(String format) {
        this.format = format;
        return this;
    }

    public InAppStructureBuilder withPosition(String position) {
        this.position = position;
        return this;
    }

    public InAppStructureBuilder withColor(String color) {
        this.color = color;
        return this;
    }

    public InAppStructureBuilder withRadius(String shape) {
        this.shape = shape;
        return this;
    }

    /**
     * The option buttons' row is laid out by InAppContentBuilder.withButtons, which gets the same
     * value; the structure has nothing to change for it.
     */
    public InAppStructureBuilder withButtons(String button) {
        return this;
    }

    public InAppStructureBuilder withTransparent(Boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    public void build() {
        // build needs a view with id mainLayout already inside the frame.
        View message = background.findViewById(R.id.mainLayout);
        boolean fullscreen = "FULLSCREEN".equals(format);
        // A popup keeps 24 dp of margin on every side, which is 48 px at density 2.0; fullscreen
        // gets none.
        int margin = fullscreen ? 0 : dp(background, 24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        // Only TOP and BOTTOM move the message; CENTER, null or any other value centres it
        // vertically.
        params.gravity = Gravity.CENTER_HORIZONTAL | ("TOP".equals(position) ? Gravity.TOP
                : "BOTTOM".equals(position) ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
        message.setLayoutParams(params);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(color, Color.WHITE));
        // Only ROUNDED gives 16 dp corners; anything else stays square.
        drawable.setCornerRadius("ROUNDED".equals(shape) ? dp(background, 16) : 0);
        message.setBackground(drawable);
        int padding = dp(background, 16);
        message.setPadding(padding, padding, padding, padding);

        // Boolean.TRUE.equals treats null like false, so the frame is dimmed unless transparent is
        // exactly true.
        background.setBackgroundColor(Boolean.TRUE.equals(transparent) ? Color.TRANSPARENT : DIM_COLOR);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read, so "#ZZZ" and null
     * both give the fallback, while "#FF0000" gives opaque red.
     */
    static int parseColor(String value, int fallback) {
        try {
            return value == null ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    static int dp(View view, int value) {
        // Rounds dp times screen density: 16 dp at density 1.5 gives 24 px.
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }
}
