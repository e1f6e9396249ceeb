/* Stand-in for the COM bridge library's Dispatch (not available: it needs Windows and the office
 * programs' COM servers): written from this project's callers. Here a Dispatch is a plain Java
 * object of the stand-in office programs (com.jacob.activeX.ActiveXComponent names them); a call
 * by name goes to the object's invokeMember/putMember. Errors come as the bridge gives them: a
 * ComFailException "Invoke of: <member>\nSource: <program>\nDescription: <text>\n", or "Can't map
 * name to dispid: <member>" for a member the object does not have, and an IllegalStateException
 * "Dispatch not hooked to windows memory" once the object was released (safeRelease, or
 * ComThread.Release on the thread that made it). */
package com.jacob.com;

public class Dispatch {

	/** COM invoke kind: call a method. */
	public static final int Method = 1;

	/** COM invoke kind: read a property. */
	public static final int Get = 2;

	/** True once released: every later call on it fails. */
	private boolean m_bReleased = false;

	/** Registers the new object with its thread, so that ComThread.Release releases it. */
	protected Dispatch() {
		ComThread.register(this);
	}

	/** A method call or property read (kind Method|Get): the Variant the member gives. */
	public static Variant call(Dispatch objDispatch, String strName, Object... args) {
		return invoke(objDispatch, strName, Method | Get, args, null);
	}

	public static Variant callN(Dispatch objDispatch, String strName, Object[] args) {
		return invoke(objDispatch, strName, Method | Get, args, null);
	}

	public static Variant get(Dispatch objDispatch, String strName) {
		return invoke(objDispatch, strName, Get, new Object[0], null);
	}

	/** Sets a property; the value may be a Variant or a plain Java value. */
	public static void put(Dispatch objDispatch, String strName, Object objValue) {
		check(objDispatch).putMember(strName, Variant.toJava(objValue));
	}

	/**
	 * Calls the member with the arguments by position (Variants or plain Java values, each handed
	 * on as its Java value). argErrors is not filled: a failure throws.
	 */
	public static Variant invoke(Dispatch objDispatch, String strName, int nKind, Object[] args,
			int[] argErrors) {
		Object[] arrayArgs = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < arrayArgs.length; i++) {
			arrayArgs[i] = Variant.toJava(args[i]);
		}
		Variant objResult = check(objDispatch).invokeMember(strName, nKind, arrayArgs);
		return objResult == null ? new Variant() : objResult;
	}

	private static Dispatch check(Dispatch objDispatch) {
		if (objDispatch == null) {
			throw new IllegalArgumentException("Can't pass in null Dispatch object");
		}
		if (objDispatch.m_bReleased) {
			throw new IllegalStateException("Dispatch not hooked to windows memory");
		}
		return objDispatch;
	}

	/** Releases the object: later calls on it fail. */
	public void safeRelease() {
		m_bReleased = true;
	}

	/**
	 * The member named (case-insensitive, as COM names are) with its arguments as Java values.
	 * An object of the stand-in answers its own members and passes the others here.
	 */
	protected Variant invokeMember(String strName, int nKind, Object[] args) {
		throw new ComFailException("Can't map name to dispid: " + strName);
	}

	protected void putMember(String strName, Object objValue) {
		throw new ComFailException("Can't map name to dispid: " + strName);
	}

	/** The error of a member call, in the bridge's form. */
	protected static ComFailException fail(String strName, String strSource, String strDescription) {
		return new ComFailException("Invoke of: " + strName + "\nSource: " + strSource + "\nDescription: "
				+ strDescription + "\n");
	}

	/** Argument i, or objDefault when the caller left it out. */
	protected static Object arg(Object[] args, int i, Object objDefault) {
		return args != null && i < args.length && args[i] != null ? args[i] : objDefault;
	}

	/** A COM boolean: a Boolean, or a number (0 false, anything else true). */
	protected static boolean toBoolean(Object objValue) {
		if (objValue instanceof Boolean) {
			return ((Boolean) objValue).booleanValue();
		}
		if (objValue instanceof Number) {
			return ((Number) objValue).doubleValue() != 0;
		}
		return objValue != null && Boolean.valueOf(objValue.toString().trim()).booleanValue();
	}

	/** A COM integer: a Number, or the text of one; objDefault when neither. */
	protected static int toInt(Object objValue, int nDefault) {
		if (objValue instanceof Number) {
			return ((Number) objValue).intValue();
		}
		if (objValue instanceof Boolean) {
			return ((Boolean) objValue).booleanValue() ? -1 : 0;
		}
		try {
			return objValue == null ? nDefault : Integer.parseInt(objValue.toString().trim());
		} catch (NumberFormatException e) {
			return nDefault;
		}
	}
}
