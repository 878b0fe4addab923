/*
 * Captures System.out while two threads run one after the other, and checks that
 * DebugThread.printf prefixes each line with the thread name in brackets. The second thread's
 * lines get one more tab than the first's.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DebugThreadTest {

	@Test
	void eachNewThreadIsPrefixedOneTabDeeper() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			for (String name : new String[] { "first", "second" }) {
				Thread t = new Thread(() -> {
					DebugThread.printf("a%d\n", 1);
					DebugThread.printf("b\n");
				}, name);
				t.start();
				t.join();
			}
		} finally {
			System.setOut(console);
		}
		String[] lines = out.toString("UTF-8").split("\n");
		// The first thread's indent is read from the output instead of being assumed empty.
		String tabs = lines[0].substring(0, lines[0].indexOf('['));
		assertEquals(tabs + "[first]a1", lines[0]);
		assertEquals(tabs + "[first]b", lines[1]);
		assertEquals(tabs + "\t[second]a1", lines[2]);
		assertEquals(tabs + "\t[second]b", lines[3]);
	}
}
