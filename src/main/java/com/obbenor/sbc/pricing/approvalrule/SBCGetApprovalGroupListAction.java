/*
 * Builds the approval group list for display. onExecute reads three JSON request parameters, turns
 * each into XML and runs the approval group, team and user group mashups. The team and user group
 * results fill two lookup maps, which the per-plan step uses to add TeamDesc and UserGroupDesc to
 * each approval plan, along with a comma-separated list of predecessor names. Plans in each
 * ApprovalPlanList are then sorted by team, and repeated team descriptions are blanked. The
 * changed output is stored as a request attribute named by outputNs, and the maps must be filled
 * before the approval groups are processed.
 */
package com.obbenor.sbc.pricing.approvalrule;

import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCGetApprovalGroupListAction extends SCUIAction {

	private static final long serialVersionUID = 1L;
	public static final String APIERROR = "APIERROR";
  // Mashup ID for getApprovalGroupList
  public String mashupId = null;
  // Input Name Space
  public String inputNs = null;
  // Output Name Space
  public String outputNs = null;
  // GetTeamList Mashup
  public static final String GET_TEAM_DATA_NS = "getteamlistInput";
  public static final String GET_TEAM_MASHUP = "getteamlist";
  public static final String GET_TEAM_OUTPUT_DATA_NS = "getteamlistOutput";
  // GetUserGroupList Mashup
  public static final String GET_USER_DATA_NS = "getusergrouplistInput";
  public static final String GET_USER_GROUP_MASHUP = "getusergrouplist";
  public static final String GET_USER_GROUPOUTPUT_DATA_NS = "getusergrouplistOutput";
  /**
   * Output of the mashup named by mashupId, kept as a field so processApprovalGroupListOutput can
   * walk it and publish it.
   */
  private Element approvalGroupListOutput = null;
  private Element teamList = null;
  private Element userGroupList = null;
  /**
   * Maps TeamId to Description and is filled by createTeamMap; a repeated TeamId keeps the last
   * Description seen. insertAttributes reads it.
   */
  private HashMap<String,String> teamMap = new HashMap<String,String>();
  private HashMap<String,String> userGroupMap = new HashMap<String, String>();

	public String onExecute(SCUIContext uiContext) {
    Element approvalGroupInput = null;
    Element teamListInput = null;
    Element userGroupInput = null;
    
    String approvalGroupData = uiContext.getRequest().getParameter(getInputNs());
    String teamListData = uiContext.getRequest().getParameter(SBCGetApprovalGroupListAction.GET_TEAM_DATA_NS);
    String userGroupData = uiContext.getRequest().getParameter(SBCGetApprovalGroupListAction.GET_USER_DATA_NS);
    // Only the approval group parameter is checked; when it is absent no mashup runs, no output
    // attribute is set and the action still returns success.
    if (approvalGroupData != null) {
      approvalGroupInput = SCUIJSONUtils.getXmlFromJSON(approvalGroupData).getDocumentElement();
      teamListInput = SCUIJSONUtils.getXmlFromJSON(teamListData).getDocumentElement();
      userGroupInput = SCUIJSONUtils.getXmlFromJSON(userGroupData).getDocumentElement();
      approvalGroupListOutput = invokeMashup(getMashupId(), approvalGroupInput, uiContext);
      teamList = invokeMashup(SBCGetApprovalGroupListAction.GET_TEAM_MASHUP, teamListInput, uiContext);
      userGroupList = invokeMashup(SBCGetApprovalGroupListAction.GET_USER_GROUP_MASHUP, userGroupInput, uiContext);
      // Both maps must be built before processing, because insertAttributes reads them for every
      // plan.
      createTeamMap(teamList);
      createUserGroupMap(userGroupList);
      processApprovalGroupListOutput(uiContext);
    }
    return "success";
  }

  public void createTeamMap(Element teamList) {
    String teamId = "";
    String teamDesc = "";
    Element team = null;
    // getElementsByTagName matches Team elements at any depth, not only direct children.
    NodeList teams = teamList.getElementsByTagName("Team");
    if (teams.getLength() > 0) {
      for (short l = 0; l < teams.getLength(); l++) {
        team = (Element) teams.item(l);
        teamId = team.getAttribute("TeamId");
        teamDesc = team.getAttribute("Description");
        teamMap.put(teamId, teamDesc);
      }
    }
  }

  public void createUserGroupMap(Element userGroupList) {
    Element userGroup = null;
    String usergroupID = "";
    String usergroupDesc = "";
    NodeList userGroups = userGroupList.getElementsByTagName("UserGroup");
    if (userGroups.getLength() > 0) {
      for (short l = 0; l < userGroups.getLength(); l++) {
        userGroup = (Element) userGroups.item(l);
        usergroupID = userGroup.getAttribute("UsergroupId");
        usergroupDesc = userGroup.getAttribute("UsergroupName");
        userGroupMap.put(usergroupID, usergroupDesc);
      }
    }
  }

  public void processApprovalGroupListOutput(SCUIContext uiContext) {
    Element approvalGroup = null;
    NodeList approvalgroups = approvalGroupListOutput.getElementsByTagName("ApprovalGroup");
    if (approvalgroups.getLength() > 0) {
      for (short m = 0; m < approvalgroups.getLength(); m++) {
        approvalGroup = (Element) approvalgroups.item(m);
        processApprovalGroup(approvalGroup);
      }
    }
    // The same element, changed in place by the loop above, is published under the name from
    // outputNs.
    uiContext.getRequest().setAttribute(getOutputNs(), approvalGroupListOutput);
  }

  public void processApprovalGroup(Element approvalGroup) {
    Element approvalPlanList = SBCUtils.getElement(approvalGroup, "ApprovalPlanList", false);
    // This matches ApprovalPlan elements at any depth, so plans nested under
    // PredecessorApprovalPlans also get PredecessorValues, TeamDesc and UserGroupDesc.
    NodeList apprPlans = approvalPlanList.getElementsByTagName("ApprovalPlan");
    preparePredecessorString(apprPlans);
    // Sorting on TeamDesc has to follow preparePredecessorString, because that step sets TeamDesc;
    // it also places plans of the same team next to each other for the loop below.
    SBCUtils.sortChildren(approvalPlanList, new String[]{"TeamDesc"}, true, false);

    // Blank out the team description on consecutive plans of the same team
    Element elemApproval = null;
    Iterator it = SBCUtils.getChildren(approvalPlanList);
    String teamDesc = "";
    String previousTeamDesc = "";
    while (it.hasNext()) {
      elemApproval = (Element) it.next();
      teamDesc = elemApproval.getAttribute("TeamDesc");
      // After sorting, only the first plan of each team keeps its description; teams A, A, B
      // become A, empty, B.
      if (teamDesc.equals(previousTeamDesc))
        elemApproval.setAttribute("TeamDesc", "");
      else
        previousTeamDesc = teamDesc;
    }
}

  public void preparePredecessorString(NodeList apprPlans) {
    Element pApprPlan = null;
    if (apprPlans.getLength() > 0) {
      for (int i = 0; i < apprPlans.getLength(); i++) {
        String predecessorValues = "";
        Element appPlan = (Element) apprPlans.item(i);
        // Only the first PredecessorApprovalPlans element is read, and its ApprovalPlan names are
        // joined in document order.
        NodeList preApprPlans = appPlan.getElementsByTagName("PredecessorApprovalPlans");
        if (preApprPlans.getLength() > 0) {
          pApprPlan = (Element) preApprPlans.item(0);
          NodeList childApprPlans = pApprPlan.getElementsByTagName("ApprovalPlan");
          if (childApprPlans.getLength() > 0) {
            for (int j = 0; j < childApprPlans.getLength(); j++) {
              Element childApprPlan = (Element) childApprPlans.item(j);
              predecessorValues = predecessorValues + childApprPlan.getAttribute("ApprovalName");
              // item(j + 1) is null past the end of the list, so no comma follows the last name;
              // names P1 and P2 give P1,P2.
              if (!YFCElement.isVoid(childApprPlans.item(j + 1)))
                predecessorValues = predecessorValues + ",";
            }
          }
        }
        // Plans with no predecessors get an empty string, so every plan carries the attribute.
        appPlan.setAttribute("PredecessorValues", predecessorValues);
        insertAttributes(appPlan);
      }
    }
  }

  public void insertAttributes(Element appPlan) {
    // The plan's TeamCode and UserGroupID are the keys into the maps built in onExecute.
    String teamDesc = teamMap.get(appPlan.getAttribute("TeamCode"));
    String userGroupDesc = userGroupMap.get(appPlan.getAttribute("UserGroupID"));
    appPlan.setAttribute("TeamDesc", teamDesc);
    appPlan.setAttribute("UserGroupDesc", userGroupDesc);
 }

  /**
   * Invoke a mashup.
   *
   * @param mashupID The ID of the mashup to be invoked.
   * @param inputEl The XML input for the mashup.
   * @param uiContext The context of the user interface.
   * @return output An XML element that's received after invoking the mashup with the input.
   */
  protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) {
    // The helper's result is cast to Element so the DOM walks above can read it.
    return (Element) SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);
  }

  /**
   * Name of the request parameter that holds the approval group JSON input.
   */
  public String getInputNs() {
    return inputNs;
  }

  public void setInputNs(String inputNs) {
    this.inputNs = inputNs;
  }

  /**
   * Name of the request attribute that receives the processed output.
   */
  public String getOutputNs() {
    return outputNs;
  }

  public void setOutputNs(String outputNs) {
    this.outputNs = outputNs;
  }

  /**
   * ID of the mashup run on the approval group input.
   */
  public String getMashupId() {
    return mashupId;
  }

  public void setMashupId(String mashupId) {
    this.mashupId = mashupId;
  }
}
