/*
 * Runs every test twice, once per factory named in factories, to show that the JDK-regex and
 * ORO-regex implementations filter request items alike. Each test builds a factory over a mocked
 * ServletContext. Its requestFilters init parameter is either null, which the assertions show
 * selects built-in filters, or an XML definition. A filter from that factory then wraps a mocked
 * request and is queried. Rejected parameter values come back as null and rejected header values
 * as an empty string, and rejections are written to the log.
 */
package com.renrevia.infra.gateway.html13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.renrevia.infra.gateway.html.RequestItemsFilter;
import com.renrevia.infra.gateway.html.RequestItemsFilterFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Request parameters and headers checked against the filter patterns, with the
 * JDK regular expressions (Impl14) and with the ORO ones (Impl13).
 */
@RunWith(Parameterized.class)
public class RequestItemsFilterTest {

    /**
     * One filter, digits, accepts one to five digits unless its reject pattern also finds a
     * leading zero; the parameter zip is bound to it by exact name, and headers are bound to it by
     * a regex on their names.
     */
    private static final String REQUEST_FILTERS = "<requestFilters>"
            + "<filter name=\"digits\"><acceptPattern>^[0-9]{1,5}$</acceptPattern>"
            + "<rejectPattern>0[0-9]*</rejectPattern></filter>"
            + "<parameterFilter><match type=\"string\">zip</match><filterName>digits</filterName></parameterFilter>"
            + "<headerFilter><match type=\"regex\">^x-id-.*</match><filterName>digits</filterName></headerFilter>"
            + "</requestFilters>";

    /**
     * Each row becomes the constructor argument, and {0} names each run after it.
     */
    @Parameters(name = "{0}")
    public static Collection factories() {
        return Arrays.asList(new Object[][] {{"Impl14"}, {"Impl13"}});
    }

    private final String impl;

    /**
     * Gathers what the factory logs; JUnit builds a new test instance for each method, so each
     * test sees only its own entries.
     */
    private final StringWriter log = new StringWriter();

    public RequestItemsFilterTest(String impl) {
        this.impl = impl;
    }

    private RequestItemsFilter filter(String requestFilters, HttpServletRequest request) {
        ServletContext context = mock(ServletContext.class);
        when(context.getInitParameter("requestFilters")).thenReturn(requestFilters);
        PrintWriter pw = new PrintWriter(log);
        // Picks the implementation by the run's name; any name other than Impl14 gets Impl13.
        RequestItemsFilterFactory factory = impl.equals("Impl14")
                ? (RequestItemsFilterFactory) new RequestItemsFilterFactoryImpl14(context, pw, false)
                : new RequestItemsFilterFactoryImpl13(context, pw, false);
        return factory.newInstance(request, false);
    }

    /**
     * Each parameter row is a name followed by its values, and each header row is a name and one
     * value. Names not stubbed here get Mockito's default of null, which is how the absent
     * parameter is tested.
     */
    private static HttpServletRequest request(String[][] parameters, String[][] headers) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        for (int i = 0; i < parameters.length; i++) {
            when(request.getParameterValues(parameters[i][0]))
                    .thenReturn(Arrays.copyOfRange(parameters[i], 1, parameters[i].length));
        }
        for (int i = 0; i < headers.length; i++) {
            when(request.getHeaders(headers[i][0]))
                    .thenReturn(Collections.enumeration(Arrays.asList(headers[i][1])));
        }
        return request;
    }

    @Test
    public void parametersOutsideTheirPatternAreDropped() {
        RequestItemsFilter filter = filter(null, request(new String[][] {
            {"question_box", "how do I reset my password?"},
            {"page_number", "12"},
            {"answer_id", "12a"},
            {"color", "blue", "<script>", "red"},
            {"sfield:PASSWORD", "<any>thing"},
            {"turl", "#2F"},
        }, new String[0][]));

        assertEquals("how do I reset my password?", filter.getParameter("question_box"));
        assertEquals("12", filter.getParameter("page_number"));
        // 12a fails the filter applied to answer_id, and the log check below expects it named with
        // its value index and the filter integer.
        assertNull(filter.getParameter("answer_id"));
        // Only the rejected value becomes null; the array keeps its length and the order of the
        // other values.
        assertArrayEquals(new String[] {"blue", null, "red"}, filter.getParameterValues("color"));
        assertEquals("<any>thing", filter.getParameter("sfield:PASSWORD"));
        assertNull(filter.getParameter("turl"));
        assertNull(filter.getParameter("absent"));
        String logged = log.toString();
        assertEquals(true, logged.contains("Rejected request parameter")
                && logged.contains("name: answer_id[0]:") && logged.contains("filter: integer"));
    }

    @Test
    public void headersOutsideTheirPatternAreDropped() {
        RequestItemsFilter filter = filter(null, request(new String[0][], new String[][] {
            {"Referer", "http://localhost:8080/gateway/ui?ui_mode=question"},
            {"Accept", "text/html"},
            {"X-Evil", "<script>"},
            {"Content-Type", "text/html; charset=\"UTF-8\""},
        }));

        assertEquals("http://localhost:8080/gateway/ui?ui_mode=question", filter.getHeader("Referer"));
        assertEquals("text/html", filter.getHeader("Accept"));
        // A rejected header reads as an empty string, not as null the way a rejected parameter
        // does.
        assertEquals("", filter.getHeader("X-Evil"));
        assertEquals("text/html; charset=\"UTF-8\"", filter.getHeader("Content-Type"));
    }

    @Test
    public void filtersFromTheRequestFiltersContextParameter() {
        RequestItemsFilter filter = filter(REQUEST_FILTERS, request(new String[][] {
            {"zip", "12345", "123456", "012"},
            {"zip2", "123456"},
        }, new String[][] {
            {"X-Id-Customer", "42"},
            {"X-Id-Order", "042"},
            {"X-Name", "42"},
        }));

        // Traced: 12345 passes; 123456 has six digits and fails the accept pattern; 012 passes the
        // accept pattern but matches the reject pattern.
        assertArrayEquals(new String[] {"12345", null, null}, filter.getParameterValues("zip"));
        // zip2 has no parameter filter in the definition, and the test expects it to pass through
        // unchanged.
        assertEquals("123456", filter.getParameter("zip2"));
        // The header pattern is lowercase, yet the test expects X-Id-Customer to match it, so the
        // name is matched regardless of case.
        assertEquals("42", filter.getHeader("X-Id-Customer"));
        // 042 has a leading zero and so matches the reject pattern.
        assertEquals("", filter.getHeader("X-Id-Order"));
        // X-Name matches no header filter, and its value stays.
        assertEquals("42", filter.getHeader("X-Name"));
    }

    @Test
    public void theExternalDtdOfTheRequestFiltersIsNotLoaded() {
        // The DOCTYPE names a file that does not exist; the digits filter still drops zip=123456,
        // which shows the definition was read without fetching that file.
        RequestItemsFilter filter = filter("<!DOCTYPE requestFilters SYSTEM \"no-such-requestFilters.dtd\">" + REQUEST_FILTERS,
                request(new String[][] {{"zip", "123456"}}, new String[0][]));

        assertNull(filter.getParameter("zip"));
    }

    @Test(expected = RuntimeException.class)
    public void anUnknownFilterInTheRequestFiltersStopsTheStartup() {
        // The test expects the filter name that is never defined to raise a RuntimeException while
        // the filter is being built.
        filter("<requestFilters><parameterFilter><match type=\"string\">zip</match>"
                + "<filterName>no-such-filter</filterName></parameterFilter></requestFilters>",
                request(new String[0][], new String[0][]));
    }
}
