package com.sina.push.guard.model;

/**
 * Union setting whose state is set to 0, so isActive is true. The service name is the action
 * string that Builder.setUnionOn passes in. toString prints only the state.
 */
public class UnionConfig extends StateConfig {

    private String serviceName;

    public UnionConfig(String serviceName) {
        super(0);
        setServiceName(serviceName);
    }

    public static UnionConfig create(String serviceName) {
        return new UnionConfig(serviceName);
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("LUnionConfig:{\n")
                .append("    state:").append(state).append('\n')
                .append("}")
                .toString();
    }
}
