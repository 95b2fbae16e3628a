package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EasySortedMapXToSetOfYTest {
	@Test
	public void keepsSortedUniqueValuesPerSortedKey() {
		EasySortedMapXToSetOfY<String, Integer> map = new EasySortedMapXToSetOfY<String, Integer>();
		map.add("b", 2);
		map.add("a", 3);
		map.add("a", 1);
		map.add("a", 3);
		assertEquals("'a': '1', '3'\n'b': '2'", map.toString());
		assertEquals("[[1, 3], [2]]", map.values().toString());
		map.removeValue("a", 1);
		map.removeValue("c", 1);
		map.remove("b");
		assertEquals("[a]", map.keySet().toString());
		assertEquals("[3]", map.get("a").toString());
		assertNull(map.get("b"));
		assertEquals(1, map.size());
		map.clear();
		assertEquals(0, map.size());
	}
}
