/*
 * Evaluates an arithmetic expression held as characters by recursive descent, with one method per
 * precedence level. evaluate starts evalPlusMinus, which calls evalMultDivide, then evalExponent,
 * evalUnary and evalTerm, and evalTerm recurses back to evalPlusMinus for bracketed groups. All of
 * these share the cursor pos into bits, advancing it as they consume input, along with the value x
 * read by the symbol x. Bad syntax raises NumberFormatException and out-of-domain results raise
 * ArithmeticException.
 */
package com.ecommerce.util;

public class Equation{
	private char[] bits;
	private int pos = 0;
	/**
	 * Value substituted for the symbol x; it keeps the last value given to evaluate(double) and
	 * starts at 0.
	 */
	private double x = 0;
	
	public Equation(String equation){
		bits = equation.toCharArray();
	}

	/**
	 * Postfix level. Because evalUnary sits below it, "-2^2" gives (-2)^2 = 4, and repeated ^
	 * groups from the left, so "2^3^2" gives 8^2 = 64.
	 */
	private double evalExponent() throws ArithmeticException, NumberFormatException{
		double result = evalUnary();
		boolean done = false;
		skipWS();
		while (pos < bits.length && !done){
			switch (bits[pos]){
			case '^':
				pos++;
				result = Math.pow(result, evalUnary());
				break;
			case '!':
				int tempn = (int) result;
				pos++;
				// Only whole non-negative values have a factorial: "3!" gives 1*2*3 = 6, while
				// "2.5!" or "-1!" throws; "0!" and "1!" skip the loop and give 1.
				if (result < 0 || tempn != result){throw new ArithmeticException("Factorial: Invalid domain");
				}else{
					result = 1;
					for (int i = 2; i <= tempn; i++){
						result *= i;
					}
				
				}
				break;
			case '%':
				pos++;
				// "50%" gives 50 / 100 = 0.5.
				result = result / 100;
				break;
			default:
				done = true;
			}
			// Spaces after a postfix operator or an exponent, as in "2 * 3! * 2", would otherwise
			// end the * / and + - loops early.
			skipWS();
		}
		return result;
	}
	
	/**
	 * Reached only after peekFunction has matched a name, so alpha is one of the seven listed. The
	 * argument is a single term, so "sin x^2" means (sin x)^2 and "sin x+1" adds 1 after taking
	 * the sine.
	 */
	private double evalFunction() throws ArithmeticException, NumberFormatException{
		double result = 0;
		int skip = pos;
		
		while (skip < bits.length && Character.isLetterOrDigit(bits[skip]))
			skip++;
	
		if (skip > pos){
			String alpha = new String(bits, pos, skip - pos);
			pos = skip;
			
			if (alpha.equals("sin")){
				result = Math.sin(evalTerm());
			}else if (alpha.equals("cos")){
				result = Math.cos(evalTerm());
			}else if (alpha.equals("tan")){
				result = Math.tan(evalTerm());
			}else if (alpha.equals("asin")){
				result = Math.asin(evalTerm());
			}else if (alpha.equals("acos")){
				result = Math.acos(evalTerm());
			}else if (alpha.equals("atan")){
				result = Math.atan(evalTerm());
			}else if (alpha.equals("ln")){
				result = Math.log(evalTerm());
			}
			
			// NaN marks a result outside the domain, as for "ln(-1)" or "asin 2"; infinities such
			// as ln 0 pass through unchanged.
			if (Double.isNaN(result)){
				throw new ArithmeticException(alpha + ": Invalid Domain");
			}
		}
		return result;
	}
	
	private double evalMultDivide() throws ArithmeticException, NumberFormatException{
		double result = evalExponent();
		boolean done = false;
		skipWS();
		while (pos < bits.length && !done){
			switch (bits[pos]){
			case '*':
				pos++;
				result *= evalExponent();
				break;
			case '/':
				pos++;
				result /= evalExponent();
				break;
			default:
				done = true;
			}
		}
		return result;
	}
	
	private double evalPlusMinus() throws ArithmeticException, NumberFormatException{
		double result = evalMultDivide();
		boolean done = false;
		skipWS();
		while (pos < bits.length && !done){
			switch (bits[pos]){
			case '+':
				pos++;
				result += evalMultDivide();
				break;
			case '-':
				pos++;
				result -= evalMultDivide();
				break;
			default:
				done = true;
			}
		}
		return result;
	}
	
