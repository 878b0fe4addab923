/*
 * Indents debug output per thread: the first call from each thread name caches a prefix of one tab
 * per thread name seen before it, plus "[name]", and printf prints through that prefix under the
 * class lock.
 */
package nordeRa;

import java.util.HashMap;

public class DebugThread {
	private static HashMap<String, String> threadTab = new HashMap<String, String>();
	private static int tabCount = 0;

	public static synchronized String tab() {
		String threadName = Thread.currentThread().getName();
		String tabPrefix = threadTab.get(threadName);
		if (tabPrefix != null)
			return tabPrefix;

		tabPrefix = "";
		for (int i = 0; i < tabCount; i++)
			tabPrefix = tabPrefix.concat("\t");
		tabPrefix += String.format("[%s]", threadName);
		threadTab.put(threadName, tabPrefix);
		tabCount++;
		
		return tabPrefix;
	}

	public static synchronized void printf(String format, Object... args){
		System.out.print(tab() + String.format(format, args));
	}
}
