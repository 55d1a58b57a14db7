/*
 * Returns related-task metadata for the screen named by the ScreenID request parameter. A base
 * file and an optional file of the same name under an extn folder are loaded and merged by key,
 * with each extension child's Action attribute deciding whether to delete, add or modify.
 * IncludeCategory entries are then replaced by the metadata of the files they name. Each resulting
 * Category is then processed in a fixed order: DynamicTask entries are expanded into concrete
 * tasks through mashups, tasks the current organization may not show are dropped, and one matching
 * task is dropped when the locale list is short. The request context is kept in a field for the
 * length of execute so the helper methods can reach it.
 */
package com.obbenor.sbc.common.relatedtasks;

import com.ibm.icu.text.MessageFormat;
import com.obbenor.baseutil.SCUtil;
import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.SBCMetaDataHelper;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
* MAS to get the metadata for related tasks
*
*/
public class SBCRelatedTaskMashup implements ISCUIMashup 
{
	
	
	/**
	 * Set at the start of execute and cleared before it returns. Only helpers called during
	 * execute may rely on it.
	 */
	private SCUIContext uiContext = null;
	private String path = "/sbc/metadata/relatedtasks/";
	
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		this.uiContext = uiContext;
		// The parameter is used as a relative file name. It passes through isNameInsideFolder
		// before any file is read.
		String fileName = uiContext.getWebContext().getRequest().getParameter("ScreenID");
		Element metaData = getRelatedTaskMetaData(fileName);

		// Includes are resolved first, so the categories they bring in also go through the
		// dynamic-task expansion and the filters below.
		includeCategoryElements(metaData);
		
		updateDynamicTaskElements(metaData);
		
