/*
 * Gathers the element, parameter and value names used when requests and responses go to and from
 * XML. It also holds constraint keys, server-status and error codes, login form markers, wizard
 * fields and URL fragments. The interface extends the XML utility constants interface of the same
 * simple name, so an implementing class sees both sets. A field declared here with a name also
 * declared there hides the inherited one. Many request parameters come in pairs: a descriptive
 * name such as "QuerySource" and a short COMP_ form such as "query_src".
 */
package com.renrevia.request;

/**
 * Contains all tag names used in the request get/put XML Classes that are used to parse
 * requests and responses
 *
 */


public interface INameConstants extends com.renrevia.util.xml.INameConstants {
	
	/**
	 * VALUES and ENTRY hold "params" and "param", the plural and singular forms of the same word.
	 */
	public final static String MESSAGE = "message";
	public final static String REQUEST = "request";
	public final static String RESPONSE = "response";
	public final static String NAME = "name";
	/**
	 * FIELD and AAS_FIELD both hold "field", so they cannot be told apart by value.
	 */
	public final static String FIELD = "field";
	public final static String SCREEN = "screen";
	public final static String TYPE = "type";
	public final static String VALUES = "params";
	public final static String ENTRY = "param";
	
	/**
	 * From BaseType on, the request parameter names use capitalized words, while the element names
	 * above are lowercase.
	 */
	public final static String BASE_TYPE = "BaseType";
	public final static String TRANSACTION_ID = "TransactionId";
	public final static String PRIOR_TRANSACTION_ID = "PriorTransactionId";
	public final static String ACTION_CODE = "ActionCode";
	public final static String ANSWER_ID = "AnswerId";
	public final static String ANSWER_RELATED_IDS = "AnswerRelatedIds";
	public final static String MAX_SIMILAR_RESULTS = "MaxSimilarResults";
	public final static String USER_FEEDBACK = "UserFeedback";
	public final static String USER_RATING = "UserRating";
	public final static String PURPOSE_NAVIGATION = "NavigationPurpose";
	/**
	 * The three user-agent prefixes end in a dot so a name can be appended directly, for example
	 * "user-agent.headers." + "Accept" gives "user-agent.headers.Accept".
	 */
	public final static String USER_AGENT_PARAMETER_PREFIX = "user-agent.parameters.";
	public final static String USER_AGENT_HEADER_PREFIX = "user-agent.headers.";
	public final static String USER_AGENT_ATTRIBUTE_PREFIX = "user-agent.attributes.";
	public final static String USER_AGENT = "user-agent";
	public final static String TRACKED_URL = "TrackedURL";
	/**
	 * BASE_URL has the same value, "baseURL", as ILogConstants.BASEURL.
	 */
	public final static String BASE_URL = "baseURL";
	public final static String PAGE_SIZE = "PageSize";
	public final static String ANSWER_START = "AnswerStart";
	public final static String PAGE_NUMBER = "PageNumber";
	public final static String NEW_PAGE_SIZE = "NewPageSize";
	public final static String RESTART_TYPE = "RestartType";
	
