package com.norrovio.lib.push.inapp.content;

import java.util.List;

/**
 * The in-app JSON: how the popup looks, what it shows, and its option buttons.
 */
public class InAppResponse {

    private InAppStructure structure;
    private InAppContent content;
    private List<ButtonOption> buttonsOption;

    public InAppStructure getStructure() {
        return structure;
    }

    public InAppContent getContent() {
        return content;
    }

    public List<ButtonOption> getButtonsOption() {
        return buttonsOption;
    }
}
