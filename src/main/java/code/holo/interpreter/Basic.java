/*
 * Interprets the codebook language. The Parser constructor cuts the text into tokens with one
 * regex, and recursive descent turns them into Node lambdas. Evaluating those lambdas runs the
 * program against a chain of Contexts that look names up through their parents. Every error is a
 * BasicError carrying its token's line, which run turns into a message. A 'return' travels as a
 * Return exception that only a Function's run catches.
 */
package code.holo.interpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import code.holo.interpreter.Basic.Interpreter.BaseFunction;
import code.holo.interpreter.Basic.Interpreter.Number;
import code.holo.interpreter.Basic.Interpreter.RTResult;
import code.holo.interpreter.Basic.Interpreter.StringValue;
import code.holo.interpreter.Basic.Interpreter.Value;

/**
 * The language of the codebooks. The parser turns each statement into a Node, and running a
 * program evaluates its nodes in a context of its own, whose parent is the given context.
 */
public class Basic {

	/**
	 * The constants go into the program's own context, where assignments to names that no context
	 * defines also land. So the parent changes only where a program assigns a name the parent
	 * already holds.
	 */
	public static RTResult run(String text, Context parent) {
		RTResult result = new RTResult();
		Context context = new Context(parent);
		context.set("true", Number.TRUE);
		context.set("false", Number.FALSE);
		context.set("null", Number.NULL);
		try {
			// One value per top-level statement, in order; a function definition's value is the
			// function itself.
			java.util.List<Value> values = new ArrayList<>();
			for (Node node : new Parser(text).block())
				values.add(node.eval(context));
			return result.success(new Interpreter.List(values));
		} catch (BasicError e) {
			result.error = e.getMessage();
			return result;
		}
	}

	public static class Context {
		public Context parent;
		public final SymbolTable symbolTable = new SymbolTable();

		public Context(Context parent) {
			this.parent = parent;
		}

		public void set(String name, Value value) {
			symbolTable.set(name, value);
		}

		/** The context, from this one outward, that defines the name, or null. */
		Context find(String name) {
			Context context = this;
			while (context != null && !context.symbolTable.containsKey(name))
				context = context.parent;
			return context;
		}
	}

	public static class SymbolTable extends HashMap<String, Value> {
		public void set(String name, Value value) {
			put(name, value);
		}
	}

	static class BasicError extends RuntimeException {
		BasicError(int line, String message) {
			super("Error on line " + line + ": " + message);
		}
	}

	static class Return extends RuntimeException {
		final Value value;

		Return(Value value) {
			// No suppression and no stack trace: the exception only carries a value out of a
			// function body, so filling in a trace on every return would be wasted work.
			super(null, null, false, false);
			this.value = value;
		}
	}

	interface Node {
		Value eval(Context context);
	}

	static class Token {
		final String text;
		final int line;

		Token(String text, int line) {
			this.text = text;
			this.line = line;
		}

		boolean isName() {
			// Keywords match the name pattern too, so they are ruled out here; true, false and
			// null are not keywords but names that run binds.
			return text.matches("[A-Za-z_]\\w*") && !Parser.KEYWORDS.contains(text);
		}

		@Override
		public String toString() {
			return text.isEmpty() ? "end of program" : text.equals("\n") ? "end of line" : "'" + text + "'";
		}
	}

	static class Parser {
		static final java.util.List<String> KEYWORDS = Arrays.asList("if", "then", "else", "end", "while", "do", "function", "return", "and", "or", "not");
		/**
		 * Precedence, loosest first, and each level is left-associative, so 10 - 2 - 3 is (10 - 2)
		 * - 3 = 5. Level 2 is empty because binary handles 'not' there, between 'and' and the
		 * comparisons.
		 */
		static final String[][] LEVELS = { { "or" }, { "and" }, {}, { "==", "!=", "<", ">", "<=", ">=" }, { "+", "-" }, { "*", "/" } };
		/**
		 * Java takes the first alternative that matches, so == != <= >= come before the
		 * one-character class and '<=' stays one token. Numbers have no sign or exponent, and
		 * strings have no escapes and must close on their own line. Newline is a token of its own.
		 */
		static final Pattern TOKEN = Pattern.compile("[ \\t\\r]+|\\n|\\d+(\\.\\d+)?|\"[^\"\\n]*\"|[A-Za-z_]\\w*|==|!=|<=|>=|[-+*/<>=(),]");

