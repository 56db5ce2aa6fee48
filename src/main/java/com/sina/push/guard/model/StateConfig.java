package com.sina.push.guard.model;

/**
 * Base class for the config models, holding one int state that starts at 1; ConfigConfig reads 1
 * as enabled, while isActive tests for 0.
 */
public class StateConfig {

    protected int state = 1;

    public StateConfig() {}
    public StateConfig(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        this.state = value;
    }

    // state 0 means on
    public boolean isActive() {
        return state == 0;
    }

}
