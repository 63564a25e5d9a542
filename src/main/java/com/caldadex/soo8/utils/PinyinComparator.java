package com.caldadex.soo8.utils;

import java.util.Comparator;

/**
 * Orders list items by their sort letter (getSortLetters(), "A".."Z" or "#"), "#" last. The
 * lists hold different bean classes that share only that getter, so it is looked up by name.
 */
public class PinyinComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		String l1 = letters(o1);
		String l2 = letters(o2);
		// Checked first, so two "#" compare equal rather than each sorting after the other.
		if (l1.equals(l2)) {
			return 0;
		}
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		// A plain string comparison puts "A".."Z" in alphabet order.
		return l1.compareTo(l2);
	}

	private static String letters(Object o) {
		try {
			// Reflection runs on every comparison, and getMethod finds only public methods,
			// inherited ones included.
			Object value = o.getClass().getMethod("getSortLetters").invoke(o);
			// A null sort letter sorts as "#".
			return value == null ? "#" : value.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("no getSortLetters() on " + o.getClass(), e);
		}
	}
}
