package com.renrevia.infra.gateway;

import java.io.Serializable;

/**
 * AgentResponse Base interface from which all agent responses are derived
 */
public interface AgentResponse extends Serializable {

    /**
     * Retrieve the language passed into the request.
     * 
     * @return String
     */
    String getLanguage();

}
