/*
 * Defines the request type names as string constants, where each value is the literal name of one
 * kind of request. The interface has no methods, so classes use the names by implementing it or by
 * qualified reference. The values are compile-time constants and are inlined into the classes that
 * refer to them, so a changed value only takes effect once those classes are recompiled.
 */
package com.renrevia.infra.requestprocessor;

public interface IRequestNames {

	/**
	 * Most REQUEST_CCA_ names repeat a plain request name with "CCA" added in front of the value,
	 * for example "CCAGetPage" against REQUEST_GETPAGE's "GetPage", so the two families stay
	 * distinct strings.
	 */
	public static final String REQUEST_CCA_GETPAGE = "CCAGetPage";

	public static final String REQUEST_CCA_REFRESH = "CCARefresh";

	public static final String REQUEST_CCA_ANSWER_QUESTION = "CCAAnswerQuestion";

	public static final String REQUEST_CCA_ADD_SOLUTION = "CCAAddSolution";

	public static final String REQUEST_CCA_REMOVE_SOLUTION = "CCARemoveSolution";

	public static final String REQUEST_CCA_Generic_Acitivity = "CCAGenericAcitivity";

	public static final String REQUEST_CCA_CREATE_SR = "CCACreateServiceRequest";

	public static final String REQUEST_CCA_NAVIGATE = "CCANavigate";

	public static final String REQUEST_CCA_PAGING_PREVIOUS = "CCAPreviousResults";

	public static final String REQUEST_CCA_PAGING_NEXT = "CCANextResults";

	public static final String REQUEST_CCA_PAGING_CURRENT = "CCACurrentResults";
	
	public static final String REQUEST_CCA_PROCESS_ANSWER = "CCAProcessAnswer";

	public static final String REQUEST_CCA_RATE_QUESTION = "CCARateQuestion";

	public static final String REQUEST_ANSWER_QUESTION = "AnswerQuestion";
	
	public static final String REQUEST_SEARCH_WITHIN = "SearchWithinQuestion";

	public static final String REQUEST_NAVIGATE = "Navigate";

	public static final String REQUEST_PROCESS_ANSWER = "ProcessAnswer";
	
	public static final String REQUEST_INITIAL = "EmptyRequest";

	public static final String REQUEST_ADMIN = "Admin";

	/**
	 * REQUEST_GETSTATUS and REQUEST_GET_STATUS both hold "GetStatus", so any comparison by value
	 * treats them as one request name, and changing only one of them would split them apart.
	 */
	public static final String REQUEST_GETSTATUS = "GetStatus";

	public static final String REQUEST_GETPAGE = "GetPage";

	public static final String REQUEST_RATE_QUESTION = "RateQuestion";

	public static final String REQUEST_PAGING_NEXT = "NextResults";

	public static final String REQUEST_PAGING_PREVIOUS = "PreviousResults";

	public static final String REQUEST_PAGING_CURRENT = "CurrentResults";

	public static final String REQUEST_LOGIN = "Login";

	public static final String REQUEST_GET_STATUS = "GetStatus";

	public static final String REQUEST_GET_INFO = "GetInfo";

	public static final String REQUEST_RESET_STATUS = "ResetStatus";

	public static final String REQUEST_WORKCLIENT = "WorkClient";

	public static final String REQUEST_START_WORK = "StartWork";

	public static final String REQUEST_STOP_WORK = "StopWork";

	public static final String REQUEST_INITIAL_CONTACT = "InitialContact";

	public static final String REQUEST_ANSWER_CONTACT = "AnswerContact";

	public static final String REQUEST_RESPOND_CONTACT = "RespondContact";

	public static final String REQUEST_GET_SESSION_STATE = "GetSessionState";

	public static final String REQUEST_UTILITY = "Utility";

	public static final String REQUEST_WORKFLOW = "WorkFlow";

	/**
	 * The synch-data and cleanup names drop the REQUEST_ prefix on the constant but are request
	 * names like the rest.
	 */
	public static final String PUBLISH_DATA_REQUEST = "PublishSynchData";

	public static final String GENERATE_DATA_REQUEST = "GenerateSynchData";

	public static final String CLEANUP_DATA_REQUEST = "CleanupData";
	
	public static final String DEV_CLEANUP_DATA_REQUEST = "DevCleanupData";

	public static final String REQUEST_SC_CACHE_CREATION = "SCCacheCreation";

	public static final String REQUEST_DISTRIBUTED_QUERY = "DistributedQuery";

	public static final String REQUEST_DISTRIBUTED_DIRECT_QUERY = "DistributedDirectQuery";

	/**
	 * The echo request's value is "Dummy", so code that matches on the string must use that value
	 * and not the constant's name.
	 */
	public static final String REQUEST_ECHO = "Dummy";

	public static final String REQUEST_IM_SEARCH = "IMSearch";

	public static final String REQUEST_START_WIZARD = "StartWizard";

	public static final String REQUEST_FINISH_WIZARD = "FinishWizard";
	
	public static final String REQUEST_FIND_DOCUMENTS = "FindDocuments";
	
	public static final String REQUEST_LIST_DOCUMENTS = "ListDocuments";
	
	/**
	 * Form events are logged under "LogFormEvent", while searching them uses the separate name
	 * "FormEventSearch".
	 */
	public static final String FORM_EVENT = "LogFormEvent";
	
	public static final String FORM_EVENT_SEARCH = "FormEventSearch";
	
	
	
	
}
