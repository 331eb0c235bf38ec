package com.renrevia.infra.client;

/**
 * This exception indicates that the class of a specified client type cannot be
 * found or cannot be instantiated.
 */
public class ClientClassNotFoundException extends ClientException
{
    private static final long	serialVersionUID	= 8100L;

    protected ClientClassNotFoundException()
    {
    }

    public ClientClassNotFoundException(String type, Throwable t)
    {
        super("CLIENT_CLASS_NOT_FOUND", type);
        initCause(t);
    }
}
