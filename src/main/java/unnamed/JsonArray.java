package unnamed;

import java.util.Vector;

/**
 * JSON array.
 */
public final class JsonArray extends JsonValue {

	private final Vector items = new Vector();

	public final void add(JsonValue value) {
		items.addElement(value);
	}

	public final int size() {
		return items.size();
	}

	/** Copies the elements into the array, which must fit them and have their type. */
	public final void toArray(Object[] out) {
		items.copyInto(out);
	}

	public final void fill(Object[] out) {
		items.copyInto(out);
	}

	public final String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append('[');
		for (int i = 0; i < items.size(); i++) {
			if (i > 0)
				buff.append(',');
			buff.append(items.elementAt(i));
		}
		return buff.append(']').toString();
	}
}