		final java.util.List<Token> tokens = new ArrayList<>();
		/**
		 * pos indexes the current token; functions counts the function bodies being parsed around
		 * it, so 'return' is refused at depth 0.
		 */
		int pos, functions;

		Parser(String text) {
			int line = 1;
			Matcher matcher = TOKEN.matcher(text);
			for (int i = 0; i < text.length(); i = matcher.end()) {
				// region and lookingAt anchor the match at i, so a character that no alternative
				// covers fails here rather than being skipped. A lone quote fails because a string
				// needs its closing quote on the same line.
				if (!matcher.region(i, text.length()).lookingAt())
					throw new BasicError(line, text.charAt(i) == '"' ? "Unterminated string" : "Unknown character '" + text.charAt(i) + "'");
				if (!matcher.group().isBlank() || matcher.group().equals("\n"))
					tokens.add(new Token(matcher.group(), line));
				if (matcher.group().equals("\n"))
					line++;
			}
			// The empty end token always follows the last real one, so is("") detects the end and
			// pos + 1 after a name stays in range.
			tokens.add(new Token("", line));
		}

		Token next() {
			return tokens.get(pos++);
		}

		boolean is(String... texts) {
			return Arrays.asList(texts).contains(tokens.get(pos).text);
		}

		boolean accept(String text) {
			return is(text) && next() != null;
		}

		void expect(String text) {
			if (!is(text))
				throw new BasicError(tokens.get(pos).line, "Expected '" + text + "' but found " + tokens.get(pos));
			next();
		}

		BasicError unexpected() {
			return new BasicError(tokens.get(pos).line, "Unexpected " + tokens.get(pos));
		}

		String name() {
			if (!tokens.get(pos).isName())
				throw unexpected();
			return next().text;
		}

		/** Statements, one a line, up to the end of the program or to one of the given words. */
		java.util.List<Node> block(String... ends) {
			java.util.List<Node> nodes = new ArrayList<>();
			while (true) {
				while (accept("\n"))
					;
				// With no end words, is(ends) is false; an end word is left unconsumed for the
				// caller to expect.
				if (is("") || is(ends))
					return nodes;
				nodes.add(statement());
				// Only a newline, the end or an end word may follow a statement. So 'while count <
				// 3 do inc() end' fits on one line, but 'x = 1 2' fails at '2'.
				if (!is("\n", "") && !is(ends))
					throw unexpected();
			}
		}

		Node statement() {
			Token first = tokens.get(pos);
			if (accept("if")) {
				Node condition = expression();
				expect("then");
				java.util.List<Node> then = block("else", "end");
				java.util.List<Node> otherwise = accept("else") ? block("end") : new ArrayList<>();
				expect("end");
				// Blocks run in the enclosing context with no scope of their own, so names first
				// assigned inside an if stay defined after it. The statement's value is NULL,
				// which lists as 0.
				return context -> {
					Interpreter.run(condition.eval(context).isTrue() ? then : otherwise, context);
					return Number.NULL;
				};
			}
			if (accept("while")) {
				Node condition = expression();
				expect("do");
				java.util.List<Node> body = block("end");
				expect("end");
				return context -> {
					while (condition.eval(context).isTrue())
						Interpreter.run(body, context);
					return Number.NULL;
				};
			}
			if (accept("function")) {
				String name = name();
				java.util.List<String> argNames = new ArrayList<>();
				expect("(");
				if (!is(")"))
					do
						argNames.add(name());
					while (accept(","));
				expect(")");
				// Raised only while the body is parsed, so a return in the body is allowed but one
				// after its 'end' is not.
				functions++;
				java.util.List<Node> body = block("end");
				functions--;
				expect("end");
				// Each evaluation makes a new Function that captures the current context and binds
				// it there directly, not through find as assignment does.
				return context -> {
					Interpreter.Function function = new Interpreter.Function(name, context, argNames.toArray(new String[0]), body);
					context.set(name, function);
					return function;
				};
			}
			if (accept("return")) {
				if (functions == 0)
					throw new BasicError(first.line, "'return' outside a function");
				// A bare return, followed by a line end, 'end', 'else' or the end of the program,
				// gives NULL.
				Node value = is("\n", "", "end", "else") ? context -> Number.NULL : expression();
				return context -> {
					throw new Return(value.eval(context));
				};
			}
			if (first.isName() && tokens.get(pos + 1).text.equals("=")) {
				pos += 2;
				Node value = expression();
				return context -> {
					Value result = value.eval(context);
					// An existing binding is updated wherever it lives, so inc's 'count = count +
					// 1' changes the outer count. A new name is defined in the current context, so
					// 'inner = 1' inside f is gone once f returns.
					Context owner = context.find(first.text);
					(owner == null ? context : owner).set(first.text, result);
					return result;
				};
			}
			return expression();
		}

