package com.renrevia.infra.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.xml.transform.Templates;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Templates from the classpath (xsl/) or from another location.
 */
public class TemplateLocationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        assertNull(CustomResolver.getAlternateTemplateLocation(config));

        when(context.getInitParameter("templateLocation")).thenReturn(" file:C:\\templates\\ ");
        assertEquals("file:C:/templates", CustomResolver.getAlternateTemplateLocation(config));

        System.setProperty("templateLocation", "file:/short/");
        try {
            assertEquals("file:/short", CustomResolver.getAlternateTemplateLocation(config));
            System.setProperty(CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY, "file:/long");
            assertEquals("file:/long", CustomResolver.getAlternateTemplateLocation(config));
        } finally {
            System.clearProperty("templateLocation");
            System.clearProperty(CustomResolver.ALTERNATE_TEMPLATE_LOCATION_PROPERTY);
        }
    }

    @Test
    public void templatesLoadFromTheOtherLocationElseFromTheClasspath() throws Exception {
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
            AbstractAgent.loadTemplates(null);
        }
        assertTrue(render(AbstractAgent.getTemplate("QUESTION_ANSWER")).contains("<title>RenreVia</title>"));
    }
}
