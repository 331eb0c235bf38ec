/*
 * Client exception whose message code is fixed, e.g. type x reports "(CLIENT_TYPE_NOT_SUPPORTED,
 * x)".
 */
package com.renrevia.infra.client;

public class ClientTypeNotSupportedException extends ClientException
{
    private static final long serialVersionUID = 8100L;

    protected ClientTypeNotSupportedException()
    {
    }

    public ClientTypeNotSupportedException(String type)
    {
        super("CLIENT_TYPE_NOT_SUPPORTED", type);
    }
}
