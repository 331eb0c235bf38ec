/*
 * Tests where the gateway's XSL templates come from: the alternate location lookup and its order
 * of precedence, loading templates from a folder with the classpath as fallback, loading that goes
 * on after one template fails, and resolvers that leave no open file descriptors behind. The
 * templates and the factory are static in AbstractAgent, so every test that changes them restores
 * them in a finally block.
 */
package com.renrevia.infra.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Templates from the classpath (xsl/) or from another location.
 */
public class TemplateLocationTest {

    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs the templates over a bare response message and returns the text, so tests can look for
     * a title or marker.
     */
    private static String render(Templates templates) throws Exception {
        StringWriter out = new StringWriter();
        templates.newTransformer().transform(new StreamSource(new StringReader("<message type=\"response\"/>")),
                new StreamResult(out));
        return out.toString();
    }

    @Test
    public void systemPropertyComesBeforeTheContextParameter() {
        ServletConfig config = mock(ServletConfig.class);
        ServletContext context = mock(ServletContext.class);
        when(config.getServletContext()).thenReturn(context);
        // With neither the context parameter nor a system property set, there is no alternate
        // location.
        assertNull(CustomResolver.getAlternateTemplateLocation(config));

        when(context.getInitParameter("templateLocation")).thenReturn(" file:C:\\templates\\ ");
        // The value is trimmed, backslashes become slashes and the trailing separator is dropped:
        // " file:C:\templates\ " gives "file:C:/templates".
        assertEquals("file:C:/templates", CustomResolver.getAlternateTemplateLocation(config));

        // The templateLocation system property beats the context parameter, and its trailing slash
        // is dropped too.
        System.setProperty("templateLocation", "file:/short/");
        try {
            assertEquals("file:/short", CustomResolver.getAlternateTemplateLocation(config));
            // The ALTERNATE_TEMPLATE_LOCATION_PROPERTY property beats templateLocation.
            System.setProperty(CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY, "file:/long");
            assertEquals("file:/long", CustomResolver.getAlternateTemplateLocation(config));
        } finally {
            // System properties last for the whole JVM, so both are cleared even when an assertion
            // fails.
            System.clearProperty("templateLocation");
            System.clearProperty(CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY);
        }
    }

    @Test
    public void templatesLoadFromTheOtherLocationElseFromTheClasspath() throws Exception {
        // Only main.xsl is written. QUESTION_ANSWER and ERROR both take it from the folder, while
        // ADMIN, which has no file there, still comes from the classpath.
        File dir = folder.newFolder("templates");
        FileOutputStream out = new FileOutputStream(new File(dir, "main.xsl"));
        out.write(("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\">custom main</xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
        out.close();

        try {
            AbstractAgent.loadTemplates("file:" + dir.getPath());

            assertTrue(render(AbstractAgent.getTemplate("QUESTION_ANSWER")).contains("custom main"));
            assertTrue(render(AbstractAgent.getTemplate("ERROR")).contains("custom main"));
            assertTrue(render(AbstractAgent.getTemplate("ADMIN")).contains("<title>RenreVia Administration</title>"));
        } finally {
            // Loading with null brings back the classpath templates for later tests, as the check
            // below confirms.
            AbstractAgent.loadTemplates(null);
        }
        assertTrue(render(AbstractAgent.getTemplate("QUESTION_ANSWER")).contains("<title>RenreVia</title>"));
    }

    @Test
    public void theInfoTemplateLoadsWhenTheAdminTemplateIsMissing() throws Exception {
        // The spy fails newTemplates only for a source whose system id ends in admin/main.xsl, and
        // builds every other template as usual.
        AbstractAgent.tFactory = spy(TransformerFactory.newInstance());
        doThrow(new TransformerConfigurationException("missing")).when(AbstractAgent.tFactory)
                .newTemplates(argThat(source -> source.getSystemId().endsWith("admin/main.xsl")));

        try {
            AbstractAgent.loadTemplates(null);

            // The failed ADMIN template is left null while INFO still loads, so one failure
            // doesn't stop the rest.
            assertNull(AbstractAgent.getTemplate("ADMIN"));
            assertTrue(render(AbstractAgent.getTemplate("INFO")).contains("<title>RenreVia Information</title>"));
        } finally {
            // The spy is removed and the templates are built again, so later tests don't use it.
            AbstractAgent.tFactory = null;
            AbstractAgent.loadTemplates(null);
        }
    }

    @Test
    public void resolvingATemplateLeavesNoStreamOpen() throws Exception {
        File dir = folder.newFolder("templates");
        // An empty file is enough because only resolving is tested, not parsing.
        new FileOutputStream(new File(dir, "main.xsl")).close();
        // The cast works only on a JVM whose bean is the Unix kind, which this test needs to count
        // descriptors.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // One resolver uses the folder and the other the default lookup, so both paths are
        // checked.
        CustomResolver[] resolvers = {new CustomResolver("file:" + dir.getPath()), new CustomResolver()};

        for (int r = 0; r < resolvers.length; r++) {
            long open = os.getOpenFileDescriptorCount();
            for (int i = 0; i < 100; i++) {
                resolvers[r].resolveToURL("main.xsl");
            }
            // 100 resolutions may add fewer than 50 descriptors, and one stream left open per call
            // would add about 100.
            assertTrue(os.getOpenFileDescriptorCount() - open < 50);
        }
    }
}
