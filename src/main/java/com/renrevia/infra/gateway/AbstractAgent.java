/*
 * Compiles the XSL stylesheets that agents render with into shared static Templates and files each
 * one under a string key in templateMap, which getTemplate reads. assureTemplates takes the
 * class-wide lock and calls loadTemplates only while the question-answer template is still null.
 * loadTemplates finds each stylesheet through a CustomResolver built on the optional alternate
 * location. The question-answer template is required, and the admin group can be waived through a
 * reflective check. Contact and CCA failures only print a warning, and the remaining keys fall
 * back to the question-answer template. getSourceLocation and getMsgLocation turn a failed compile
 * into a readable position for the rethrown exception.
 */
package com.renrevia.infra.gateway;

import com.renrevia.log.ILogConstants;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.apache.xml.utils.SAXSourceLocator;
import org.apache.xml.utils.WrappedRuntimeException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * AbstractAgent Base abstract class for agents which holds the style templates shared between agents
 */

public abstract class AbstractAgent implements ILogConstants {
    static {
        new String("$Id: AbstractAgent.java 42649 2012-06-18 16:26:55Z build.user@vendor.example $");
    }

    /**
     * Monitor that guards every load. loadTemplates locks it again when called from
     * assureTemplates, which works because Java monitors are reentrant.
     */
    protected static Object lock = new Object();
    /**
     * Created lazily on the first load and reused for every later reload.
     */
    protected static TransformerFactory tFactory = null;

    // templates used to render the html after processing
    // of questions

    public final static String INITIAL_SCREEN_TEMPLATE = "main.xsl";

    protected static Templates initialScreenStyleTemplate = null;

    public final static String QUESTION_ANSWER_TEMPLATE = "main.xsl";

    public final static String ADMIN_TEMPLATE = "admin/main.xsl";

    protected static Templates adminStyleTemplate = null;

    public static Templates questionAnswerStyleTemplate = null;

    protected final static String PROCESS_ANSWER_TEMPLATE = null;

    public static Templates processAnswerStyleTemplate = null;

    protected final static String NO_INFO_TEMPLATE = null;

    public static Templates infoNoStyleTemplate = null;

    protected final static String ERROR_TEMPLATE = null;

    protected static Templates errorStyleTemplate = null;

    protected final static String FEEDBACK_TEMPLATE = null;

    protected static Templates feedbackStyleTemplate = null;

    protected static Templates pagingStyleTemplate = null;

    protected static Templates getPageStyleTemplate = null;

    protected final static String LOGIN_TEMPLATE = null;

    protected static Templates loginStyleTemplate = null;

    public final static String CONTACT_TEMPLATE = "contact/main.xsl";

    protected static Templates contactStyleTemplate = null;

    public final static String CCA_TEMPLATE = "cca/siebel/main.xsl";

    protected static Templates ccaStyleTemplate = null;

    public final static String INFO_TEMPLATE = "info/main.xsl";

    protected static Templates infoStyleTemplate = null;

    /**
     * Map from key to template, filled by loadTemplates and read by getTemplate. Keys of templates
     * that failed to load are absent rather than mapped to null.
     */
    protected static HashMap templateMap = new HashMap();

    /**
     * Same as clinit(null, true), so templates are searched only on the classpath.
     */
    protected static void clinit() throws TransformerException {
        clinit(null, true);
    }

    protected static void clinit(String alternateTemplateLocation,
            boolean loadTemplates) throws TransformerException {

        // With loadTemplates false nothing happens, and any templates already loaded stay in
        // place.
        if (loadTemplates) {
            assureTemplates(alternateTemplateLocation);
        }

    }

    public static void assureTemplates() throws TransformerException {

        assureTemplates(null);
    }

    public static void assureTemplates(String alternateTemplateLocation)
            throws TransformerException {

        synchronized (lock) {
            // This field doubles as the loaded flag. It is assigned first in loadTemplates, so a
            // failure in any later step leaves it set and later calls do not retry the load.
            if (questionAnswerStyleTemplate == null) {
                loadTemplates(alternateTemplateLocation);
            }
        }
    }

