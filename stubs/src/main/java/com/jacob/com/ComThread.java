/* Stand-in for the COM bridge library's ComThread (not available): written from this project's
 * callers. Each thread keeps the objects it made; Release releases them, as the bridge does with
 * the objects of the thread's apartment. */
package com.jacob.com;

import java.util.ArrayList;
import java.util.List;

public class ComThread {

	/** The objects made on each thread and not yet released. */
	private static final ThreadLocal<List<Dispatch>> g_lstObjects = new ThreadLocal<List<Dispatch>>() {
		protected List<Dispatch> initialValue() {
			return new ArrayList<Dispatch>();
		}
	};

	static void register(Dispatch objDispatch) {
		g_lstObjects.get().add(objDispatch);
	}

	/** Releases every object this thread made: later calls on them fail. */
	public static void Release() {
		List<Dispatch> lstObjects = g_lstObjects.get();
		for (Dispatch objDispatch : lstObjects) {
			objDispatch.safeRelease();
		}
		lstObjects.clear();
	}
}
