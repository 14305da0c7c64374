package com.norrovio.model;

/**
 * Position of an event in the current launch: its step number and the module before it.
 */
public class StepInfo {

    private final int step;
    private final String previousModuleId;

    public StepInfo(int step, String previousModuleId) {
        this.step = step;
        this.previousModuleId = previousModuleId;
    }

    public int getStep() {
        return step;
    }

    public String getPreviousModuleId() {
        return previousModuleId;
    }
}
