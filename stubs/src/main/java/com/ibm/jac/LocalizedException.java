/*
 * Stand-in for the collector host framework: an exception that carries a message id, its
 * catalog and parameters; its message is the default text with the parameters filled in.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends JACException {
	private String messageKey;
	private Object[] messageParameters;

	public LocalizedException(String messageKey, String catalog, String defaultText, Object[] params) {
		super(MessageFormat.format(defaultText, params));
		this.messageKey = messageKey;
		this.messageParameters = params;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public Object[] getMessageParameters() {
		return messageParameters;
	}
}
