package com.lanrefen.commons.compiler;

/**
 * Raised when a sentence does not have the expected shape. Unchecked, so the tokenizer can throw
 * it without declaring it; the statement parsers turn it into SQLException.
 */
public class CompileException extends RuntimeException {

	private static final long serialVersionUID = 3049658312671432519L;

	public CompileException(String message) {
		super(message);
	}

}
