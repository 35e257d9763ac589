package com.lanrefen.commons.compiler;

import java.util.Queue;

/**
 * The tokens of one sentence, read from the front by the parsers.
 */
public class TokenStream {

	private Queue<String> tokens;

	public TokenStream(Queue<String> tokens) {
		this.tokens = tokens;
	}

	/**
	 * Takes the next token; past the end it throws CompileException.
	 */
	public String next() {
		if (tokens.isEmpty()) {
			throw new CompileException("unexpected end of sentence");
		}
		return tokens.poll();
	}

	/**
	 * The next token without taking it, or null at the end.
	 */
	public String peekNext() {
		return tokens.peek();
	}

	public boolean isEOF() {
		return tokens.isEmpty();
	}

	/**
	 * Takes the next token, which must be the expected one.
	 */
	public void match(String expected) {
		String token = next();
		if (!expected.equals(token)) {
			throw unexpected(expected, token);
		}
	}

	/**
	 * Same as match, ignoring case.
	 */
	public void matchIgnoreCase(String expected) {
		String token = next();
		if (!expected.equalsIgnoreCase(token)) {
			throw unexpected(expected, token);
		}
	}

	private static CompileException unexpected(String expected, String token) {
		return new CompileException(new StringBuilder("expected '").append(expected).append("' but was '")
				.append(token).append("'").toString());
	}

}
