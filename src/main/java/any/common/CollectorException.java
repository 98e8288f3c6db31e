package any.common;

import com.ibm.jac.LocalizedException;

/**
 * A collector error with its message id; the message is the text with the parameters filled in.
 */
public class CollectorException extends LocalizedException {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	public CollectorException(String messageId, String text, String[] params) {
		super(messageId, COMMON_MESSAGE_CATALOG, text, params);
	}

	public CollectorException(String messageId, String text, String[] params, Throwable cause) {
		this(messageId, text, params);
		initCause(cause);
	}

	public CollectorException(String messageId, String catalog, String text, Object[] params) {
		super(messageId, catalog, text, params);
	}
}