		Node expression() {
			return binary(0);
		}

		Node binary(int level) {
			if (level == LEVELS.length)
				return unary();
			// The operand is parsed at level 2 again, so 'not x == 3' means not (x == 3), and 'not
			// not x' also parses.
			if (level == 2 && accept("not")) {
				Node operand = binary(level);
				return context -> operand.eval(context).isTrue() ? Number.FALSE : Number.TRUE;
			}
			Node left = binary(level + 1);
			while (is(LEVELS[level])) {
				Token operator = next();
				Node l = left, right = binary(level + 1);
				// The right side is passed in unevaluated so that operate can skip it for 'and'
				// and 'or'.
				left = context -> Interpreter.operate(operator, l.eval(context), right, context);
			}
			return left;
		}

		Node unary() {
			if (is("-")) {
				Token operator = next();
				Node operand = unary();
				// Negation is 0 minus the operand, since NULL is 0. So -2 >= 0 is (0 - 2) >= 0,
				// which is false, and -"a" is an illegal operation on a number and a string.
				return context -> Interpreter.operate(operator, Number.NULL, operand, context);
			}
			Node node = atom();
			// Calls are postfix and may chain, as in f(1)(2). The arguments are evaluated left to
			// right after the callee, and call errors take the line of '('.
			while (is("(")) {
				Token open = next();
				java.util.List<Node> args = new ArrayList<>();
				if (!is(")"))
					do
						args.add(expression());
					while (accept(","));
				expect(")");
				Node callee = node;
				node = context -> {
					Value function = callee.eval(context);
					if (!(function instanceof BaseFunction))
						throw new BasicError(open.line, "'" + function + "' is not a function");
					return ((BaseFunction) function).call(open.line, args.stream().map(arg -> arg.eval(context)).toArray(Value[]::new));
				};
			}
			return node;
		}

		Node atom() {
			Token token = tokens.get(pos);
			if (accept("(")) {
				Node node = expression();
				expect(")");
				return node;
			}
			if (token.text.matches("\\d.*") && next() != null) {
				Number number = new Number(Double.parseDouble(token.text));
				return context -> number;
			}
			if (token.text.startsWith("\"") && next() != null) {
				StringValue string = new StringValue(token.text.substring(1, token.text.length() - 1));
				return context -> string;
			}
			String name = name();
			return context -> {
				Context owner = context.find(name);
				if (owner == null)
					throw new BasicError(token.line, "'" + name + "' is not defined");
				return owner.symbolTable.get(name);
			};
		}
	}

	public static class Interpreter {

		static void run(java.util.List<Node> nodes, Context context) {
			for (Node node : nodes)
				node.eval(context);
		}

		static Value operate(Token operator, Value a, Node right, Context context) {
			String op = operator.text;
			// 'and' and 'or' evaluate the right side only when they need it, and always give TRUE
			// or FALSE rather than an operand.
			if (op.equals("or"))
				return a.isTrue() || right.eval(context).isTrue() ? Number.TRUE : Number.FALSE;
			if (op.equals("and"))
				return a.isTrue() && right.eval(context).isTrue() ? Number.TRUE : Number.FALSE;
			Value b = right.eval(context);
			if (op.equals("==") || op.equals("!=")) {
				// Numbers compare by value, strings by content and anything else by identity. So 1
				// == "1" is false, while null == false is true, both being 0.
				boolean equal = a instanceof Number && b instanceof Number ? ((Number) a).value == ((Number) b).value
						: a instanceof StringValue && b instanceof StringValue ? a.toString().equals(b.toString()) : a == b;
				return equal == op.equals("==") ? Number.TRUE : Number.FALSE;
			}
			// With a string on either side, + joins the two texts: "score: " + 9 gives "score: 9",
			// because whole numbers print without '.0'.
			if (op.equals("+") && (a instanceof StringValue || b instanceof StringValue))
				return new StringValue(a + "" + b);
			if (!(a instanceof Number && b instanceof Number))
				throw new BasicError(operator.line, "Illegal operation '" + op + "' on " + a.type() + " and " + b.type());
			double x = ((Number) a).value, y = ((Number) b).value;
			switch (op) {
			case "+":
				return new Number(x + y);
			case "-":
				return new Number(x - y);
			case "*":
				return new Number(x * y);
			case "/":
				if (y == 0)
					throw new BasicError(operator.line, "Division by zero");
				return new Number(x / y);
			case "<":
				return x < y ? Number.TRUE : Number.FALSE;
			case ">":
				return x > y ? Number.TRUE : Number.FALSE;
			case "<=":
				return x <= y ? Number.TRUE : Number.FALSE;
			default:
				return x >= y ? Number.TRUE : Number.FALSE;
			}
		}

