/* Stand-in for the host web framework: not the real host. A value passes when it matches every white-list pattern. */
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SCRegexValidationRule implements ISCValidationRule {
	private final List<Pattern> whitelist = new ArrayList<Pattern>();
	private boolean allowNull;
	private String name;

	public void addWhitelistPattern(String pattern) {
		whitelist.add(Pattern.compile(pattern));
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isValid(String value) {
		if (value == null) {
			return allowNull;
		}
		for (Pattern p : whitelist) {
			if (!p.matcher(value).matches()) {
				return false;
			}
		}
		return true;
	}
}
