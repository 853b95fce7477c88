import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectListTest
{
	// As GameScreen walks its lists: the next object is fetched before the current is removed.
	@Test
	public void removingTheCurrentObjectKeepsTheWalkGoing() {
		ObjectList list = new ObjectList();
		list.add("a");
		list.add("b");
		list.add("c");
		StringBuffer seen = new StringBuffer();
		Object object = list.first();
		while(object != null) {
			seen.append(object);
			Object current = object;
			object = list.next(object);
			list.remove(current);
		}
		
		assertEquals("abc", seen.toString());
		assertNull(list.first());
	}
}