	/*CCA related - "data"*/
	public final static String CCA_CONNECTED = "CCAConnected";
	/**
	 * Several CCA parameters pair with a COMP_ key whose value differs in case and spelling, such
	 * as "CCASRKey" with "sr_key" and "SRContactEmail" with "CONTACT_EMAIL".
	 */
	public final static String CCA_EXT_SOL_LIST = "CCAExtSolList";
	public final static String CCA_SR_KEY = "CCASRKey";
	public final static String COMP_CCA_SR_KEY = "sr_key";
	public final static String CCA_CASE_DESC = "CCACaseDesc";
	/**
	 * CCA_CONTENT_IDS and CCA_CONTENT_ID both hold "CCAContentId", so either constant names the
	 * same parameter.
	 */
	public final static String CCA_CONTENT_IDS = "CCAContentId";
	public final static String CCA_CONTENT_ID = "CCAContentId";
	public final static String CCA_CONTACT_EMAIL = "SRContactEmail" ;
	public final static String COMP_CCA_CONTACT_EMAIL = "CONTACT_EMAIL";
	public final static String CCA_EMAIL_STATUS = "EmailStatus";
	public final static String CCA_EMAIL_SUBJECT = "EmailSubject" ;
	public final static String CCA_EMAIL_BODY = "EmailBody" ;
	public final static String ACTIVITY_CREATION_RESULT = "activityCreationResult";
	public final static String CCA_TYPES = "CCATypes";
	public final static String CCA_ANSWER_SOLUTIONS_LIST = "CCAAnswerSolutionsList";
 	public final static String CCA_IM_ONLY_SOLUTIONS_LIST = "CCAIMOnlySolutionsList";
	public final static String CCA_SYSTEM = "CCASystem";
	public final static String CCA_MANAGED_ANSWERS_LIST = "ManagedAnswersList";	
	public final static String CCA_MANAGED_ANSWERS_TITLE = "ManagedAnswersTitle";
	public final static String CCA_MANAGED_ANSWERS_URL = "ManagedAnswersUrl";
	public final static String CCA_MANAGED_ANSWERS_EXCERPT = "ManagedAnswersExcerpt";
	
	public final static String CCA_SUB_TYPE = "CCASubType";
	
	public final static String PAGING_DIRECTION  = "PagingDirection";
	
	public final static String PAGING_ALL = "PagingAll";
	public final static String PAGING_PREVIOUS = "PagingPrevious";
	public final static String PAGING_NEXT = "PagingNext";
	
	public final static String REQUEST_SOURCE = "RequestSource";
	public final static String SSO_FIELDS = "SSOFields";
	
	public final static String PROCESSOR_VERSION = "processorVersion";
	public final static String FACET = "Facet";
	public final static String FACET_SHOW_ALL = "FacetShowAll";
	public final static String FACET_COLLECTION_ID = "FacetCollectionID";
	public final static String  FACET_RESET = "FacetReset";
	public final static String FACET_PRIOR_TRANSACTION_ID = "FacetPriorTransactionId";
	// search within
	public final static String SEARCH_WITHIN = "SearchWithin";
	public final static String SEARCH_WITHIN_ENCODING = "SearchWithinDocEncoding";
	//To send document url in search within request.
	public final static String SEARCH_WITHIN_DOC_URL = "SearchWithinDocUrl";
	
	
	// context fields
	
	public final static String QUERY = "query";
	public final static String SESSION = "session";
	public final static String KEY = "key";
	public final static String USER = "user";
	/**
	 * COOKIES and COMP_COOKIES are both "cookies", while PARAM_COOKIES is "Cookies". Java string
	 * comparison is case-sensitive, so "Cookies" is a separate name.
	 */
	public final static String COOKIES = "cookies";
	public final static String PRINCIPAL = "principal";
	public final static String ADDRESS = "address";
	public final static String HOST = "host";
	public final static String CONSTRAINT = "constraint";
	public final static String APPLICATION = "application";
	public final static String VERSION = "version";
	public final static String COOKIE = "cookie";
	public final static String SYNCH_POINT = "synchPoint";
	public final static String TRANSPORT = "transport";
	public final static String INSTANCE_ID = "instanceId";
	public final static String SESSION_HAS_EXPIRED = "sessionHasExpired";
	public final static String LOCATING_APPLICATION = "locatingApplication";
	public final static String LOCATING_SYNCH_POINT = "locatingSynchPoint";
	
	/**
	 * CONSTRAINT_LANGUAGE is "language" while LANGUAGE below is "Language". They differ only in
	 * case and so are separate names. CONSTRAINT_SUBJECT holds "QuestionType", a value unrelated
	 * to its own name.
	 */
	public final static String CONSTRAINT_LANGUAGE = "language";
	public final static String CONSTRAINT_DOMAIN_GROUP = "domainGroup";
	public final static String CONSTRAINT_SUBJECT = "QuestionType";
	public final static String CONSTRAINT_RESULT_LANGUAGE = "result_language";
	public final static String CONSTRAINT_SEGMENT = "segment";
	public final static String CONSTRAINT_MAX_PAGE_SIZE = "max_per_page";
	
