/*
 * Finds XSL stylesheets by name for the template loader, acting as a JAXP URIResolver. Each lookup
 * first tries a configured base location joined with each path prefix in order, then the same
 * prefixed paths on the classpath. The first URL whose stream opens is accepted. The static
 * getAlternateTemplateLocation methods read that base location from a system property or a servlet
 * init parameter and normalise it.
 */
package com.renrevia.infra.gateway;

import com.renrevia.log.ILogConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * CustomResolver Class to resolve relative paths in the templates
 */
 public class CustomResolver
   implements URIResolver, ILogConstants {

  public static final String INIT_TEMPLATE_LOCATION =
    "templateLocation";

  public static final String ALTERNATE_TEMPLATE_LOCATION_PROPERTY =
    "com.renrevia.infra.gateway.html.templateLocation";

  static {
    new String(
      "$Id: CustomResolver.java 42649 2012-06-18 16:26:55Z build.user@vendor.example $");
  }

  /**
   * Tried in this order, with each prefix placed between the base location and the href. The href
   * main.xsl yields /main.xsl, /xsl/main.xsl and /webapps/xsl/main.xsl.
   */
  protected String[] prefixes = new String[] {
    "/", "/xsl/", "/webapps/xsl/"};

  /**
   * When this is null, only the classpath is searched.
   */
  protected String baseLocation;

  public CustomResolver() {
    this.baseLocation = null;
  }

  public CustomResolver(String baseLocation) {
    this.baseLocation = baseLocation;
  }

  public CustomResolver(String baseLocation, String[] prefixes) {
    this(baseLocation);
    // Replaces the default prefixes after the one-argument constructor has stored the base.
    this.prefixes = prefixes;
  }
  
  public CustomResolver(String[] prefixes) {
    this((String)null);
    this.prefixes = prefixes;
  }
  
  /**
   * System properties take precedence, and the servlet context init parameter templateLocation is
   * read only when neither property is set. The value is trimmed, backslashes become forward
   * slashes and one trailing slash is dropped, so C:\tpl\ becomes C:/tpl.
   */
  public
  static
  synchronized
  String getAlternateTemplateLocation(ServletConfig config) {
    
    String baseLocation = CustomResolver.getAlternateTemplateLocation();
    
    if ( baseLocation == null ) {
      
      if ( config != null ) {
        baseLocation =
          config.getServletContext().getInitParameter(
            CustomResolver.INIT_TEMPLATE_LOCATION);
        if (baseLocation != null) {
          baseLocation = baseLocation.trim();
          if (baseLocation.length() > 0) {
            baseLocation =
              baseLocation.replace('\\', '/');
            if (baseLocation.endsWith("/")) {
              baseLocation =
                baseLocation.substring(0, baseLocation.length() - 1);
            }
          }
        }
      } // if ( config != null )
    } // if ( baseLocation == null )
    return baseLocation;
    
  } // getAlternateTemplateLocation(ServletConfig)

  
  public
  static
  synchronized
  String getAlternateTemplateLocation() {
    
    String baseLocation = null;
    
    String tmp =
      System.getProperty(
        CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY);
  
    // The full property name is tried first, and a blank value counts as unset.
    if ( tmp != null && (tmp = tmp.trim()).length() > 0 ) {
      
      baseLocation = tmp;
      
    } else {

      // fall back to the short property name (after the last '.')
      int idx =
        CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY.
          lastIndexOf(".");
      
      // idx is the position of the last dot, so the short name read here is templateLocation.
      if ( idx > 0 ) {
        tmp =
          System.getProperty(
            CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY.
              substring(idx+1));
        if ( tmp != null ) {
          tmp = tmp.trim();
          if ( tmp.length() > 0 ) {
            baseLocation = tmp;
          }
        }
      } // if ( idx > 0 )
    }

    // Only one trailing slash is removed, so a/b// becomes a/b/.
    if (baseLocation != null) {
      baseLocation =
        baseLocation.replace('\\', '/');
      if (baseLocation.endsWith("/")) {
        baseLocation = baseLocation.substring(0, baseLocation.length() - 1);
      }
    }
    return baseLocation;
    
  } // getAlternateTemplateLocation()
  

  /**
   * The base is joined to the path as plain text, so it must form a URL with a scheme. A bare path
   * such as /opt/tpl throws MalformedURLException, which is an IOException, and every base
   * candidate is then skipped.
   */
  public URL resolveToURL(String href) throws TransformerException {

    InputStream is = null;
    URL u = null;

    if ( baseLocation != null ) {
      for (int i = 0; i < prefixes.length; i++) {
  
        String tmp = prefixes[i] + href;
        
        try {
          u = new URL(baseLocation + tmp);
        } catch (IOException ie) {
          continue;
        }
        
        // Opening the stream only probes whether the resource exists. The stream is closed right
        // away and the URL is returned.
        try {
          is = u.openStream();
        } catch (Exception ex) {
          is = null;
        }

        if (is != null) {
          try {
            is.close();
          } catch (IOException ex) {
            // the probe is done
          }
          return u;
        } else {
          continue;
        }
  
      } // for ( int i=0; i<prefixes.length; i++ )
    } // if ( baseLocation != null )

    for (int i = 0; i < prefixes.length; i++) {

      String tmp = prefixes[i] + href;
      
      // The leading slash in every default prefix makes getResource search from the classpath root
      // rather than this class's package.
      u = getClass().getResource(tmp);
      
      if (u != null) {
        try {
          is = u.openStream();
        } catch (Exception ex) {
          is = null;
        }
      }
  
      if (is != null) {
        try {
          is.close();
        } catch (IOException ex) {
          // the probe is done
        }
        return u;
      } else {
        continue;
      }
    } // for ( int i=0; i<prefixes.length; i++ )
    
    // The message is the fixed code with the href appended directly, with no separator.
    throw new TransformerException(
        "GATEWAY_RESOURCE_NOT_FOUND" + href);
  } // resolveToURL(String)

  /**
   * The base argument is ignored, and href is always resolved by resolveToURL. The stream is
   * opened again and left open for the caller, and the URL string becomes the system ID that error
   * locators report.
   */
  @Override
  public Source resolve(String href, String base)
      throws TransformerException {

    InputStream is = null;
    URL u = null;

    u = resolveToURL(href);
    
    if (u != null) {
      try {
        is = u.openStream();
      } catch (Exception ex) {
        is = null;
      }
    }

    if (is != null) {
      return new StreamSource(is, u.toString());
    }
    
    throw new TransformerException(
        "GATEWAY_RESOURCE_NOT_FOUND" + href);
  }

} // CustomResolver
