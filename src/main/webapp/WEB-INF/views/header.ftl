<#ftl output_format="XML">
<#-- The page header: the organization context and the active change request that the session holds. -->
<#macro dom n><#local a = n.getAttributes()><#local cs = n.getChildNodes()><${n.getNodeName()}<#list 0..<a.getLength() as i> ${a.item(i).getNodeName()}="${a.item(i).getNodeValue()}"</#list>><#list 0..<cs.getLength() as i><#if cs.item(i).getNodeType() == 1><@dom cs.item(i)/></#if></#list></${n.getNodeName()}></#macro>
<Session>
<#list ["ContextOrganizationList", "CurrentContextOrg", "OrgOverrideList", "ActiveChangeRequest", "SBCHeader", "useStoreLocale", "ycp_who_ProgId"] as k><#assign v = Session[k]!>
<#if v?is_hash && v.getDOMNode??><Attribute Name="${k}"><@dom v.getDOMNode()/></Attribute>
<#elseif v?is_hash && v.getNodeName??><Attribute Name="${k}"><@dom v/></Attribute>
<#elseif v?is_boolean><Attribute Name="${k}" Value="${v?c}"/>
<#elseif v?is_string && v?has_content><Attribute Name="${k}" Value="${v}"/>
</#if></#list>
</Session>
