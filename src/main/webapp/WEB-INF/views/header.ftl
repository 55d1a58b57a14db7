<#ftl output_format="XML">
<#-- The page header: the organization context and the active change request that the session holds. -->
<#include "node.ftl">
<Session>
<#list ["ContextOrganizationList", "CurrentContextOrg", "OrgOverrideList", "ActiveChangeRequest", "SBCHeader", "useStoreLocale", "ycp_who_ProgId"] as k><#assign v = Session[k]!>
<#if v?is_hash && v.getDOMNode??><Attribute Name="${k}"><@node v.getDOMNode()/></Attribute>
<#elseif v?is_hash && v.getNodeName??><Attribute Name="${k}"><@node v/></Attribute>
<#elseif v?is_boolean><Attribute Name="${k}" Value="${v?c}"/>
<#elseif v?is_string && v?has_content><Attribute Name="${k}" Value="${v}"/>
</#if></#list>
</Session>
