<#ftl output_format="XML">
<#-- The plain view of every action: what the action put on the request, DOM elements as XML. -->
<#include "node.ftl">
<Context Result="${(stack.context["com.opensymphony.xwork2.ActionContext.actionInvocation"].resultCode)!}">
<#list Request?keys as k><#if !k?starts_with("struts.")><#assign v = Request[k]!>
<#if v.getNodeType?? && v.getNodeType() == 1><Attribute Name="${k}"><@node v/></Attribute>
<#elseif k == "SCUI_EXCEPTION_ATTR"><Attribute Name="${k}" Value="${v.message!}"/>
<#elseif v?is_string || v?is_boolean || v?is_number><Attribute Name="${k}" Value="${v?string}"/>
</#if></#if></#list>
</Context>
