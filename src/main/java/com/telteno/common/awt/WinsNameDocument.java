package com.telteno.common.awt;

import com.telteno.common.net.WinsNameUtils;

/**
 * Document implementation filtering out all invalid 
 * characters and implements limited length of 15.
 */
public class WinsNameDocument extends FPlainDocument {

	/**
	 * Create new Wins name document.
	 */
	public WinsNameDocument() {
		super(15, false);
	}

	/**
	 * A character must pass both the WINS name check and the base document's own rule.
	 */
	public boolean isAllowed(char ch) {
		return (WinsNameUtils.isValidWinsNameChar(ch) && super.isAllowed(ch)); 
	}
}
