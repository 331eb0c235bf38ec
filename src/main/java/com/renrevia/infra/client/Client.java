/*
 * Wraps one IClient implementation, chosen by a type string and the running JDK, loads it by
 * reflection, connects it and forwards request strings to it. The constructor picks a class name,
 * builds it through client(String), hands over connection properties only on the pre-1.4 or "13"
 * path, then calls connect(). process and processToHTML delegate to that same instance, and
 * finalize disconnects it. The command-line entry point reads request text from one file, sends it
 * through a client and writes the reply to another file.
 */
package com.renrevia.infra.client;

import com.renrevia.infra.gateway.FormattedResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

public class Client
{
    /**
     * Set once by the constructor and never null after it succeeds, because client(String) either
     * returns an instance or throws.
     */
    protected IClient client = null;

    /**
     * same as this( null, null ).
     */
    public Client() throws ClientException
    {
        this(null, null);
    }

    /**
     * same as this(null, props).
     */
    public Client(Properties props) throws ClientException
    {
        this(null, props);
    }

    /**
     * Creates a client of the given type: <br>
     * <ul>
     * <li>transport</li>
     * <li>ejb</li>
     * <li>jax-rpc</li>
     * <li>soap</li>
     * <li>soap13</li>
     * <li>rmi13</li>
     * </ul>
     * On jdk14 and above, a null or empty type means "transport". Below jdk14, or when the type
     * ends with "13", only soap13 and rmi13 are available ("soap" and "rmi" map to them) and a
     * null or empty type means "soap13". Any other type throws ClientTypeNotSupportedException.
     */
    public Client(String type, Properties props) throws ClientException
    {
        // Example: "rmi13" ends with "13" and takes this branch on any JDK, while "rmi" on JDK 1.4
        // or later falls to the else branch and is rejected. "soap" gives the soap client on 1.4
        // and later, but the soap13 client below 1.4.
        if (!ClientHelper.checkJDK14() || (type != null && type.endsWith("13")))
        {
            // The trim happens inside the condition, so the later comparisons and the exception
            // message all see the trimmed type.
            if (type == null || (type = type.trim()).length() == 0
                || type.equalsIgnoreCase("soap") || type.equalsIgnoreCase("soap13"))
            {
                client = client("com.renrevia.infra.client.soap13.Client");
                client.setConnectionProperties(props);
            }
            else if (type.equalsIgnoreCase("rmi") || type.equalsIgnoreCase("rmi13"))
            {
                client = client("com.renrevia.infra.client.rmi13.Client");
                client.setConnectionProperties(props);
            }
            else
            {
                throw new ClientTypeNotSupportedException(type);
            }
        }
        else
        {
            // The clients chosen in this branch get no properties from this constructor, so props
            // is unused here.
            if (type == null || (type = type.trim()).length() == 0
                || type.equalsIgnoreCase("transport"))
            {
                client = client("com.renrevia.infra.client.transport.Client");
            }
            else if (type.equalsIgnoreCase("ejb"))
            {
                client = client("com.renrevia.infra.client.ejb.Client");
            }
            else if (type.equalsIgnoreCase("jax-rpc"))
            {
                client = client("com.renrevia.infra.client.jaxrpc.Client");
            }
            else if (type.equalsIgnoreCase("soap"))
            {
                client = client("com.renrevia.infra.client.soap.Client");
            }
            else
            {
                throw new ClientTypeNotSupportedException(type);
            }
        }

        // connect() runs whichever branch was taken, so a connection failure is thrown from this
        // constructor.
        client.connect();
    }

    /**
     * The named class needs an accessible no-argument constructor. A missing, inaccessible or
     * abstract class becomes ClientClassNotFoundException with the original as cause, while a
     * class that is not an IClient fails the cast with ClassCastException.
     */
    private IClient client(String className) throws ClientException
    {
        IClient rc = null;
        try
        {
            rc = (IClient) Class.forName(className).newInstance();
        }
        catch (ClassNotFoundException ex)
        {
            throw new ClientClassNotFoundException(className, ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new ClientClassNotFoundException(className, ex);
        }
        catch (InstantiationException ex)
        {
            throw new ClientClassNotFoundException(className, ex);
        }

        return rc;
    }

    /**
     * Runs only when the garbage collector finalizes this object, so the moment of disconnection
     * is not under the caller's control.
     */
    public void finalize() throws ClientException
    {
        client.disconnect();
    }

    public String process(String request) throws ClientException
    {
        return client.process(request);
    }

    public FormattedResponse processToHTML(String request) throws ClientException
    {
        return client.processToHTML(request);
    }

    public static void main(String[] args) throws Exception
    {
        String type = null;
        Properties props = new Properties();
        int i = 0;
        // Options come first: "-t" takes the next argument as the type and "-p" takes the next as
        // key=value. The first other argument ends parsing, with i left on it. Example: "-t soap13
        // -p url=U in.xml out.xml" leaves i at 4.
        for (i = 0; i < args.length; i++)
        {
            if (args[i].equals("-t"))
            {
                type = args[++i];
            }
            else if (args[i].equals("-p"))
            {
                String tmp = args[++i];
                // Splits at the first "=", so "a=b=c" sets key a to "b=c". An entry with no "=" is
                // dropped.
                int idx = tmp.indexOf("=");
                if (idx >= 0)
                    props.setProperty(tmp.substring(0, idx), tmp.substring(idx + 1));
            }
            else
            {
                break;
            }
        }

        // Exactly two arguments must remain after the options: the input file and then the output
        // file.
        if (args.length - i != 2)
        {
            System.out.println("too few arguments!");
            System.exit(1);
        }

        try
        {
            // Both files are opened as UTF-8 before the client is built, so a missing input file
            // fails before any connection attempt.
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                args[i++]), "UTF-8"));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(args[i++]), "UTF-8")));

            Client c = new Client(type, props);

            c.process(in, out);
            in.close();
            out.flush();
            out.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Skips blank lines and lines starting with "#" and joins the rest with no separator into one
     * request. The single reply is written as one line. The reader and writer are left open here;
     * main closes them.
     */
    public void process(BufferedReader reader, PrintWriter writer) throws Exception
    {
        String line = null;
        StringBuffer msg = new StringBuffer();

        while ((line = reader.readLine()) != null)
        {
            if (line.startsWith("#") || line.length() == 0)
                continue;

            msg.append(line);
        }

        writer.println(client.process(msg.toString()));
    }
}
