/*
 * Checks that parsing splits on any whitespace and line break and drops blank lines. It also
 * checks that comment removal keeps the text before "//" on each line.
 */
package nos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ToolNosTest {

	@Test
	public void lignesMotsEtCommentaires() {
		assertEquals(Arrays.asList(Arrays.asList("si:", "x", ">", "3", "alorsAller:", "B"), Arrays.asList("aller:", "C")),
				ToolNos.asStructureSyntaxe("  si: x  >\t3 alorsAller: B\n\n \r\naller: C"));
		assertTrue(ToolNos.asStructureSyntaxe("").isEmpty());
		assertEquals("a \nb", ToolNos.retireCommentaires("a // c\nb// d"));
	}
}
