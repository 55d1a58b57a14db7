<#ftl output_format="XML">
<#-- The plain view of every action: the result and what the action put on the context. -->
<#macro node n><${n?node_name}<#list n.@@ as a> ${a?node_name}="${a}"</#list>><#list n?children as c><#if c?node_type == "element"><@node c/></#if></#list></${n?node_name}></#macro>
<Context>
<#list Request?keys as k><#assign v = Request[k]!>
<#if v?is_node><Attribute Name="${k}"><@node v/></Attribute>
<#elseif v?is_string><Attribute Name="${k}" Value="${v}"/>
<#elseif k == "SCUI_EXCEPTION_ATTR"><Attribute Name="${k}" Value="${v.message!}"/>
</#if></#list>
</Context>
