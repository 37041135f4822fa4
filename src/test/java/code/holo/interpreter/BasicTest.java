/*
 * Runs snippets in a bare root context, without BasicFrame's built-ins, and reduces each one to
 * its error message or to the printed list of statement values.
 */
package code.holo.interpreter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import code.holo.interpreter.Basic.Context;
import code.holo.interpreter.Basic.Interpreter.RTResult;

public class BasicTest {

	private static String run(String... lines) {
		RTResult result = Basic.run(String.join("\n", lines), new Context(null));
		return result.error != null ? result.error : result.getValue().toString();
	}

	@Test
	public void programGivesTheValuesOfItsStatements() {
		// One entry per statement: definitions give the function, assignments their value, if and
		// while give 0, and so does a bare return (the inc() entry). Logic and comparisons give 1
		// or 0.
		assertEquals("[<function add>, 9, score: 9, 0, 0, <function inc>, 0, 1, 3, 0, 4, 3.5, 1, 1, 1, 0]", run(
				"function add(a, b)",
				"  return a + b",
				"end",
				"x = add(2, 3) * 2 - 1",
				"text = \"score: \" + x",
				"if x > 5 and not x == 3 then",
				"  big = true",
				"else",
				"  big = false",
				"end",
				"count = 0",
				"function inc()",
				"  count = count + 1",
				"  return",
				"end",
				"while count < 3 do inc() end",
				"big",
				"count",
				"inc()",
				"count",
				"7 / 2",
				"-2 >= 0 or \"a\" != \"b\"",
				"\"ab\" == \"a\" + \"b\"",
				"not \"\"",
				"not add"));
	}

	@Test
	public void errorsStopTheRunWithTheirLine() {
		// Each error names the line of the token where it arose; at the end of the program that is
		// the last line, as in the second case.
		String[][] cases = {
				{ "x = (1 + 2", "Error on line 1: Expected ')' but found end of program" },
				{ "if 1 then\nx = 1", "Error on line 2: Expected 'end' but found end of program" },
				{ "x = 1 2", "Error on line 1: Unexpected '2'" },
				{ "s = \"abc", "Error on line 1: Unterminated string" },
				{ "x = 1 $ 2", "Error on line 1: Unknown character '$'" },
				{ "function f()\n  inner = 1\nend\nf()\ninner", "Error on line 5: 'inner' is not defined" },
				{ "x = 1\nx()", "Error on line 2: '1' is not a function" },
				{ "function f(a)\nend\nf(1, 2)", "Error on line 3: Too many arguments passed into 'f': 1 expected, 2 given" },
				{ "function f(a)\nend\nf()", "Error on line 3: Too few arguments passed into 'f': 1 expected, 0 given" },
				{ "function f()\n  return 1 / 0\nend\nf()", "Error on line 2: Division by zero" },
				{ "x = \"a\" - 1", "Error on line 1: Illegal operation '-' on string and number" } };
		for (String[] c : cases)
			assertEquals(c[1], run(c[0]));
	}
}
