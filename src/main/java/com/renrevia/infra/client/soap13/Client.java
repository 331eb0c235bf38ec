/*
 * Sends each request as one rpc-encoded SOAP call, through the Apache SOAP library, to a service
 * named by a URN at a fixed URL. setConnectionProperties must run before process or processToHTML,
 * because it fills the urn, url and optional timeout fields those calls read. connect and
 * disconnect do nothing, since every request builds and invokes its own Call. Both request methods
 * turn a SOAP fault, or any other failure during the call, into a ClientException.
 */
package com.renrevia.infra.client.soap13;

import com.renrevia.infra.client.ClientException;
import com.renrevia.infra.client.IClient;
import com.renrevia.infra.gateway.FormattedResponse;

import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

public class Client implements IClient
{
    static {
        new String( "$Id: Client.java 42649 2012-06-18 16:26:55Z developer@vendor.example $" );
    }

    // url and urn are mandatory, timeout is optional
    public static final String URL="url";
    public static final String URN="urn";
    public static final String TIMEOUT="timeout";


    protected String serviceId;
    protected URL serviceURL;
    /**
     * Null means no timeout is set on the call.
     */
    protected Integer timeout;

    public Client()
    {
    }

    /**
     * Any failure here is printed and rethrown as an unchecked RuntimeException, so the caller
     * never sees a ClientException from this method. That covers null props, a missing or
     * malformed url, a non-numeric timeout and a checkConfig rejection.
     */
    public void setConnectionProperties( Properties props )
    {
        try
        {
            serviceId = props.getProperty( URN );

            String tmp = props.getProperty( URL );
            serviceURL = new URL( tmp );

            tmp = props.getProperty( TIMEOUT );
            // A missing or blank timeout leaves the field null, while " 500 " is trimmed and
            // parsed to 500.
            if ( tmp != null && (tmp=tmp.trim()).length() > 0 )
                timeout = new Integer( tmp );

            checkConfig();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            RuntimeException rex = new RuntimeException( "bad soap configuration" );
            throw rex;
        }
    }

    /**
     * Zero passes the timeout check; only negative values are rejected.
     */
    protected void checkConfig() throws ClientException
    {
        if ( serviceId == null || serviceId.length() == 0 )
            throw new ClientException( "No URN for soap client") ;
        if ( serviceURL == null )
            throw new ClientException( "No URL for soap client") ;
        if ( timeout != null && timeout.intValue() < 0 )
            throw new ClientException( "Bad timeout " + timeout + " detected  for soap client") ;
    }

    public String process( String inXML ) throws ClientException
    {
        String rc = null;

        try
        {
            Call call = new Call();
            call.setTargetObjectURI( serviceId );
            call.setMethodName( "process" );
            call.setEncodingStyleURI( "http://schemas.xmlsoap.org/soap/encoding/" );
            if ( timeout != null )
                call.setTimeout( timeout );

            Vector params = new Vector();
            Parameter p = new Parameter( "xmlServiceRequest", String.class, inXML, null );
            params.addElement( p );
            call.setParams( params );

            // The empty second argument is the SOAP action, and the call is posted to serviceURL.
            Response response = call.invoke( serviceURL, "" );
            if ( response.generatedFault() )
            {
                Fault fault = response.getFault();
                String msg = "Fault Code = " + fault.getFaultCode() + " Message = "
                    + fault.getFaultString();

                // The Throwable handler below catches this and wraps it again, so callers get
                // "SOAP call failed." with this fault message in the cause.
                throw new ClientException( "SOAP call failed. Reason: " + msg );
            }

            Parameter result = response.getReturnValue();
            // The return value is made into text with toString(), whatever its type.
            rc = result.getValue().toString();
        }
        catch ( ThreadDeath td )
        {
            // ThreadDeath passes through unchanged, so stopping a thread is not turned into a
            // ClientException.
            throw td;
        }
        catch ( Throwable t )
        {
            throw new ClientException( "SOAP call failed.", t );
        }

        return rc;
    }

    public FormattedResponse processToHTML( String inXML ) throws ClientException
    {
        FormattedResponse rc = null;

        try
        {
            Call call = new Call();
            call.setTargetObjectURI( serviceId );
            call.setMethodName( "processToHTML" );
            call.setEncodingStyleURI( "http://schemas.xmlsoap.org/soap/encoding/" );
            if ( timeout != null )
                call.setTimeout( timeout );

            Vector params = new Vector();
            Parameter p = new Parameter( "xmlServiceRequest", String.class, inXML, null );
            params.addElement( p );
            call.setParams( params );

            Response response = call.invoke( serviceURL, "" );
            if ( response.generatedFault() )
            {
                Fault fault = response.getFault();
                String msg = "Fault Code = " + fault.getFaultCode() + " Message = "
                    + fault.getFaultString();

                throw new ClientException( "SOAP call failed. Reason: " + msg );
            }

            Parameter result = response.getReturnValue();
            // Expects a String array. Another type fails the cast and is reported as a
            // ClientException, and a null array makes this method return null.
            String[] tmp = (String[]) result.getValue();
            if ( tmp != null )
                rc = new FormattedResponse( tmp );
        }
        catch ( Throwable t )
        {
            throw new ClientException( "SOAP call failed.", t );
        }

        return rc;
    }

    public void connect() throws ClientException
    {
    }

    public void disconnect() throws ClientException
    {
    }

    public String getProcessorAddress()
    {
        // Example: urn "svc" and url U give "soap: svc@U". Before configuration, both parts print
        // as null.
        return "soap: " + serviceId + "@" + serviceURL;
    }
}
