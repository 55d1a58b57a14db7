/*
 * Static helpers over DOM and platform XML: they reorder an element's child elements by attribute
 * values, walk a slash-separated path of child names, turn a platform element into a W3C element,
 * and wrap each input element into its own mashup leaf for one mashup id, plus weekday and locale
 * data. sortChildren gathers children through getChildren and orders them with the nested
 * comparator, which reads values through getDoubleAttribute, getAttribute and isVoid. The only
 * shared state is one en-US locale constant.
 */
package com.obbenor.sbc.common.util;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCLocale;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static convenience methods for XML handling, mashup input building and locale data.
 */
public class SBCUtils {

	/**
	 * Weekday names in getDaysOfWeek always come from this locale; only the first day of the week
	 * follows the user's locale.
	 */
	private static final Locale EN_US_LOCALE =new Locale("en","US");
	
	
	
	
	
	
	
	
	
	
	/**
	 * The element's children are sorted in place by removing each sorted child and appending it
	 * again, since appendChild puts a node at the end. Non-element nodes such as text are not
	 * moved, so they end up before the sorted elements.
	 */
	public static void sortChildren(Element element,String[] attrNames,boolean ascending,boolean numeric){
		ArrayList children=new ArrayList();
		Iterator itr=getChildren(element);
		while(itr.hasNext()){
			children.add(itr.next());
		}
		// Children that tie on every attribute keep their original relative order because
		// Collections.sort is stable.
		Collections.sort(children,new XMLNodeComparer(ascending,attrNames,numeric));
		for (int i=0;i<children.size();i++) {
			element.removeChild((Element)children.get(i));
		}
		for (int i=0;i<children.size();i++) {
			element.appendChild((Element)children.get(i));
		}
	}
	/**
	 * Only direct Element children go into a new list; a null element or one with no children
	 * gives an empty iterator.
	 */
	public static Iterator getChildren(Element ele){
		ArrayList list=new ArrayList();
		if(ele==null||!ele.hasChildNodes()){
			return list.iterator();
		}
		NodeList childList=ele.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			if(childList.item(i) instanceof Element){
				list.add(childList.item(i));
			}
		}
		return list.iterator();
	}
	/**
	 * Attributes are compared in the given order and the first one that differs decides;
	 * descending order flips the sign of every result, including the null cases.
	 */
	static class XMLNodeComparer implements Comparator {
		boolean ascendingSort =true;
		String[] attributes;
		boolean numeric =false;
		
		XMLNodeComparer(boolean direction,String[] attrNames,boolean numeric){
			ascendingSort =direction;
			this.attributes=attrNames;
			this.numeric=numeric;
		}
		XMLNodeComparer(boolean direction,String[] attrNames){
			this(direction,attrNames,false);
		}
		public int compare(Object o1,Object o2){
			Element ele1=(Element)o1;
			Element ele2=(Element)o2;
			for(int i=0;i<attributes.length;i++){
				Comparable attr1;
				Comparable attr2;
				// In numeric mode a missing or blank value counts as 0, and Double.parseDouble
				// throws NumberFormatException on non-numeric text.
				if(numeric){
					attr1=new Double(getDoubleAttribute(ele1,attributes[i]));
					attr2=new Double(getDoubleAttribute(ele2,attributes[i]));
				}else{
					attr1=ele1.getAttribute(attributes[i]);
					attr2=ele2.getAttribute(attributes[i]);
				}
				// In ascending order a null value sorts after a non-null one. As strings "10"
				// sorts before "9", so the numeric flag is needed to put 9 first.
				int val=(ascendingSort ? 1:-1)*(attr1==null?(attr2==null?0:1):(attr2==null?-1:attr1.compareTo(attr2)));
				if(val!=0)return val;
			}
			return 0;
		}
		public boolean equals(Object obj){
			return super.equals(obj);
		}
	}
	public static double getDoubleAttribute(Element ele,String attrName){
		String val=getAttribute(ele,attrName);
		// A null or whitespace-only value gives 0, so " " gives 0.0 and "2.5" gives 2.5.
		return isVoid(val)?0:Double.parseDouble(val);
	}
	public static String getAttribute(Element ele,String attrName){
		return ele==null?null:ele.getAttribute(attrName);
	}
	public static boolean isVoid(String inStr) {
		return inStr == null ? true : inStr.trim().length() == 0 ? true : false;
	}
	/**
	 * Method to get the element of type <code>org.w3c.dom.Element</code> for the given
	 * <code>com.yantra.yfc.dom.YFCElement</code>
	 * 
	 * @param elem
	 * @return <code>org.w3c.dom.Element</code> with the same data as that of the <code>com.yantra.yfc.dom.YFCElement</code>,
	 *         or null if the input is void
	 */
	public static Element getElementFor(YFCElement elem) {

		Element retElem = null;

		if (!SCUIUtils.isVoid(elem)) {
			// The element is written to its string form and parsed again, and the root of that
			// parsed document is returned.
			retElem = YFCDocument.getDocumentFor(elem.getString()).getDocument().getDocumentElement();			
		}
		return retElem;
	}
	
	/**
	 * Get ArrayList of SCUIXAPIMashupLeaf objects, one per input element, for the given mashup
	 * @param inputElementsNodeList
	 * @param uiContext
	 * @param mashupId
	 * @return list of mashup leaves, each holding a copy of its input element
	 */
	public static ArrayList<SCUIXAPIMashupLeaf> getMultiXAPILeafArrayList(ArrayList<Element> inputElementsNodeList, SCUIContext uiContext, String mashupId) {
		// The mashup metadata is looked up once and shared by every leaf. Each leaf gets its own
		// leaf metadata object and a copy of its input element made by SCXmlUtils.getCopy.
		final ArrayList<SCUIXAPIMashupLeaf> flattenedMashups = new ArrayList<SCUIXAPIMashupLeaf>();
		final SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils.getMashupMetadata(uiContext, mashupId);
		final int length = inputElementsNodeList.size();
		Element input;
		for(int i=0; i < length; i++) {
			input = inputElementsNodeList.get(i);			
			final SCUIXAPIMashupLeafMetaData leaf = new SCUIXAPIMashupLeafMetaData(mashupId, mashupMetaData);
			final SCUIXAPIMashupLeaf leafMashup = new SCUIXAPIMashupLeaf();
			leafMashup.setLeafMetaData(leaf);
			leafMashup.setInputElement(SCXmlUtils.getCopy(input));
			flattenedMashups.add(leafMashup);
		}
		return flattenedMashups;
	}

	
	/**
	 * The path is followed one child name at a time, such as "Order/OrderLines/OrderLine". Empty
	 * segments from leading, doubled or trailing slashes are skipped, and once a step yields null
	 * the walk returns null. A void expression returns null.
	 */
	public static Element getElement(Element element, String expression,
			boolean createIfNotExists) {
		if (SCUIUtils.isVoid(expression))
			return null;

		int stindex = 0;
		// Everything up to and including the first colon is dropped, so "xml:/Order/Item" becomes
		// "/Order/Item", and its empty first segment is then skipped.
		expression = (stindex = expression.indexOf(':')) > -1 ? expression
				.substring(stindex + 1) : expression;

		String[] expr = expression.split("/");
		for (int j = 0, len = expr.length; j < len; j++) {
			if (!SCUIUtils.isVoid(expr[j])) {
				if (element == null) {
					return element;
				}

				element = SCXmlUtils.getChildElement(element, expr[j], createIfNotExists);
			}
		}

		return element;
	}
	
	 /**
		 * Convenience method for getting the names of the days of the week,
		 * ordered from the first day of the week of the user's locale.
		 * 
		 * @param locale the user's locale
		 * @return a String with the quoted, comma separated names of the days of the week.
		 */
		public static String getDaysOfWeek(String locale) {
			DateFormatSymbols dfs = new DateFormatSymbols(EN_US_LOCALE);
			// "en" has one part, "en_US" two and "fr_FR_EURO" three. Any other count goes to the
			// last branch, which uses the first two parts.
			String[] loc = locale.split("_");
			Locale usersLocale=null;
			if (loc.length ==3){
				usersLocale=new Locale(loc[0],loc[1],loc[2]);
			}else if (loc.length ==1){
				usersLocale=new Locale(loc[0]);
			}else{
				usersLocale=new Locale(loc[0],loc[1]);
			}
			// getWeekdays returns eight entries: index 0 is unused, and Sunday through Saturday
			// sit at 1 through 7, the same numbers Calendar uses for the days.
			String[] weekdays = dfs.getWeekdays();
			StringBuffer dayOfWeek=new StringBuffer();
			Calendar cal=Calendar.getInstance(usersLocale);
			int firstDayOfWeek=cal.getFirstDayOfWeek();
			String[] days=new String[weekdays.length];
			// Index 0 is copied unchanged, so the result holds eight quoted items, and the first
			// one is that unused entry.
			days[0]=weekdays[0];
			int dayOfWeekIndex=1;
			// With Monday first (2), this loop copies entries 2–7 into days[1..6] and the next
			// loop copies Sunday (1) into days[7]. With Sunday first, the next loop does nothing.
			for (int i=firstDayOfWeek;i<weekdays.length;i++){
				days[dayOfWeekIndex]=weekdays[i];
				dayOfWeekIndex++;
			}
			for (int i=1;i<firstDayOfWeek;i++){
					days[dayOfWeekIndex]=weekdays[i];
				dayOfWeekIndex++;
			}
			for (int i=0, len=days.length;i<len; i++) {
				dayOfWeek.append("'");
				dayOfWeek.append(days[i]);
				dayOfWeek.append("'");
				if	(i< (len-1)) {
					dayOfWeek.append(",");
				}	
			}
			return dayOfWeek.toString();
		}
		

		/**
		 * Starts from ICU's default locale and replaces it only when the user preferences hold an
		 * SCUILocale; null preferences or another locale type keep the default.
		 */
		public static ULocale getULocale(SCUIContext context) {
			
			ULocale ulocale =ULocale.getDefault();
			YFCLocale yfcLocale=null;
			SCUIUserPreferences userPref= context.getUserPreferences();
			if(userPref != null) {
				ISCUILocale locale=userPref.getLocale();
				if(locale != null && locale instanceof SCUILocale) {
					yfcLocale= ((SCUILocale)locale).getYFCLocale();
					ulocale=yfcLocale.getULocale();
				}
			}
			return ulocale;
			
		}

}