	//data params
	
	public static final String CHARACTER_ENCODING = "charset";
	public static final String PATH = "path";
	public static final String HTTP_PASS_THROUGH = "HttpPassThrough";
	public static final String CONTENT_TYPE = "ContentType";
	public static final String LANGUAGE = "Language";
	public static final String CHARSET = "Charset";
	public static final String RESPONSES = "responses";
	
	/**
	 * ERROR_MESSAGE and INFO_MESSAGE share the value "Message", so the two constants are
	 * interchangeable wherever only the string matters.
	 */
	public static final String ERROR = "error";
	public static final String ERROR_MESSAGE = "Message";
	public static final String INFO = "info";
	public static final String INFO_MESSAGE = "Message";
	public static final String STACK_TRACE = "StackTrace";
	public static final String MESSAGE_CODE = "MessageCode";
	public static final String REDIRECT = "Redirect";
	public static final String PAGE_WARP = "PageWarp";
	public static final String SESSION_EXPIRATION = "SessionExpiration";
	
	/**
	 * The server-state, authorization and availability codes below are all distinct strings, so
	 * each constant stands for its own condition.
	 */
	public static final String SERVER_INITIALIZING = "ServerInitializing";
	public static final String SERVER_MAINTENANCE = "ServerMaintenance";
	public static final String SERVER_SHUTDOWN = "ServerShutdown";
	public static final String SERVER_UNAVAILABLE = "ServerUnavailable";
	public static final String SERVER_BUSY = "ServerBusy";
	public static final String SERVER_TIMEOUT = "ServerTimeout";
	public static final String SERVER_ERROR = "ServerError";
	public static final String NOT_AUTHORIZED = "NotAuthorized";
	public static final String BINARY_CONTENT_NOT_SUPPORTED = "BinaryContentNotSupported";
	public static final String INFO_NO_LONGER_AVAILABLE = "InfoNoLongerAvailable";
	public static final String QUESTION_NO_LONGER_AVAILABLE = "QuestionNoLongerAvailable";
	
	public final static String SIEBEL_INTERNAL_ERROR = "SiebelInternalError";
	public final static String SIEBEL_CONNECTION_ERROR = "SiebelConnectionError";
	public final static String ANSWER_NOT_FOUND = "AnswerNotFound";
	public final static String DOMAIN = "domain";
	public final static String CRM_INTERNAL_ERROR = "CRMInternalError";
	
	public final static String LOGIN_SPEC = "loginSpec";
	public final static String LOGIN_VALUES ="loginValues";
	
	public final static String AAS_FIELD = "field";
	public final static String AAS_FIELD_VALUE = "fieldValue";
	/**
	 * FIELD_PREFIX and SECURE_FIELD_PREFIX end in a colon so a field name can follow, as in
	 * "field:" + "email" giving "field:email". The secure form begins with "sfield:" instead.
	 */
	public final static String FIELD_PREFIX = "field:";
	public final static String SECURE_FIELD_PREFIX = "sfield:";
	public final static String LABEL = "label";
	public final static String SECURE = "secure";
	public final static String EDIT = "edit";
	public final static String VALUE = "value";
	public final static String CHOICES = "choices";
	public final static String OPTION = "option";
	public final static String SELECTED = "selected";
	public final static String OPTIONAL = "optional";	
	public final static String CONSTANT = "constant";

	
	/**
	 * GIML_FACETS and GIML_FACET are the plural and singular of one word, while RESULT_FACET
	 * further down uses the hyphenated "result-facet".
	 */
	public final static String GIML_FACETS = "facets"; 
	public final static String GIML_FACET = "facet"; 
	
	public final static String GIML_CONFIG = "config";	
	
	public final static String IM_INTERNAL_ERROR = "ImInternalError";	
	
	/**
	 * From here most parameters have a COMP_ twin holding a shorter lowercase key, for example
	 * HIGHLIGHT_INFO "HighlightInfo" and COMP_HIGHLIGHT_INFO "highlight_info".
	 */
	public final static String QUERY_SOURCE = "QuerySource";
	public final static String COMP_QUERY_SOURCE = "query_src";
	
