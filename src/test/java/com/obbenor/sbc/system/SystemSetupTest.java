/*
 * Exercises the system setup pages and mashups: manager override rules and their predefined rules,
 * domain access, item attribute lists and model templates, organization group overrides, payment
 * rules, store departments and entity attributes. Each test signs in with WebAppHarness, drives a
 * page with call or a mashup, and checks the page context or answer with xp and count. Some steps
 * write to or read APIManager's records directly. The override test round-trips a rule: it opens
 * the rule in editor form, captures that form as text with xml, saves it, and checks that
 * reopening shows identical text.
 */
package com.obbenor.sbc.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.sbc.WebAppHarness;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SystemSetupTest {
	private static final String DETAILS = "/sbc/system/managerOverrides/ruleDetails.action";
	/**
	 * Context path of the validation rule the details page loads; deeper paths in the tests are
	 * built on it.
	 */
	private static final String RULE = "/Context/Attribute[@Name='getValidationRuleDetailsOutput']/ValidationRule";

	/**
	 * Serialises the node found by the XPath in the client's answer with an identity transformer,
	 * then strips a leading XML declaration. Two captured fragments can then be compared as plain
	 * strings.
	 */
	private static String xml(WebAppHarness.Client client, String xpath) throws Exception {
		Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, client.xml(), XPathConstants.NODE);
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
		return out.toString().replaceFirst("^<\\?xml[^>]*>", "");
	}

	@Test
	public void ruleDetailsPageShowsTheWrappedRuleAndASavedRuleReadsTheSame() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		// ValidationKey chooses the predefined rule template, while the JSON input names the
		// stored rule SYS_VR1.
		client.call(DETAILS, "ValidationKey", "RETURN_WINDOW", "getManagerOverridesRuleDetails", "{\"ValidationRule\":{\"ValidationRuleKey\":\"SYS_VR1\"}}");
		assertEquals(client.body, 200, client.status);
		// the predefined rule: a root AND group made, the isVoid expression dropped, the others cut to their first argument
		String pre = "/Context/Attribute[@Name='getPreDefinedGreexRuleOutput']/Validation/PreDefinedGreexRule";
		assertEquals(1, client.count(pre + "/Condition/Group[@op='AND']/Wrapper[@WrapperType='Expression']/Expression"));
		// Value keeps the full function call, while UIExpression shows the attribute path that the
		// editor offers. The literal is left as a single space.
		assertEquals("fn:isGt(fn:daysBetween(/OrderLine/@OrderDate),\" \")", client.xp(pre + "//Expression/@Value"));
		assertEquals("fn:isGt(/OrderLine/@DaysSinceOrder,\" \")", client.xp(pre + "//Expression/@UIExpression"));
		assertEquals("N", client.xp(pre + "/Return/Value/Output/@Allowed"));
		// the rule: its embedded XML strings become elements, groups and expressions wrapped for the editor
		assertEquals("45", client.xp(RULE + "/RuleData/@Days"));
		// The root group is marked isGroup true. Each expression names its parent: root at the top
		// level and g1 inside the nested OR group.
		String root = RULE + "/GreexRule/Condition/Group[@op='AND'][@isGroup='true']";
		assertEquals("fn:isGt(/OrderLine/@DaysSinceOrder,\"45\")", client.xp(root + "/Wrapper/Expression[@Parent='root']/@UIExpression"));
		assertEquals("fn:isEq(/OrderLine/@LineType, \"GIFT\")",
				client.xp(root + "/Wrapper[@WrapperType='Group']/Group[@op='OR']/Wrapper/Expression[@Parent='g1']/@Value"));
		assertEquals("N", client.xp(RULE + "/GreexRule/Return/Value/Output/@Allowed"));
		// The editor form is captured here so it can be saved later and compared after reopening.
		String shown = xml(client, RULE + "/GreexRule");

		// a validation whose expression attribute has no Expression template still opens the rule
		APIManager.getInstance().invoke("createValidation", YFCDocument.getDocumentFor("<Validation ValidationKey=\"RETURN_AGE\"><ModelTemplate><Domain Name=\"OrderLine\">"
				+ "<Attribute Name=\"DaysSinceOrder\" XPath=\"OrderLine\" UseExpression=\"Y\" DefaultQueryType=\"GT\" UniqueSearchString=\"fn:daysBetween(\">"
				+ "<QueryType QueryType=\"GT\"><GreexFunction Name=\"isGt\"/></QueryType></Attribute></Domain></ModelTemplate></Validation>").getDocument());
		// The validation registered just above has UseExpression Y and no Expression template. Its
		// rule still opens, and the top-level Value still carries the isGt and daysBetween calls
		// with the rule's 45.
		client.call(DETAILS, "ValidationKey", "RETURN_AGE", "getManagerOverridesRuleDetails", "{\"ValidationRule\":{\"ValidationRuleKey\":\"SYS_VR1\"}}");
		assertEquals(client.body, 200, client.status);
		assertEquals("fn:isGt(fn:daysBetween(/OrderLine/@OrderDate), \"45\")", client.xp(root + "/Wrapper/Expression[@Parent='root']/@Value"));

		// save what the editor shows: the GreexRule string comes back without the editor's wrappers
		client.mashup("managerOverrides-saveValidationRule", "<ValidationRule ValidationRuleKey=\"SYS_VR1\">" + shown + "</ValidationRule>");
		assertEquals(client.body, 200, client.status);
		// Reads the first stored ValidationRule, which the test takes to be SYS_VR1. Neither the
		// editor's wrappers nor an Output element may appear in the stored string.
		String stored = APIManager.getInstance().records("ValidationRule").get(0).getAttribute("GreexRule");
		assertFalse(stored, stored.contains("Wrapper") || stored.contains("<Output"));
		// Without ValidationKey no predefined rule is loaded, yet the rule reads back as exactly
		// the captured text.
		client.call(DETAILS, "getManagerOverridesRuleDetails", "{\"ValidationRule\":{\"ValidationRuleKey\":\"SYS_VR1\"}}");
		assertEquals(shown, xml(client, RULE + "/GreexRule"));
		assertEquals(0, client.count("/Context/Attribute[@Name='getPreDefinedGreexRuleOutput']"));
	}

	@Test
	public void overrideRuleWithAPlainReturnValueOpensAndAnUnknownTemplateIsAnApiError() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		// An OrderApprovalRule input loads into getOverrideRuleDetailsOutput, and its Return Value
		// is the plain text Y instead of an Output element.
		client.call(DETAILS, "getManagerOverridesRuleDetails", "{\"OrderApprovalRule\":{\"OrderApprovalRuleKey\":\"SYS_OAR1\"}}");
		assertEquals(client.body, 200, client.status);
		String rule = "/Context/Attribute[@Name='getOverrideRuleDetailsOutput']/OrderApprovalRule/GreexRule";
		assertEquals("fn:isGt(/Order/@DiscountPercent, \"20\")", client.xp(rule + "/Condition/Group[@op='AND']/Wrapper/Expression/@Value"));
		assertEquals(client.body, "Y", client.xp(rule + "/Return/Value"));

		// A call with only an unknown ValidationKey reports the API error in SCUI_EXCEPTION_ATTR.
		client.call(DETAILS, "ValidationKey", "NO_SUCH_VALIDATION");
		assertTrue(client.body, client.xp("/Context/Attribute[@Name='SCUI_EXCEPTION_ATTR']/@Value").contains("YFC0001"));
	}

	@Test
	public void domainAccessFollowsThePermissionOfTheBaseConfigTask() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		String path = "/sbc/system/authenticateDomainAccess.action";
		// A helpId given by the page wins; without one, the fixed id SBCSYS00002 is set in its
		// place.
		client.call(path, "getBaseConfigDetails", "{\"BaseConfigTask\":{\"TaskId\":\"PAYMENT_RULES\"}}", "helpId", "{\"Help\":{\"helpId\":\"paymentHelp\"}}");
		assertEquals(client.body, 200, client.status);
		assertEquals("paymentHelp", client.xp("/Context/Attribute[@Name='helpId']/@Value"));
		client.call(path, "getBaseConfigDetails", "{\"BaseConfigTask\":{\"TaskId\":\"PAYMENT_RULES\"}}");
		assertEquals("SBCSYS00002", client.xp("/Context/Attribute[@Name='helpId']/@Value"));
		// the store departments task is for a node organization, and DEFAULT is not one
		client.call(path, "getBaseConfigDetails", "{\"BaseConfigTask\":{\"TaskId\":\"STORE_DEPARTMENTS\"}}");
		// The check answers 403 when the task's permission does not hold for DEFAULT.
		assertEquals(403, client.status);
		// With no task asked, the page answers 200.
		client.call(path);
		assertEquals(200, client.status);
	}

	@Test
	public void returnWindowFieldsAndModelTemplateQueryTypes() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		// The return window fields come as exactly three CommonCodes whose values are XPaths. The
		// final sale entry has a short description equal to its value.
		client.call("/sbc/system/managerOverrides/getItemAttributes.action");
		String list = "/Context/Attribute[@Name='getCustomerInfoOutput']/CommonCodeList";
		assertEquals(client.body, 3, client.count(list + "/CommonCode"));
		assertEquals("/OrderLine/ItemDetails/PrimaryInformation/@MinReturnWindow", client.xp(list + "/CommonCode[1]/@CodeValue"));
		assertEquals("/OrderLine/ItemDetails/Extn/@ExtnFinalSale", client.xp(list + "/CommonCode[@CodeShortDescription=@CodeValue][contains(@CodeValue,'Final')]/@CodeValue"));

		// For a static attribute, the query types come under SupportedQueryTypes with descriptions
		// such as Is and More than, and exactly one of them equals the attribute's
		// DefaultQueryType. NumericQueryTypes is absent.
		client.mashup("managerOverrides-getModelTemplate", "<ModelTemplate ModelName=\"ORDER_APPROVAL\"/>");
		assertEquals(client.body, "Order", client.xp("//Domain/@DisplayName"));
		String total = "//Attribute[@Name='OrderTotal']";
		assertEquals(0, client.count(total + "/NumericQueryTypes"));
		assertEquals("Is", client.xp(total + "/SupportedQueryTypes/QueryType[@QueryType='EQ']/@QueryTypeDesc"));
		assertEquals("More than", client.xp(total + "/SupportedQueryTypes/QueryType[@QueryType='GT']/@QueryTypeDesc"));
		assertEquals(1, client.count(total + "/SupportedQueryTypes/QueryType[@QueryType=../../@DefaultQueryType]"));
		// a dynamic attribute keeps its own list and default, with nothing under SupportedQueryTypes
		String dyn = "//Attribute[@Name='CustomerType']";
		// CustomerType keeps FLIKE as its default, described as Starts with, under
		// StringQueryTypes.
		assertEquals("FLIKE", client.xp(dyn + "/@DefaultQueryType"));
		assertEquals("Starts with", client.xp(dyn + "/StringQueryTypes/QueryType[@QueryType='FLIKE']/@QueryTypeDesc"));
		assertEquals(0, client.count(dyn + "/SupportedQueryTypes/*"));
	}

	@Test
	public void orgGroupOverrideSavedForEveryDocumentTypeAndOneWithout() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		client.mashup("getDocumentTypeListMashup", null);
		// Counts the document types first, because the override save writes one row per type plus
		// one with no DocumentType, giving types + 1 in all.
		int types = client.count("/*/DocumentParams");
		client.mashup("managerOverrides-manageOrgGroupOverride", "<OrgGroupOverride GroupName=\"PAYMENT_RULES\" OverrideOrganizationCode=\"SELLER1\"/>");
		assertEquals(client.body, "SELLER1", client.xp("/OrgGroupOverride/@OverrideOrganizationCode"));
		client.mashup("common-getOrgGroupOverrideList", "<OrgGroupOverride GroupName=\"PAYMENT_RULES\" OrganizationCode=\"DEFAULT\"/>");
		assertEquals(client.body, types + 1, client.count("/*/OrgGroupOverride"));
		assertEquals(1, client.count("/*/OrgGroupOverride[not(@DocumentType)]"));
		assertEquals(1, client.count("/*/OrgGroupOverride[@DocumentType='0003']"));
	}

	@Test
	public void rulesShownOnePerElementAndSavingWhatWasShownChangesNothing() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		// Payment rules read as one element per rule under RulesList. That same XML is saved back,
		// after which the answer must be identical and the number of Rules records unchanged.
		client.mashup("paymentRules-getRules", null);
		assertEquals(client.body, "Y", client.xp("/RulesList/AUTHORIZE_ON_CREATE/@RuleSetValue"));
		String shown = client.body;
		int before = APIManager.getInstance().records("Rules").size();
		client.mashup("paymentRules-saveRules", shown);
		assertEquals(client.body, 200, client.status);
		client.mashup("paymentRules-getRules", null);
		assertEquals(shown, client.body);
		assertEquals(before, APIManager.getInstance().records("Rules").size());

		// formatted input: the whitespace between the elements makes no rule
		client.mashup("paymentRules-saveRules", "<RulesList>\n\t<REFUND_TO_ORIGINAL RuleSetValue=\"Y\"/>\n</RulesList>");
		assertEquals(client.body, 200, client.status);
		client.mashup("paymentRules-getRules", null);
		assertEquals("Y", client.xp("/RulesList/REFUND_TO_ORIGINAL/@RuleSetValue"));
		// The count holding steady shows REFUND_TO_ORIGINAL was updated in place, and
		// AUTHORIZE_ON_CREATE keeps Y.
		assertEquals(before, APIManager.getInstance().records("Rules").size());
		assertEquals("Y", client.xp("/RulesList/AUTHORIZE_ON_CREATE/@RuleSetValue"));
		// Stores REFUND_TO_ORIGINAL as N once the checks are done.
		client.mashup("paymentRules-saveRules", "<RulesList><REFUND_TO_ORIGINAL RuleSetValue=\"N\"/></RulesList>");
	}

	@Test
	public void storeDepartmentsAndDepartmentGroupFlags() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		client.mashup("storeDepartments-getDepartmentList", null);
		// Only DEFAULT departments come back, two of them with Garden first, and Books is not
		// among them.
		assertEquals(client.body, 2, client.count("/DepartmentList/Department[@OrganizationCode='DEFAULT']"));
		assertEquals(0, client.count("//Department[@DepartmentName='Books']"));
		assertEquals("Garden", client.xp("/DepartmentList/Department[1]/@DepartmentName"));

		String path = "/sbc/system/store/manageStoreDepartmentGroup.action";
		// Two groups wrapped in Row elements go out as one multi API call with two CommonCode
		// outputs. Attributes named dept_<id> carry each department's flag.
		client.call(path, "manageStoreDepartmentGroup_input", "<Groups><Row><CommonCode CodeValue=\"XMAS\" CommonCodeKey=\"XMAS\">"
				+ "<CommonCodeAttributeList dept_D10=\"Y\" dept_D20=\"N\"/></CommonCode></Row>"
				+ "<Row><CommonCode CodeValue=\"SPRING\"><CommonCodeAttributeList dept_D20=\"Y\"/></CommonCode></Row></Groups>");
		assertEquals(client.body, 2, client.count("/Context/Attribute[@Name='manageStoreDepartmentGroup_output']/MultiApi/API/Output/CommonCode"));
		// one group alone needs no wrapper
		client.call(path, "manageStoreDepartmentGroup_input", "<Groups><CommonCode CodeValue=\"FALL\"><CommonCodeAttributeList dept_D10=\"Y\"/></CommonCode></Groups>");
		// a lone CommonCode is saved in a plain call, its key taken as the code value
		client.call(path, "manageStoreDepartmentGroup_input", "<CommonCode CommonCodeKey=\"SPRING\" CodeShortDescription=\"Spring\"/>");

		client.mashup("storeDepartments-getDepartmentGroupList", null);
		// Three groups now: XMAS, SPRING and FALL. XMAS is read back with dept_D10 as an attribute
		// plus one CommonCodeAttribute child, which is the one Y flag out of its Y and N.
		assertEquals(client.body, 3, client.count("/CommonCodeList/CommonCode"));
		String xmas = "/CommonCodeList/CommonCode[@CommonCodeKey='XMAS']/CommonCodeAttributeList";
		assertEquals("Y", client.xp(xmas + "/@dept_D10"));
		assertEquals(1, client.count(xmas + "/CommonCodeAttribute"));
		assertEquals("Y", client.xp("/CommonCodeList/CommonCode[@CodeValue='FALL']/CommonCodeAttributeList/@dept_D10"));
		String spring = "/CommonCodeList/CommonCode[@CommonCodeKey='SPRING']";
		// SPRING takes the description from the plain call yet keeps the dept_D20 Y saved earlier.
		assertEquals("Spring", client.xp(spring + "/@CodeShortDescription"));
		assertEquals("Y", client.xp(spring + "/CommonCodeAttributeList/@dept_D20"));
		// in a list too, an entry with only the echoed key saves the group of that key
		client.call(path, "manageStoreDepartmentGroup_input", "<Groups><Row><CommonCode CommonCodeKey=\"FALL\"><CommonCodeAttributeList dept_D20=\"Y\"/></CommonCode></Row></Groups>");
		client.mashup("storeDepartments-getDepartmentGroupList", null);
		// The Row entry keyed FALL adds dept_D20, while XMAS keeps its flag.
		assertEquals(client.body, "Y", client.xp("/CommonCodeList/CommonCode[@CodeValue='FALL']/CommonCodeAttributeList/@dept_D20"));
		assertEquals("Y", client.xp(xmas + "/@dept_D10"));
	}

	@Test
	public void entityAttributeCreatedInItsDomainOrACopyAndTheStatusList() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		client.mashup("dbExtn-getEntityAttributeStatusList", null);
		// The entity attribute status list has exactly four entries.
		assertEquals(4, client.count("/StatusList/Status"));

		String path = "/sbc/system/dbextensibility/createEntityAttribute.action";
		String out = "/Context/Attribute[@Name='createEntityAttribute_output']/EntityCustomAttributeList/EntityCustomAttribute";
		// the domain named by the code symbol exists and is reused
		client.call(path, "createEntityAttribute_input", "<EntityCustomAttribute TableName=\"YFS_ORDER_HEADER\" DocumentType=\"0001\" CodeSymbol=\"ORDER_EXTN\">"
				+ "<Attribute AttributeID=\"PackNote\" DataType=\"Text-40\"/></EntityCustomAttribute>");
		// The existing CodeSymbol ORDER_EXTN maps to the domain SYS_DOM1, and PackNote is stored
		// once.
		assertEquals(client.body, "SYS_DOM1", client.xp(out + "/@EntityAttributeDomainKey"));
		assertEquals("PackNote", client.xp(out + "/@AttributeID"));
		assertEquals(1, WebAppHarness.stored("Attribute", "AttributeID", "PackNote"));
		// a new code symbol creates its domain; a copy keeps the source's definition under the new id
		client.call(path, "createEntityAttribute_input", "<EntityCustomAttribute TableName=\"YFS_ORDER_LINE\" DocumentType=\"0001\" CodeSymbol=\"LINE_EXTN\">"
				+ "<Attribute AttributeID=\"LineGiftNote\"/><CopyFrom AttributeDomainID=\"ORDER_EXTN\" AttributeGroupID=\"ORDER_EXTN\" AttributeID=\"GiftNote\"/>"
				+ "</EntityCustomAttribute>");
		// LINE_EXTN becomes both the answered domain id and one stored EntityAttributeDomain.
		assertEquals(client.body, "LINE_EXTN", client.xp(out + "/@AttributeDomainID"));
		assertEquals(1, WebAppHarness.stored("EntityAttributeDomain", "AttributeDomainID", "LINE_EXTN"));
		// Holding the APIManager instance's monitor, every stored LineGiftNote must carry the
		// copied Text-100 type and LINE_EXTN as its group, while the GiftNote source remains a
		// single record.
		synchronized (APIManager.getInstance()) {
			for (Element a : APIManager.getInstance().records("Attribute")) {
				if ("LineGiftNote".equals(a.getAttribute("AttributeID"))) {
					assertEquals("Text-100", a.getAttribute("DataType"));
					assertEquals("LINE_EXTN", a.getAttribute("AttributeGroupID"));
				}
			}
		}
		assertEquals(1, WebAppHarness.stored("Attribute", "AttributeID", "GiftNote"));
		// an unknown copy source stops the job before anything is created
		client.call(path, "createEntityAttribute_input", "<EntityCustomAttribute TableName=\"YFS_ORDER_HEADER\" AttributeDomainID=\"ORDER_EXTN\" AttributeGroupID=\"ORDER_EXTN\">"
				+ "<Attribute AttributeID=\"Nothing\"/><CopyFrom AttributeDomainID=\"ORDER_EXTN\" AttributeGroupID=\"ORDER_EXTN\" AttributeID=\"Missing\"/>"
				+ "</EntityCustomAttribute>");
		// An unknown copy source reports the API error, and the Nothing attribute is not stored.
		assertTrue(client.body, client.xp("/Context/Attribute[@Name='SCUI_EXCEPTION_ATTR']/@Value").contains("YFC0001"));
		assertEquals(0, WebAppHarness.stored("Attribute", "AttributeID", "Nothing"));
	}
}
