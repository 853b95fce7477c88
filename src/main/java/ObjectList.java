import java.util.Vector;

/**
 * A list of game objects, walked with first() and next().
 */
class ObjectList
{
	private final Vector objects = new Vector();
	
	void add(Object object) {
		objects.addElement(object);
	}
	
	void remove(Object object) {
		objects.removeElement(object);
	}
	
	Object first() {
		return objects.isEmpty() ? null : objects.elementAt(0);
	}
	
	// The object after the given one, or null at the end
	Object next(Object object) {
		int index = objects.indexOf(object) + 1;
		return index < objects.size() ? objects.elementAt(index) : null;
	}
}
