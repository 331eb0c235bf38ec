/*
 * Exception that carries a type string, handed to ClientException, plus a message code that stays
 * "unknown" until a subclass sets it. Constructors that take a cause first run a message-only
 * constructor, then attach the cause with initCause. main builds one around a nested
 * RuntimeException and prints its stack trace.
 */
package com.renrevia.infra.gateway;

import com.renrevia.infra.client.ClientException;

/**
 * AgentException Base class for Agent exceptions
 */
public class AgentException extends ClientException {

    private static final long serialVersionUID = 8100L;
    public static String UNKNOWN_ERROR = "unknown";

    private String msgCode = UNKNOWN_ERROR;

    /**
     * Constructors
     */
    public AgentException(String msg) {
        // Message-only constructors fall back to the type AGENT_EXCEPTION.
        super("AGENT_EXCEPTION", msg);
    }

    public AgentException(String type, String msg) {
        super(type, msg);
    }

    public AgentException(String msg, Throwable t) {
        this(msg);
        this.initCause(t);
    }

    public AgentException(String type, String msg, Throwable t) {
        this(type, msg);
        this.initCause(t);
    }

    public AgentException(Throwable t) {
        this("Nested Exception");
        this.initCause(t);
    }

    protected void setMessageCode(String msgCode) {

        this.msgCode = msgCode;
    }

    public String getMessageCode() {
        return msgCode;
    }

    public static void main(String[] args) {
        AgentException ce = new AgentException("abc", new RuntimeException(
                "here"));
        ce.printStackTrace();
    }
}
