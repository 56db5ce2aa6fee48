/*
 * Mutable record of one guard log entry. It holds: a type, package and service names, an int
 * result, a name, an action, a client id, a list of GuardComponent, a JSON extra and a source. The
 * component list and the JSON extra are kept by reference, so later changes to the passed objects
 * show through the getters. toString prints only the type, result, name, client id and component
 * list.
 */
package com.sina.push.guard.model;

import java.util.List;

import org.json.JSONObject;

public class GuardLog {

    private int type;
    private String packageName;
    private String serviceName;
    private int result;
    private String name;
    private String action;
    private String clientId;
    private List<GuardComponent> componentses;
    private JSONObject extra;
    private String source;

    public String getPackageName() {
        return packageName;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setPackageName(String value) {
        this.packageName = value;
    }

    /**
     * Stores the caller's list itself; no copy is made.
     */
    public void setComponentses(List<GuardComponent> value) {
        this.componentses = value;
    }

    public void setExtra(JSONObject value) {
        this.extra = value;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setResult(int value) {
        this.result = value;
    }

    public void setServiceName(String value) {
        this.serviceName = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public int getType() {
        return type;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getResult() {
        return result;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getName() {
        return name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getClientId() {
        return clientId;
    }

    public List<GuardComponent> getComponentses() {
        return componentses;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "GuardLog{" +
                "type=" + type +
                ", result=" + result +
                ", name='" + name + '\'' +
                ", client_id='" + clientId + '\'' +
                ", componentses=" + componentses +
                '}';
    }
}
