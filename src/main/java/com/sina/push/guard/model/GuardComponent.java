/*
 * Mutable record of one component: its package name, component name, action and an int result.
 * Fields start as null or 0 until set, and toString prints all four.
 */
package com.sina.push.guard.model;

public class GuardComponent {
    private String packageName;
    private String componentName;
    private String action;
    private int result;

    public String getPackageName() {
        return packageName;
    }

    public void setResult(int value) {
        this.result = value;
    }

    public void setPackageName(String value) {
        this.packageName = value;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String value) {
        this.componentName = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "GuardComponent{" +
                "packageName='" + packageName + '\'' +
                ", componentName='" + componentName + '\'' +
                ", action='" + action + '\'' +
                ", result=" + result +
                '}';
    }
}