    protected static void loadTemplates(String alternateTemplateLocation)
            throws TransformerException {

        // Holding the lock for the whole method keeps two loads from interleaving their writes to
        // the shared fields and map.
        synchronized (lock) {
            if (tFactory == null) {
                tFactory = TransformerFactory.newInstance();
            }

            // Cleared first so that a key whose template fails this time does not keep a template
            // from an earlier load.
            templateMap.clear();

            // Each name is looked up under the alternate location first and then on the classpath.
            // See resolveToURL.
            CustomResolver resolver = new CustomResolver(alternateTemplateLocation);

            try {
                questionAnswerStyleTemplate = tFactory
                        .newTemplates(resolver.resolve(QUESTION_ANSWER_TEMPLATE,
                                ""));

                templateMap.put("QUESTION_ANSWER", questionAnswerStyleTemplate);
            } catch (TransformerException ex) {
                // The question-answer template is mandatory, so any failure is rethrown with the
                // stylesheet position as the message, for example "; SystemID: main.xsl; Line#:
                // 12".
                SourceLocator srcLoc = getSourceLocation(ex);
                String msgLoc = getMsgLocation(srcLoc);
                throw new TransformerException(msgLoc, srcLoc, ex);
            }

            try {
                // INITIAL_SCREEN_TEMPLATE names the same file as QUESTION_ANSWER_TEMPLATE, but it
                // is compiled again into its own Templates object.
                initialScreenStyleTemplate = tFactory.newTemplates(resolver
                        .resolve(INITIAL_SCREEN_TEMPLATE, ""));
                templateMap.put("INITIAL_SCREEN", initialScreenStyleTemplate);

                // If the admin compile fails, the finally block still compiles INFO and the admin
                // exception then reaches the catch below. If INFO also fails, its exception
                // replaces the admin one.
                try {
                    adminStyleTemplate = tFactory.newTemplates(resolver
                            .resolve(ADMIN_TEMPLATE, ""));
                    templateMap.put("ADMIN", adminStyleTemplate);
                } finally {
                    // the info template loads even when the admin template is missing
                    infoStyleTemplate = tFactory.newTemplates(resolver
                            .resolve(INFO_TEMPLATE, ""));
                    templateMap.put("INFO", infoStyleTemplate);
                }
            } catch (TransformerException ex) {
                // This catch handles a failure of any of the three compiles above, not only the
                // admin one. A missing initial-screen or info stylesheet is therefore waived the
                // same way.
                SourceLocator srcLoc = getSourceLocation(ex);
                String msgLoc = getMsgLocation(srcLoc);

                // Admin templates may be optional: ask the Instance
                // (looked up reflectively) and, if allowed, only log a
                // warning and continue.
                try {
                    Class instanceClass = Class
                            .forName("com.renrevia.infra.Instance");
                    Method getInstanceMethod = null;
                    Object instanceObject = null;

                    try {

                        // getInstance is static, so it is invoked with a null target.
                        getInstanceMethod = instanceClass
                                .getDeclaredMethod("getInstance",
                                        (Class[]) null);
                        instanceObject = getInstanceMethod.invoke(null,
                                (Object[]) null);

                        Class instanceRoleOperationClass = Class
                                .forName("com.renrevia.infra.InstanceRoleOperation");

                        Method isOperationAllowedMethod = instanceClass
                                .getDeclaredMethod("isOperationAllowed",
                                        instanceRoleOperationClass);

                        Field adminTemplatesOptionalField = instanceClass
                                .getDeclaredField("ADMIN_TEMPLATES_ARE_OPTIONAL");

                        // The value of the static field is passed as the operation to ask about,
                        // and the answer is the Boolean that isOperationAllowed returns.
                        Boolean isOptional = (Boolean) isOperationAllowedMethod
                                .invoke(instanceObject, adminTemplatesOptionalField
                                        .get(null));

                        // When the operation is not allowed, this TransformerException is caught
                        // by none of the clauses below. loadTemplates then fails before the
                        // contact, CCA and fallback templates are set.
                        if (isOptional.equals(Boolean.FALSE)) {
                            throw new TransformerException(ex
                                    .getMessageAndLocation(), ex.getLocator(),
                                    ex);
                        }

                        // When it is allowed, the warning goes through the log object that the
                        // Instance returns. Its event method takes an int level and a message, and
                        // rundown is called on the log after the event.
                        Method logMethod = instanceClass.getDeclaredMethod(
                                "log", (Class[]) null);
                        Object logObject = logMethod.invoke(instanceObject,
                                (Object[]) null);

                        Method logEventMethod = logObject.getClass()
                                .getDeclaredMethod("event",
                                        int.class, String.class);
                        logEventMethod.invoke(logObject, new Integer(WARN_MSG),
                                "ADMIN_TEMPLATES_NOT_AVAILABLE:" + msgLoc);

                        Method rundownMethod = logObject.getClass()
                                .getDeclaredMethod("rundown",
                                        (Class[]) null);
                        rundownMethod.invoke(logObject, (Object[]) null);

                    } catch (NoSuchFieldException ex2) {
                        // Reflection failures here and in the outer catches are only printed, and
                        // loading carries on as if the templates were optional.
                        ex2.printStackTrace();
                    } catch (NoSuchMethodException ex2) {
                        ex2.printStackTrace();
                    }

                } catch (InvocationTargetException ex3) {
                    ex3.printStackTrace();
                } catch (IllegalAccessException ex3) {
                    ex3.printStackTrace();
                } catch (ClassNotFoundException ex3) {
                    // Instance may not be available in this context
                    System.err.println("Warning: Unable to load optional templates.");
                }

            }

            try {
                // Contact and CCA stylesheets are not required. Any exception prints a banner,
                // resets the field to null and stores no CONTACT or CCA key.
                contactStyleTemplate = tFactory.newTemplates(resolver.resolve(
                        CONTACT_TEMPLATE, ""));
                templateMap.put("CONTACT", contactStyleTemplate);
            } catch (Exception tex) {
                // if missing not fatal but required to work properly
                System.err
                        .println("*****************************************************************************************************************");
                System.err
                        .println("Assuming non-fatal error: contact-template not found.  Contact deflection integration will not function properly.");
                System.err
                        .println("*****************************************************************************************************************");
                contactStyleTemplate = null;
            }

            try {
                ccaStyleTemplate = tFactory.newTemplates(resolver.resolve(
                        CCA_TEMPLATE, ""));
                templateMap.put("CCA", ccaStyleTemplate);
            } catch (Exception tex) {
                // if missing not fatal but required to work properly
                System.err
                        .println("*****************************************************************************************************************");
                System.err
                        .println("Assuming non-fatal error: cca-template not found.  Call center integration will not function properly");
                System.err
                        .println("*****************************************************************************************************************");
                ccaStyleTemplate = null;
            }

            // PROCESS_ANSWER_TEMPLATE is null, so the else branch runs. The ERROR, LOGIN and
            // FEEDBACK blocks below work the same way, and all four keys end up holding the
            // question-answer template.
            if (PROCESS_ANSWER_TEMPLATE != null) {
                processAnswerStyleTemplate = tFactory.newTemplates(resolver
                        .resolve(PROCESS_ANSWER_TEMPLATE, ""));
            } else {
                processAnswerStyleTemplate = questionAnswerStyleTemplate;
            }
            templateMap.put("ANSWER", processAnswerStyleTemplate);

            if (ERROR_TEMPLATE != null) {
                errorStyleTemplate = tFactory.newTemplates(resolver.resolve(
                        ERROR_TEMPLATE, ""));
            } else {
                // default to main template
                errorStyleTemplate = questionAnswerStyleTemplate;
            }
            templateMap.put("ERROR", errorStyleTemplate);

            if (LOGIN_TEMPLATE != null) {
                loginStyleTemplate = tFactory.newTemplates(resolver.resolve(
                        LOGIN_TEMPLATE, ""));
            } else {
                // default to main template
                loginStyleTemplate = questionAnswerStyleTemplate;
            }
            templateMap.put("LOGIN", loginStyleTemplate);

            if (FEEDBACK_TEMPLATE != null) {
                feedbackStyleTemplate = tFactory.newTemplates(resolver
                        .resolve(FEEDBACK_TEMPLATE, ""));
            } else {
                // default to main template
                feedbackStyleTemplate = questionAnswerStyleTemplate;
            }
            templateMap.put("FEEDBACK", feedbackStyleTemplate);

            // default to main template
            pagingStyleTemplate = questionAnswerStyleTemplate;
            // PAGING and GET_PAGE have no name constant and always share the question-answer
            // template.
            templateMap.put("PAGING", pagingStyleTemplate);

            getPageStyleTemplate = questionAnswerStyleTemplate;
            templateMap.put("GET_PAGE", getPageStyleTemplate);

        }
    }