		public static abstract class Value {
			/**
			 * Functions keep these defaults: they are always true, so 'not add' is 0, and they are
			 * called 'function' in errors.
			 */
			public boolean isTrue() {
				return true;
			}

			String type() {
				return "function";
			}
		}

		public static class Number extends Value {
			public static final Number NULL = new Number(0), FALSE = new Number(0), TRUE = new Number(1);
			public double value;

			public Number(double value) {
				this.value = value;
			}

			@Override
			public boolean isTrue() {
				return value != 0;
			}

			@Override
			String type() {
				return "number";
			}

			@Override
			public String toString() {
				// Whole finite values print without a fraction: 9.0 gives "9", and 3.5 gives
				// "3.5".
				return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
			}
		}

		public static class StringValue extends Value {
			public String value;

			public StringValue(String value) {
				this.value = value;
			}

			@Override
			public boolean isTrue() {
				return !value.isEmpty();
			}

			@Override
			String type() {
				return "string";
			}

			@Override
			public String toString() {
				return value;
			}
		}

		public static class List extends Value {
			protected java.util.List<Value> elements;

			public List(java.util.List<Value> elements) {
				this.elements = elements;
			}

			public java.util.List<Value> getElements() {
				return elements;
			}

			@Override
			public String toString() {
				return elements.toString();
			}
		}

		public static abstract class BaseFunction extends Value {
			public String name;
			protected String[] argNames;
			protected Context context;

			protected BaseFunction(String name, Context context, String... argNames) {
				this.name = name;
				this.context = context;
				this.argNames = argNames;
			}

			/** The context from which each call's own context hangs. */
			public Context getContext() {
				return context;
			}

			public RTResult execute(Value... args) {
				RTResult result = new RTResult();
				try {
					return result.success(call(0, args));
				} catch (BasicError e) {
					result.error = e.getMessage();
					return result;
				}
			}

			Value call(int line, Value... args) {
				if (args.length != argNames.length)
					throw new BasicError(line, (args.length > argNames.length ? "Too many" : "Too few") + " arguments passed into '" + name + "': " + argNames.length + " expected, " + args.length + " given");
				// Each call gets a fresh context under the defining one. Parameters therefore
				// shadow outer names and vanish after the call, and recursive calls do not share
				// them.
				Context callContext = new Context(context);
				for (int i = 0; i < args.length; i++)
					callContext.set(argNames[i], args[i]);
				return run(callContext, args);
			}

			protected abstract Value run(Context context, Value... args);

			@Override
			public String toString() {
				return "<function " + name + ">";
			}
		}

		static class Function extends BaseFunction {
			final java.util.List<Node> body;

			Function(String name, Context context, String[] argNames, java.util.List<Node> body) {
				super(name, context, argNames);
				this.body = body;
			}

			@Override
			protected Value run(Context context, Value... args) {
				try {
					Interpreter.run(body, context);
					return Number.NULL;
				} catch (Return result) {
					return result.value;
				}
			}
		}

		public static abstract class BuildInFunction extends BaseFunction {
			public BuildInFunction(String name, String... argNames) {
				// A fresh root context, so a built-in's call context holds its arguments and
				// nothing else.
				super(name, new Context(null), argNames);
			}

			/** Returns the RTResult of the call; context holds each argument under its name. */
			protected abstract Object executeFunction(Context context, Value... args);

			@Override
			protected Value run(Context context, Value... args) {
				// executeFunction must return an RTResult, or this cast throws ClassCastException.
				return ((RTResult) executeFunction(context, args)).getValue();
			}
		}

		public static class RTResult {
			protected Value value;
			public String error;

			public RTResult success(Value value) {
				this.value = value;
				return this;
			}

			public Value getValue() {
				return value;
			}
		}
	}
}