		this.uiContext = null;
		return metaData;
	}

	// replaces each IncludeCategory with the categories of the referenced file
	private void includeCategoryElements(Element metaData) {
		Element elemCategories = SCXmlUtil.getChildElement(metaData, "Categories");
		// Returns early when Categories has no IncludeCategory child. In that case the child order
		// stays as it is.
		if(SCUtil.isVoid(SCXmlUtil.getChildElement(elemCategories, "IncludeCategory"))){
			return;
		}
		List elementList = SCXmlUtil.getChildrenList(elemCategories);
		Iterator iterator = elementList.iterator();
		while (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			String elementName = element.getNodeName();
			Element category = null;
			// An IncludeCategory is replaced by whatever getRelatedTaskMetaData returns for its
			// File attribute, merge included. If the name is rejected, the result is null and the
			// IncludeCategory stays in place.
			if(SCUtil.equals(elementName, "IncludeCategory")) {
				String fName = element.getAttribute("File");
				category = getRelatedTaskMetaData(fName);
			} else if(SCUtil.equals(elementName, "Category")) {
				category = element;
			}
			
			// Each element that gets a replacement is removed and the replacement is appended at
			// the end. Plain Category elements are moved in the same way, so the children end up
			// re-appended in iteration order.
			if(!SCUIUtils.isVoid(category)) {
				elemCategories.removeChild(element);
				SCXmlUtil.importElement(elemCategories, category);
			}
		}
	}
	
	private void updateDynamicTaskElements(Element metaData) {
		Element elemCategories = SCXmlUtil.getChildElement(metaData, "Categories");
		ArrayList newCategoryList = SCXmlUtil.getChildren(elemCategories, "Category");
		 Iterator<Element> iterator = newCategoryList.iterator();
	    	
		  

	    	  // Expansion runs before both filters, so the tasks it generates are also checked
	    	  // against the organization and the localization rule.
	    	  while (iterator.hasNext() ) {
	    	     Element newCategoryElement = iterator.next();
	    	     // update a category for every dynamic task element
	    	     updateCategoryWithDynamicTasks(uiContext, newCategoryElement);
	    	     applyOrgContextFilter(uiContext,newCategoryElement);
	    	     filterRelatedTasks(uiContext, newCategoryElement);
	    	  }
	}	
	
	
	private Element getRelatedTaskMetaData(String fileName) {
		
		// A rejected name yields null, and nothing is read from either folder.
		if (!isNameInsideFolder(fileName)) {
			return null;
		}

		String extnPath = "/extn" + path;

		Element elem = SBCMetaDataHelper.getData(uiContext, path, fileName);
		Element extnElem = SBCMetaDataHelper.getData(uiContext, extnPath, fileName);
		
		// check if there are modification/additions for the fileName
		if ( ! SCUIUtils.isVoid(extnElem) ) {

			// There are three cases. If the base has Categories, the extension's Categories, if
			// present, are merged into it. If only the extension has Categories, they are used
			// instead. If neither has Categories, the same rules are applied to Tasks. When the
			// base has Categories but the extension has none, nothing is changed.
			Element elemCategories    = SCXmlUtil.getChildElement(elem, "Categories");
			Element extnElemCategories = SCXmlUtil.getChildElement(extnElem, "Categories");
			
			if(!SCUtil.isVoid(elemCategories)){
				//merging
				if(!SCUtil.isVoid(extnElemCategories)){
					mergeElements(elemCategories,extnElemCategories);
				}
			}
			else if(SCUtil.isVoid(elemCategories) && !SCUtil.isVoid(extnElemCategories)){
				if (SCUtil.isVoid(elem))
					elem = extnElem;
				else
                	SCXmlUtil.importElement(elem, extnElemCategories);
			}
			else{
				Element elemTasks = SCXmlUtil.getChildElement(elem, "Tasks");
				Element extnElemTasks = SCXmlUtil.getChildElement(extnElem, "Tasks");
				if(!SCUtil.isVoid(elemTasks)){
					if(!SCUtil.isVoid(extnElemTasks)){
						mergeElements(elemTasks,extnElemTasks);
					}
				}
				else if(SCUtil.isVoid(elemTasks) && !SCUtil.isVoid(extnElemTasks)){
					if (SCUtil.isVoid(elem))
						elem = extnElem;
					else
	                	SCXmlUtil.importElement(elem, extnElemTasks);
				}
					
			}
		}
		return elem;
	}

	/**
	 * Rejects names that start with a slash or backslash, contain a NUL character, or have any
	 * segment equal to "..", ignoring surrounding spaces. For example, "a/ .. /b" splits into "a",
	 * " .. " and "b" and is rejected, while "a/b.xml" passes. A null name passes.
	 */
	private boolean isNameInsideFolder(String fileName) {
		if (fileName == null) {
			return true;
		}
		if (fileName.startsWith("/") || fileName.startsWith("\\") || fileName.indexOf('\0') > -1) {
			return false;
		}
		String[] segments = fileName.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i].trim())) {
				return false;
			}
		}
		return true;
	}

	private void mergeElements(Element elem, Element extnElem) {

		// Both maps are keyed by getKeyAttributeValue. Children without a key are left out, so
		// keyless extension children never take part in the merge.
		Map origElems = getElements(elem);
		Map extnElems = getElements(extnElem);
		
		Iterator iterator = extnElems.keySet().iterator();
		while(iterator.hasNext()){
			
			String key = (String)iterator.next();
			Element extnChild = (Element)extnElems.get(key);
			String action = extnChild.getAttribute("Action");
			
			// An Action value other than DELETE, ADD or MODIFY is ignored. An extension child
			// whose key is absent from the base is used only when its Action is ADD.
			if (origElems.containsKey(key)) { //DELETE, ADD or MODIFY
				Element origChild = (Element)origElems.get(key);
				if (SCUIUtils.equals(action, "DELETE")) {
					elem.removeChild(origChild);
				} else if (SCUIUtils.equals(action, "ADD")){
					addElement(elem, origChild, extnChild);
				} else if (SCUIUtils.equals(action, "MODIFY")) {
					modifyElement(elem, origChild, extnChild);
				}
			} else if (SCUIUtils.equals(action, "ADD")) {
				addElement(elem, null, extnChild);
			}
		}
	}

	private void modifyElement(Element elem, Element origChild, Element extnChild) {
		// Only the attributes handled below are carried over. A Category merges its Tasks
		// recursively when both sides have them, and a Task copies only its ActionID.
		extnChild.removeAttribute("Action");
		String node = origChild.getNodeName();
		
		if(SCUIUtils.equals(node, "Category")){
			Element origTasks = SCXmlUtil.getChildElement(origChild, "Tasks");
			Element extnTasks = SCXmlUtil.getChildElement(extnChild, "Tasks");
			if(!SCUtil.isVoid(origTasks) && !SCUtil.isVoid(extnTasks)){
				mergeElements(origTasks,extnTasks);
			}
		}
		else if(SCUIUtils.equals(node, "Task")) { 
			String actionid=extnChild.getAttribute("ActionID");
			if(!SCUIUtils.isVoid(actionid)){
				origChild.setAttribute("ActionID", actionid);
			}
		}
	}

	private void addElement(Element elem, Element origChild, Element extnChild) {
		
		String node = extnChild.getNodeName();
		// An addition is accepted only if it carries the identifying attributes its node type
		// needs: CategoryName for a Category, TaskName, PermissionID and ActionID for a Task, and
		// nothing for an IncludeCategory. A rejected addition leaves the base child unchanged.
		boolean isValidElement = false;
		
		if (SCUIUtils.equals(node, "Category")){
			String categoryname = extnChild.getAttribute("CategoryName");
			if(!SCUIUtils.isVoid(categoryname)){
				isValidElement = true;
			}
		}
		else if (SCUIUtils.equals(node, "IncludeCategory")){
			isValidElement=true;
		}
		else if(SCUIUtils.equals(node, "Task")){
			String taskname = extnChild.getAttribute("TaskName");
			String permissionid = extnChild.getAttribute("PermissionID");
			String actionid=extnChild.getAttribute("ActionID");
			if(!SCUIUtils.isVoid(taskname) &&!SCUIUtils.isVoid(permissionid) && !SCUIUtils.isVoid(actionid)){
				isValidElement = true;
			}
		}
		if (isValidElement) {
			// When it replaces an existing child, the new element is appended at the end rather
			// than placed where the old one was.
			if (!SCUIUtils.isVoid(origChild)) {
				elem.removeChild(origChild);
			}
			extnChild.removeAttribute("Action");
			SCXmlUtil.importElement(elem, extnChild);
		}
	}

	private Map getElements(Element elem) {
		Map map = new LinkedHashMap();
		List children = SCXmlUtil.getChildrenList(elem);
		Iterator iterator = children.iterator();
		while(iterator.hasNext()){
			Element child = (Element)iterator.next();
			String key = getKeyAttributeValue(child);
			// If two siblings share a key, the later one replaces the earlier as the map value but
			// keeps the earlier one's position in iteration order.
			if (!SCUIUtils.isVoid(key)) map.put(key, child);
		}
		return map;
	}

	private String getKeyAttributeValue(Element element) {
		String key = null;
		String node = element.getNodeName();
		// Any other node name gives a null key, so getElements skips that child.
		if (SCUtil.equals(node, "Category")) { key = element.getAttribute("CategoryID"); }
		else if (SCUtil.equals(node, "IncludeCategory")) { key = element.getAttribute("File"); }
		else if(SCUtil.equals(node, "Task")){key=element.getAttribute("TaskID");}
		return key;
	}


	// removes the localization task when no more than one locale is configured
	private void filterRelatedTasks(SCUIContext uiContext,
			Element newCategoryElement) {
		boolean hasLocalization = false;
		Element task = null;
		Element taskList = SCXmlUtil.getChildElement(newCategoryElement, "Tasks");
		  ArrayList tasks = SCXmlUtil.getChildren(taskList, "Task");
		  // Stops at the first Task whose TaskID is one of the five listed, so at most one task is
		  // removed for each category.
		  for(int i = 0; i < tasks.size(); i++) {
			  task = (Element) tasks.get(i);
			String taskID = task.getAttribute("TaskID");
			
			if(taskID.equals("SBCITM00100") || taskID.equals("SBCITM00101") || taskID.equals("SBCITM00102") || taskID.equals("SBCITM00103") || taskID.equals("SBCPRC00314")) {
				hasLocalization = true;
				break;
			}
		} 
		if(hasLocalization && !SCUIUtils.isVoid(task)) {
			Element input = SCXmlUtil.createDocument("Locale").getDocumentElement();
			  Element localeList = (Element) SCUIMashupHelper.invokeMashup("common-getLocaleList", input, uiContext);
			  ArrayList locales = SCXmlUtil.getChildren(localeList, "Locale");
			  // The locale list is fetched only when such a task exists. The task is removed when
			  // the list holds zero or one Locale.
			  if (locales.size() <= 1) {
				taskList.removeChild(task);
			  }
		}
		
	}
	
	  // removes tasks that cannot be shown for the current organization
	  private void applyOrgContextFilter(SCUIContext uiContext,Element newCategoryElement){
	       Element elemTasks= SCXmlUtil.getChildElement(newCategoryElement,"Tasks");
	       List tasksToRemove = new ArrayList();
	       // Matching tasks are collected first and removed in a second pass, so the Tasks element
	       // is not changed while its children are being walked. Children that are not Task
	       // elements are kept.
	       Iterator<Element> itrTask = SCXmlUtil.getChildren(elemTasks);
	       while(itrTask.hasNext())
	       {
	          Element elemTask = itrTask.next();
	          if (SCUIUtils.equals(elemTask.getNodeName(), "Task"))
	          {
	              String taskId = elemTask.getAttribute("TaskID");
	              if(!SBCOrgContextHelper.canShowTaskForCurrentOrgResource(uiContext, taskId))
	                    tasksToRemove.add(elemTask);
	          }
	       }
	       itrTask = tasksToRemove.iterator();
	       while(itrTask.hasNext())
	       {
	          Element elemTask = itrTask.next();
	          elemTasks.removeChild(elemTask);
	       }
	  }
	/** Update each category with complete set of tasks for the dynamic task element
	  * 
	  * @param uiContext
	  * @param newCategoryElement
	  */
	private void updateCategoryWithDynamicTasks(SCUIContext uiContext, Element newCategoryElement) {
		Element elemTasks = SCXmlUtil.getChildElement(newCategoryElement, "Tasks");
		// getElementsByTagName looks at descendants at any depth, but the loop below expands only
		// DynamicTask elements that are direct children of Tasks.
		if(elemTasks.getElementsByTagName("DynamicTask").getLength()>0) {
			// The new Tasks element is added beside the old one, and the old one is removed only
			// after the loop. Later getChildElement calls for Tasks therefore find the new
			// element.
			Element newTasksElement = SCXmlUtil.createChild(newCategoryElement, "Tasks");
			Iterator<Element> itrTask = SCXmlUtil.getChildren(elemTasks);
			while(itrTask.hasNext())
			{
				Element elemTask = itrTask.next();
				if (SCUIUtils.equals(elemTask.getNodeName(), "DynamicTask")) {
					String mashupId = elemTask.getAttribute("MashupID");
					if(!SCUIUtils.isVoid(mashupId)){
						// The mashup is called with a null input. Its output is searched with the
						// task's XPath attribute, and each element found becomes one Task.
						Element apiOutput = (Element) SCUIMashupHelper.invokeMashup(mashupId, null, uiContext);
						String xpath = elemTask.getAttribute("XPath");
						String valueAttribute = elemTask.getAttribute("ValueAttribute");
						String nameAttribute = elemTask.getAttribute("NameAttribute");
						
						String actionId = elemTask.getAttribute("ActionID");
						String permissionId = elemTask.getAttribute("PermissionID");
						String taskId = elemTask.getAttribute("TaskID");
						// get the required element for the task from the apiOutput
						ArrayList<Element> requiredElementForTaskAsList = getElements(apiOutput, xpath);
						// A null list, returned for an empty expression or a missing path,
						// produces no tasks.
						int len = requiredElementForTaskAsList == null ? 0 : requiredElementForTaskAsList.size();
						for ( int i = 0; i < len; i++ ) {
							Element requiredElement = requiredElementForTaskAsList.get(i);
							String taskValueAttribute = requiredElement.getAttribute(valueAttribute);
							String taskNameAttribute = requiredElement.getAttribute(nameAttribute);
							
							//Do not add Associations for Persona Association task.
							if (!taskValueAttribute.equalsIgnoreCase("Service.Y")) {
								// construct the new task element
								Element newTaskElement = SCXmlUtil.createChild(newTasksElement, "Task");
								newTaskElement.setAttribute("TaskName", getLocalizedString(uiContext, "b_ManageAssociations", taskNameAttribute, taskValueAttribute));
								newTaskElement.setAttribute("ActionID", actionId);
								newTaskElement.setAttribute("PermissionID", permissionId);
								newTaskElement.setAttribute("TaskID", taskId);
								newTaskElement.setAttribute("ValueAttribute", taskValueAttribute);
							}
						}
					}
				} else {
					// Entries that are not dynamic are copied as deep clones, so their original
					// order is kept among the generated tasks.
					SCXmlUtil.importElement(newTasksElement, (Element)elemTask.cloneNode(true));
				}
			}
			// Removing the old Tasks element leaves the rebuilt one as the category's only Tasks
			// child.
			newCategoryElement.removeChild(elemTasks);
		}
	}

	/** localize the "Manage Associations for <ClassName>" string
	  * 
	  * @param uiContext
	  * @param localizedStrPrefix prefix for the localized string
	  * @param nameAttribute ValueAttribute with the name
	  * @param valueAttribute ValueAttribute with the value
	  * @return localized string
	  */
	private String getLocalizedString(SCUIContext uiContext, String localizedStrPrefix, String nameAttribute,
			String valueAttribute) {
		String localizedTaskName = null;
		// A returned string equal to the key is treated as a missing entry. For example, with
		// value X the key "b_ManageAssociations_X" is tried first. If it is not found, the generic
		// b_ManageAssociations text is formatted with the DB-localized name.
		if(SCUILocalizationHelper.getString(uiContext, localizedStrPrefix + "_" + valueAttribute).equals(localizedStrPrefix + "_" + valueAttribute)) {
			localizedTaskName = SCUILocalizationHelper.getString(uiContext, localizedStrPrefix);
			String localizedNameAttribute = SCUILocalizationHelper.getDBString(uiContext, nameAttribute);
			if(!SCUIUtils.isVoid(localizedTaskName))
				localizedTaskName = MessageFormat.format(localizedTaskName, new Object[] { localizedNameAttribute });
		} else {
			localizedTaskName = SCUILocalizationHelper.getString(uiContext, localizedStrPrefix + "_" + valueAttribute);
		}
		return localizedTaskName;
	}
	
	/** Get the specific elements within the xml document.
	 * 
	 * @param element document element
	 * @param expression path of element names to the elements, e.g. /Output/Class
	 * @return the list of matching elements
	 */
	private ArrayList getElements(Element element, String expression) {
		if(SCUIUtils.isVoid(expression))
			return null;
		ArrayList<Element> list = null;
		int stindex = 0;
		// Drops a prefix up to and including the first colon, e.g. "xml:/Output/Class".
		expression = ((stindex = expression.indexOf(':')) > -1?expression.substring(stindex + 1):expression);
		// For example, "/Output/Class" splits into "", "Output" and "Class". The empty part is
		// skipped. "Output" moves to the child of that name unless the current element already has
		// that name. "Class" is the last part, so every child named Class is returned. If the last
		// part equals the current element's own name, the result is null.
		String[] expr = expression.split("/");
		int len = expr.length;
		for(int j = 0 ; j < len; j++) {
			if(SCUIUtils.isVoid(expr[j]))
				continue;
			if(element == null)
				return list;
			if(!SCUIUtils.equals(element.getNodeName(), expr[j])) {
				if(j < len - 1)
					element = SCXmlUtil.getChildElement(element, expr[j]);
				else
					list = SCXmlUtil.getChildren(element, expr[j]);
			}
		}
		return list;
	}

}
