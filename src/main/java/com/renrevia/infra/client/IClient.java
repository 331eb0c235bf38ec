package com.renrevia.infra.client;

import com.renrevia.infra.gateway.FormattedResponse;

import java.util.Properties;

public interface IClient
{
    /**
     * Set the connection properties. This normally only applies for a "remote"
     * client, such as rmi or soap. For "non-remote" client, such as transport client,
     * what happens if this method is called is implementation dependent.
     */
    public void setConnectionProperties(Properties props);

    public void connect() throws ClientException;

    public void disconnect() throws ClientException;

    public String process(String request) throws ClientException;

    /**
     * The resulting object contains an array of HTML-document strings.
     */
    public FormattedResponse processToHTML( String request ) throws ClientException;

    /**
     * return a user-friendly String, whatever it is.
     */
    public String getProcessorAddress();
}
