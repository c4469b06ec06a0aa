package com.obrenor.roamshield.engine.exceptions;

import com.obrenor.roamshield.engine.holders.AbstractMessage;

/**
 * Thrown when a message batch holds an Exit message; it carries the message (a
 * DisplayRichTextMessage or a ShowUserDialog) that was to be shown before exiting.
 */
public class ExitNowException extends TalralixEngineException {
	private static final long serialVersionUID = 4870263514791362048L;

	private AbstractMessage message;

	public ExitNowException(AbstractMessage message) {
		this.message = message;
	}
}
