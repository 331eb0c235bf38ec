package com.renrevia.infra.gateway;

import java.io.Serializable;

/**
 * AgentRequest Base interface from which all agent requests are derived
 */
public interface AgentRequest extends Serializable {

    public void addArgument(String name, String value);

    void addUserAgentRequestParameter(String name, String value);

    void addUserAgentRequestHeader(String name, String value);

    void addUserAgentRequestAttribute(String name, String value);
}
