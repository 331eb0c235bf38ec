/*
 * Unchecked Error thrown by ClientHelper's assure methods, whose message names the required
 * version, e.g. 1.5 yields "JRE is not of version 1.5 or higher."
 */
package com.renrevia.infra.client;

class JREVersionNotAvailableError extends Error
{
    static {
        new String( "$Id: JREVersionNotAvailableError.java 42649 2012-06-18 16:26:55Z developer@vendor.example $" );
    }

    public JREVersionNotAvailableError( double version )
    {
        super( "JRE is not of version " + version +" or higher." );
    }

    public static void main( String[] args )
    {
        ( new JREVersionNotAvailableError( 1.5 )).printStackTrace();
    }
}