	public final static String UI_MODE = "UIMode";
	public final static String COMP_UI_MODE = "ui_mode";
	
	public final static String AGENT_ADDRESS = "AgentAddress";
	public final static String COMP_AGENT_ADDRESS = "agentAddress";
	
	public final static String PROCESSOR_ADDRESS = "ProcessorAddress";
	public final static String COMP_PROCESSOR_ADDRESS = "processorAddress";
	
	public final static String EXT_SESSION_ID = "ExternalSessionId";
	public final static String COMP_EXT_SESSION_ID = "extSessionId";
	
	public final static String REFERER = "Referer";
	public final static String COMP_REFERER = "referer";
	
	public final static String PARAM_COOKIES = "Cookies";
	public final static String COMP_COOKIES = "cookies";
	
	public final static String HIGHLIGHT_INFO = "HighlightInfo";
	public final static String COMP_HIGHLIGHT_INFO = "highlight_info";
	
	/**
	 * COMP_TRACKED_URL is the compact twin of TRACKED_URL, which is declared earlier with the
	 * value "TrackedURL".
	 */
	public final static String COMP_TRACKED_URL =  "turl";
	
	public final static String WIZARD_ID = "WizardId";
	public final static String COMP_WIZARD_ID = "wizard";
	
	public final static String WIZARD_STEP = "WizardStep";
	public final static String COMP_WIZARD_STEP = "step";
	
	public final static String WIZARD_NEXT_STEP = "WizardNextStep";	
	public final static String COMP_WIZARD_NEXT_STEP = "step_next";
	
	public final static String WIZARD_STEP_UUID = "WizardStepUUID";
	public final static String COMP_WIZARD_STEP_UUID = "step_uuid";
	
	public final static String WIZARD_NEXT_STEP_UUID = "WizardNextStepUUID";
	public final static String COMP_WIZARD_NEXT_STEP_UUID = "step_next_uuid";
	
	/**
	 * WIZARD_COMPLETE has no COMP_ form, unlike the other wizard names.
	 */
	public final static String WIZARD_COMPLETE = "WizardComplete";
	
	public final static String WIZARD_SEARCH = "WizardSearch";
	public final static String COMP_WIZARD_SEARCH = "wizard_search";
	
	public final static String WIZARD_STEP_BACK = "WizardStepBack";
	public final static String COMP_WIZARD_STEP_BACK = "step_back";
	
	public final static String DEFLECTION_SUCCESS = "DeflectionSuccess";
	/**
	 * COMP_DEFLECTION_SUCCESS holds "response", the same string as RESPONSE, so the two cannot be
	 * told apart by value.
	 */
	public final static String COMP_DEFLECTION_SUCCESS = "response";


	public final static String RESULT_FACET = "result-facet"; 

	public final static String CCA_IMID_LIST = "CCAIMIDList";
	public final static String CCA_CHEDKED_ANSWERS_LIST = "CCACheckedAnswersList";
	
	/**
	 * The braces make the placeholder a distinct token that is found by its exact text,
	 * "{instanceContext}", inside a larger string.
	 */
	public final static String INSATNCECONTEXT_PLACEHOLDER = "{instanceContext}";

	/**
	 * SECURE_ATTACH_FILE_ENCODE is the percent-encoded form of "/~secure/", with %2F for each
	 * slash and %7E for the tilde.
	 */
	public final static String SECURE_ATTACH_FILE = "/~secure/";
	public final static String SECURE_ATTACH_FILE_ENCODE = "%2F%7Esecure%2F";
	
	/**
	 * In the same way, %3F and %3D encode the "?" and "=" of "?token=".
	 */
	public final static String SECURE_ATTACH_TOKEN = "?token=";
	public final static String SECURE_ATTACH_TOKEN_ENCODE = "%3Ftoken%3D";

	public final static String DEFAULT_USER_AGENT = "IQ-WWW";

}
