<#ftl output_format="XML">
<#-- The plain view of every action: what the action put on the request, DOM elements as XML. -->
<#macro node n><${n.getNodeName()}<#local ats = n.getAttributes()><#list 0..<ats.getLength() as i> ${ats.item(i).getNodeName()}="${ats.item(i).getNodeValue()}"</#list>><#local cs = n.getChildNodes()><#list 0..<cs.getLength() as i><#if cs.item(i).getNodeType() == 1><@node cs.item(i)/></#if></#list></${n.getNodeName()}></#macro>
<Context>
<#list Request?keys as k><#if !k?starts_with("struts.")><#assign v = Request[k]!>
<#if v.getNodeType?? && v.getNodeType() == 1><Attribute Name="${k}"><@node v/></Attribute>
<#elseif k == "SCUI_EXCEPTION_ATTR"><Attribute Name="${k}" Value="${v.message!}"/>
<#elseif v?is_string || v?is_boolean || v?is_number><Attribute Name="${k}" Value="${v?string}"/>
</#if></#if></#list>
</Context>
