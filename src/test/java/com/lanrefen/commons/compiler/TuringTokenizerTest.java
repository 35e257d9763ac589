/*
 * Tokenizes sentences with TuringTokenizer and compares the resulting token lists. The helper
 * drains a TokenStream until EOF, so each assertion sees every token in order.
 */
package com.lanrefen.commons.compiler;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class TuringTokenizerTest {

	private static List<String> tokens(TuringTokenizer tt, String sentence) {
		List<String> list = new ArrayList<String>();
		TokenStream ts = tt.tokenize(sentence);
		while (!ts.isEOF())
			list.add(ts.next());
		return list;
	}

	@Test
	public void keepsQuotedPartAndJoinsOperator() {
		// Delimiters other than the space come out as tokens. Text between the quote marks stays
		// one token with its spaces, parentheses and comma, and ">=" stays one token.
		TuringTokenizer tt = TuringTokenizer.valueOf("(), '", null, "'", new String[] { ">=" });
		assertEquals(Arrays.asList("(", "'", "asdas (ad, sa)", "'", "as", ",", "da", ">=", "asdas", "(", ")"),
				tokens(tt, "('asdas (ad, sa)' as, da >= asdas()"));
	}

	@Test
	public void keepsOperatorAtEndOrBeforeAnotherOperator() {
		TuringTokenizer tt = TuringTokenizer.valueOf("()", null, null, new String[] { "++", "-" });
		// An operator at the end of the input, or followed directly by another operator as in
		// "++-", is still split out whole.
		assertEquals(Arrays.asList("i", "++"), tokens(tt, "i++"));
		assertEquals(Arrays.asList("i", "++", "-", "j"), tokens(tt, "i++-j"));
	}

	@Test
	public void unclosedQuoteLeavesNextSentenceUnquoted() {
		TuringTokenizer tt = TuringTokenizer.valueOf("(), '", null, "'");
		// An unclosed quote makes tokenize throw. The next sentence on the same tokenizer starts
		// with no quote open, so the failed call leaves no quote state behind.
		assertThrows(NoSuchElementException.class, () -> tt.tokenize("a 'b c"));
		assertEquals(Arrays.asList("x", "y"), tokens(tt, "x y"));
	}

}
