<#ftl output_format="XML">
<#-- A DOM element as XML, walked through its methods: Struts' FreeMarker wrapper does not make it a node. -->
<#macro node n><${n.getNodeName()}<#local ats = n.getAttributes()><#list 0..<ats.getLength() as i> ${ats.item(i).getNodeName()}="${ats.item(i).getNodeValue()}"</#list>><#local cs = n.getChildNodes()><#list 0..<cs.getLength() as i><#if cs.item(i).getNodeType() == 1><@node cs.item(i)/><#elseif cs.item(i).getNodeType() == 3>${cs.item(i).getNodeValue()}</#if></#list></${n.getNodeName()}></#macro>