    /**
     * Get the stylesheet source locator from an exception.
     * 
     * @param transformerException TransformerException
     * @return SourceLocator
     */
    protected static SourceLocator getSourceLocation(
            TransformerException transformerException) {
        Throwable cause = transformerException;
        SourceLocator locator = null;

        do {

            if (cause instanceof SAXParseException) {

                // A SAXParseException carries its own position, and SAXSourceLocator adapts it to
                // the SourceLocator interface.
                locator = new SAXSourceLocator((SAXParseException) cause);

            } else if (cause instanceof TransformerException) {

                SourceLocator causeLocator = ((TransformerException) cause)
                        .getLocator();

                // A TransformerException without a locator keeps whatever position an outer level
                // supplied.
                if (null != causeLocator) {
                    locator = causeLocator;
                }
            }

            // Each exception type exposes its wrapped cause through a different accessor. A
            // SAXParseException is a SAXException, so the walk continues through getException, and
            // any other type ends the walk.
            if (cause instanceof TransformerException) {
                cause = ((TransformerException) cause).getCause();
            } else if (cause instanceof WrappedRuntimeException) {
                cause = ((WrappedRuntimeException) cause).getException();
            } else if (cause instanceof SAXException) {
                cause = ((SAXException) cause).getException();
            } else {
                cause = null;
            }
        } while (null != cause);

        return locator;
    }

    protected static String getMsgLocation(SourceLocator locator) {
        StringBuffer sbuffer = new StringBuffer();

        if (null != locator) {
            String systemID = locator.getSystemId();
            int line = locator.getLineNumber();
            int column = locator.getColumnNumber();

            if (null != systemID) {
                sbuffer.append("; SystemID: ");
                sbuffer.append(systemID);
            }
            if (0 != line) {
                sbuffer.append("; Line#: ");
                sbuffer.append(line);
            }
            if (0 != column) {
                sbuffer.append("; Column#: ");
                sbuffer.append(column);
            }
        }

        return sbuffer.toString();
    }

    /**
     * Keys are the strings used in loadTemplates, such as QUESTION_ANSWER or CONTACT. It returns
     * null for an absent key or before any load, and it takes no lock.
     */
    public static Templates getTemplate(String key) {
        return (Templates) templateMap.get(key);
    }

    protected AbstractAgent() {
        super();
    }
}
