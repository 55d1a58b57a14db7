/*
 * String keys shared across the login flow: attribute names on organization elements, organization
 * configuration group names, mashup ids called after login, session attribute keys and request
 * parameter names.
 */
package com.obbenor.sbc.core;

public class SBCConstants {

	public static final String SUBCATLOG_INPUT = "SubCatalogInput";

	public static final String CONFIG_CATALOG_GROUP = "CatalogOrg";
	public static final String CONFIG_CUSTOMER_GROUP = "CustomerOrg";
	public static final String CONFIG_SUB_CATALOG_GROUP = "SubCatalogOrg";
	public static final String CONFIG_ENTERPRISE_GROUP = "EnterpriseOrg"; 
	public static final String CATALOG_ORG_CODE = "CatalogOrganizationCode";
	/**
	 * After login, each Organization element gets IsSubCatalogOrg "Y" only when a sub-catalog
	 * entry's SubCatalogOrganizationCode equals its OrganizationCode. SubCatalogOrganizationCode
	 * is set to that code, or to an empty string when nothing matches.
	 */
	public static final String IS_SUB_CATALOG_ORG = "IsSubCatalogOrg";
	public static final String SUB_CATALOG_ORG = "SubCatalogOrganizationCode";
	public static final String CONFIG_GROUP_NAME = "ConfigGroupName";
	public static final String CONFIG_PRICING_GROUP = "PricingOrg";
	public static final String CAN_SHOW_FOR_SELLER ="canShowForSeller";
	public static final String IS_UPDATE_ONLY="ShowForNonConfigGroup";
	public static final String IS_ENTERPRISE="IsEnterprise";
	public static final String BASE_CONFIG_GROUP_NAME = "GroupName";
	public static final String CONFIG_NODE_GROUP = "NodeOrg";
	public static final String IS_Node ="IsNode";
		
	public static final String ORGANIZATION_CODE = "OrganizationCode";
	public static final String PRICING_ORG_CODE = "PricingOrganizationCode";

	/**
	 * Mashup ids called with no input while the session's organization data is built at login.
	 */
	public static final String POST_LOGIN_ORG_LIST_MASHID = "sbcPostLogin_getOrganizationList";
	public static final String POST_LOGIN_CURRENT_CONTEXT_ORG_MASHID = "sbcPostLogin_getCurrentContextOrg";
	public static final String POST_LOGIN_SUB_CATALOG_ORG_LIST_MASHID = "sbcPostLogin_getSubCatalogOrgList";
			
	/**
	 * ContextOrganizationList holds the merged organization list for the context picker, and
	 * CurrentOrganization is read from the session at login.
	 */
	public static final String SESSION_CONTEXT_ORG_LIST = "ContextOrganizationList";
	public static final String SESSION_ORG_OVERRIDE_LIST = "OrgOverrideList";
	public static final String SESSION_CURRENT_CONTEXT_ORGANIZATION = "CurrentContextOrg";
	public static final String SESSION_CURRENT_ORGANIZATION = "CurrentOrganization";

	/**
	 * Also the request parameter whose value, when not void, is kept in a one-year cookie at
	 * login.
	 */
	public static final String LOGIN_ENTERPRISE_CODE = "EnterpriseCode";	
	
	public static final String CONFIG_CONFIGURATION_GROUP = "ConfigurationOrg";
	public static final String INHERIT_CFG_FROM_ENT_CODE = "InheritConfigFromEnterprise";
	
	public static final String IS_SELLER_ORG = "IsSeller";

	public static final String CONTEXT_CALLING_ORGANIZATION_CODE = "sbcContextOrg";
	
	/**
	 * Used both as a request parameter name and as a session key; a boolean goes into the session
	 * only when the parameter is present.
	 */
	public static final String USE_STORE_LOCALE = "useStoreLocale";

}
