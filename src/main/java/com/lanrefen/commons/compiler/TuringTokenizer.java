/*
 * Splits a sentence into a queue of tokens for a TokenStream. StringTokenizer first cuts it at
 * every delimiter, ignored delimiter and operator character, keeping each one as a token.
 * getNextToken then drops ignored delimiters, joins the text between quotes into one token, and
 * greedily rebuilds runs of operator characters into the longest listed operator. The quote state
 * lives in the instance and is reset for each sentence, so one instance handles one sentence at a
 * time.
 */
package com.lanrefen.commons.compiler;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;

public class TuringTokenizer {

		private Set<String> operators;
		private Set<String> operCharSet = new HashSet<String>();
		private String delims;
		private int maxolen = 0;
		private String ignoreDelims;
		private String quote = null;
		private int quoteState = 0;

		/**
		 * Assigns operators before tokenDelims runs, because that call reads them to fill
		 * operCharSet and maxolen; delims must not be null.
		 */
		private TuringTokenizer(Set<String> operators, String delims, String ignoreDelims, String quote) {
			this.operators = operators == null ? new HashSet<String>() : operators;
			// Whitespace is appended to every ignored set, so it always splits tokens and never
			// yields one.
			this.ignoreDelims = (ignoreDelims == null ? "" : ignoreDelims) + " \r\n\t\f";
			this.quote = quote;
			this.delims = tokenDelims(delims, this.ignoreDelims);
		}

		public static TuringTokenizer valueOf(String delims, String ignoreDelims, String quote) {
			return valueOf(delims, ignoreDelims, quote, null);
		}

		public static TuringTokenizer valueOf(String delims, String ignoreDelims, String quote, String[] operators) {
			Set<String> operSet = new HashSet<String>();
			if (operators != null && operators.length > 0) {
				for (String oper: operators) {
					operSet.add(oper);
				}
			}
			return new TuringTokenizer(operSet, delims, ignoreDelims, quote);
		}
		
		public TokenStream tokenize(String sentence) {
			return new TokenStream(tokenizeSentence(sentence));
		}

		private String tokenDelims(String delims, String ignoreDelims) {

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < delims.length(); i++) {
				sb.append(String.valueOf(delims.charAt(i)));
			}
			for (int i = 0; i < ignoreDelims.length(); i++) {
				sb.append(String.valueOf(ignoreDelims.charAt(i)));
			}

			// maxolen caps how many operator characters getNextToken gathers. With no operators it
			// stays 0 and operCharSet stays empty, so no character takes the operator path.
			for (String operator: operators) {
				maxolen = Math.max(maxolen, operator.length());
				for (int i=0; i<operator.length(); i++) {
					operCharSet.add(String.valueOf(operator.charAt(i)));
				}
			}

			for (String c: operCharSet) {
				sb.append(c);
			}

			return sb.toString();
		}

		private Queue<String> tokenizeSentence(String sentence) {
			// Each sentence starts outside a quote, whatever the last one left.
			quoteState = 0;
			Queue<String> tokenQueue = new LinkedList<String>();
			LinkedList<String> tokens = new LinkedList<String>();
			// returnDelims is true so delimiters stay as tokens; operators and the quote depend on
			// this.
			StringTokenizer st = new StringTokenizer(sentence, delims, true);
			while (st.hasMoreTokens()) {
				if (!tokens.add(st.nextToken())) {
					throw new CompileException("tokenize failed.");
				}
			}

			String token;
			while ((token = getNextToken(tokens)) != null) {
				// Ignored delimiters come back as "" and are dropped here, as is whitespace-only
				// text between quotes.
				if ("".equals(token.trim())) {
					continue;
				}
				tokenQueue.add(token);
			}
			
			return tokenQueue;
		}
		
		private String getNextToken(LinkedList<String> tokens) {
			if (tokens.isEmpty()) {
				return null;
			}
			
			// quoteState is 0 outside, 1 just after an opening quote, and 2 after its enclosed
			// text. The text up to the closing quote, delimiters included, joins into one token.
			// getFirst throws if no closing quote follows.
			if (1 == quoteState) {
				StringBuilder quoted = new StringBuilder();
				while (!tokens.getFirst().equals(quote)) {
					quoted.append(tokens.removeFirst());
				}
				quoteState = 2;
				return quoted.toString();
			}
			
			String token = tokens.removeFirst();
			
			// Only single delimiter tokens can match here, because word tokens never contain a
			// delimiter character.
			if (ignoreDelims.contains(token)) {
				return "";
			}
			
			if (!operCharSet.contains(token)) {
				// The quote is recognised only as a whole token, which StringTokenizer yields only
				// when the quote is a single delimiter character.
				if (token.equals(quote)) {
					quoteState = quoteState == 0? 1: 0;
				}
				return token;
			}
			
			// Gathers up to maxolen adjacent operator characters, stopping at the first other
			// token and pushing it back.
			TokenList stack = new TokenList();
			int remaining = maxolen;
			stack.add(token);
			while (--remaining > 0 && !tokens.isEmpty()) {
				token = tokens.removeFirst();

				if (ignoreDelims.contains(token) || !operCharSet.contains(token)) {
					tokens.addFirst(token);
					break;
				}
				stack.add(token);
			}
			
			// Shortens the run from the right until it names an operator, returning the trimmed
			// characters to the queue. With operators {">="}, ">=" is returned whole, while ">>"
			// is not an operator and falls back to a lone ">".
			while (!stack.isEmpty()) {
				String ret = stack.toString();
				if (operators.contains(ret)) {
					return ret;
				} else {
					tokens.addFirst(stack.removeLast());
				}
			}

			// No prefix matched, so the first character goes out alone, and it may still be the
			// quote.
			token = tokens.removeFirst();
			if (token.equals(quote)) {
				quoteState = quoteState == 0? 1: 0;
			}
			return token;
		}

		private static class TokenList extends LinkedList<String> {
			private static final long serialVersionUID = -6206598894353278838L;

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				for (String st: this) {
					sb.append(st);
				}
				return sb.toString();
			}
		}
		
		public static void main(String[] args) {
			String s = "('asdas (ad, sa)' as, da >= asdas()";
			TuringTokenizer tt = TuringTokenizer.valueOf("(), '", null, "'", new String[]{">="});
			TokenStream ts = tt.tokenize(s);
			while(!ts.isEOF()) {
				System.out.println(ts.next());
			}
		}

	}