	/**
	 * Reads digits with at most one decimal point: ".5" parses as 0.5, while "5." throws because
	 * no digit follows the point.
	 */
	private double evalReal() throws NumberFormatException{
		skipWS();
		int skip = pos;
		double result;
		
		while (skip < bits.length && Character.isDigit(bits[skip])){
			skip++;
		}
		
		if (skip == pos && bits[skip] != '.'){
			throw new NumberFormatException("skip != pos");
		}
		
		if (skip < bits.length && bits[skip] == '.'){
			skip++;
			int skip2 = skip; // 小数点后
			
			while (skip < bits.length && Character.isDigit(bits[skip])){
				skip++;
			}
			if (skip == skip2)throw new NumberFormatException("Invalid numeric literal");
		
		}
		result = Double.valueOf(new String(bits, pos, skip - pos)).doubleValue();
		pos = skip;
		return result;
	}

	/**
	 * Letters and digits are read as one name, so "x2" is an unknown symbol and throws, while "2x"
	 * reads 2 and leaves x unread, which evaluate then rejects as garbage.
	 */
	private double evalSymbol() throws ArithmeticException, NumberFormatException{
		double result = 0;
		int skip = pos;
		
		while (skip < bits.length && Character.isLetterOrDigit(bits[skip])){
			skip++;
		}
		if (skip > pos){
			String symbol = new String(bits, pos, skip - pos);
			if (symbol.equals("pi")){
				result = Math.PI;
			}else if (symbol.equals("e")){
				result = Math.E;
			}else if (symbol.equals("x")){
				result = x;
			}else{
				throw new NumberFormatException("Unknown symbol: "+symbol);
			}
	
			pos = skip;
		}
		return result;
	}

	private double evalTerm() throws ArithmeticException, NumberFormatException{
		double result = 0;
		skipWS();
		if (pos >= bits.length){
			throw new NumberFormatException("Premature expression end");
		}

		// Square brackets and parentheses both group an expression and must close with their own
		// kind, so "(1+2]" throws.
		switch (bits[pos]){
		case '[':
			pos++;
			result = evalPlusMinus();
			skipWS();
			if (pos < bits.length && bits[pos] == ']'){
				pos++;
			}else{
				throw new NumberFormatException("Missing ']' in expression");
			}
			break;
		case '(':
			pos++;
			result = evalPlusMinus();
			skipWS();
			if (pos < bits.length && bits[pos] == ')'){
				pos++;
			}else{
				throw new NumberFormatException("Missing ')' in expression");
			}
			break;
		default:
			if (Character.isDigit(bits[pos]) || bits[pos] == '.'){
				result = evalReal();
			}else if (Character.isLetter(bits[pos])){
				if (peekFunction()){
					result = evalFunction();
				}else{
					result = evalSymbol();
				}
			}else{
				throw new NumberFormatException("Expecting Term");
			}
		}
		return result;
	}
	
	/**
	 * Signs nest, so "--3" gives 3, and they bind tighter than ^ and !, which evalExponent applies
	 * to the signed value.
	 */
	private double evalUnary() throws ArithmeticException, NumberFormatException{
		double result = 0;
		
		skipWS();
		if (pos >= bits.length){
			throw new NumberFormatException("Premature expression end");
		}
		
		switch (bits[pos]){
		case '-':
			pos++;
			result = - evalUnary();
			break;
		case '+':
			/* eat it since it has no effect on sign */
			pos++;
			result = evalUnary();
			break;
		default:
			result = evalTerm();
		}
		return result;
	}
	
	/**
	 * Resetting pos lets the same instance be evaluated again; anything left unconsumed, as in "1
	 * 2", is rejected.
	 */
	public double evaluate() throws ArithmeticException, NumberFormatException{
		pos = 0;
		double result = evalPlusMinus();
		if (pos != bits.length){
			throw new NumberFormatException("Garbage at end of equation");
		}
		return result;
    }
	
	public double evaluate(double x) throws ArithmeticException, NumberFormatException{
		this.x = x;
		return evaluate();
	}
	
	/**
	 * Checks the name at pos without moving pos, so evalTerm can choose between evalFunction and
	 * evalSymbol.
	 */
	private boolean peekFunction(){
		String symbol = peekSymbol();

		if (
			symbol.equals("sin") ||
			symbol.equals("cos") ||
			symbol.equals("tan") ||
			symbol.equals("asin") ||
			symbol.equals("acos") ||
			symbol.equals("atan") ||
			symbol.equals("ln")
		){
			return true;
		}
		
		return false;
	}
	
	private String peekSymbol(){
		String symbol;
		int skip = pos;

		while (skip < bits.length && Character.isLetterOrDigit(bits[skip])){
			skip++;
		}
		
		if (skip > pos){
			symbol = new String(bits, pos, skip - pos);
		}else{
			symbol = "";
		}
		return symbol;
	}
	
	private void skipWS(){
		while (pos < bits.length && Character.isWhitespace(bits[pos])){
			pos++;
		}
	}

}
