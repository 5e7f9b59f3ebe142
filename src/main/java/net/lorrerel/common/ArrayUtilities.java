/*
 * Static helpers for moving data between arrays, lists and vectors, for concatenating arrays while
 * keeping the runtime component type, for printing arrays and for adapting iterators. The
 * dumpArray methods each build text in a fresh StringBuilder through the matching appendArray
 * overload and print it as one line. appendObject picks that overload by runtime type, and the
 * Object[] overload calls back into appendObject for each element, so nested arrays of any kind
 * print recursively. The appendArray overloads share the bracket, separator and null helpers, so
 * the layout is defined in one place, and no state is kept between calls.
 */
package net.lorrerel.common;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ArrayUtilities {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ArrayUtilities() {
	}

	/**
	 * Unboxes each element in list order; a null element throws NullPointerException while
	 * unboxing, and an empty list yields an empty array.
	 */
	public static int[] toIntArray(List<Integer> list) {
		final int[] integers = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			integers[i] = list.get(i);
		}
		return integers;
	}

	public static List<Integer> toIntegerList(int[] array) {
		final List<Integer> list = new ArrayList<>(array.length);
		for (int value : array) {
			list.add(value);
		}
		return list;
	}

	/**
	 * The array is created with exactly v.size() slots of the runtime class cls, so toArray fills
	 * and returns that same typed array rather than a plain Object[].
	 */
	public static <E> E[] createArray(Collection<? extends E> v, Class<E> cls) {
		@SuppressWarnings("unchecked") E[] array = (E[]) Array.newInstance(cls, v.size());
		return v.toArray(array);
	}

	public static <E> Vector<E> createVector(E[] array) {
		Vector<E> v = new Vector<>(array.length);
		for (E e : array) v.addElement(e);
		return v;
	}

	/**
	 * Each List.remove(Object) call drops only the first equal element, so duplicates in objs
	 * remove that many occurrences: removing [a] from [a, a, b] leaves [a, b]. Elements that are
	 * not present are ignored.
	 */
	public static void removeElements(List<?> v, Object[] objs) {
		for (Object o : objs) {
			v.remove(o);
		}
	}

	/**
	 * Grows capacity once up front so the loop appends in array order without repeated
	 * reallocation.
	 */
	public static <E> void addElements(Vector<? super E> v, E[] objs) {
		v.ensureCapacity(v.size() + objs.length);
		for (E obj : objs) {
			v.add(obj);
		}
	}

	public static <E> void addElements(ArrayList<? super E> v, E[] objs) {
		v.ensureCapacity(v.size() + objs.length);
		for (E o : objs) {
			v.add(o);
		}
	}

	/**
	 * Scans forward with null-aware equality, so a null element matches the first null slot;
	 * returns -1 when nothing matches or the array is empty.
	 */
	public static int indexOf(Object[] array, Object element) {
		for (int i = 0; i < array.length; i++) {
			if (eq(element, array[i])) return i;
		}
		return -1;
	}

	/**
	 * Same test as indexOf, scanning from the end, so for [x, y, x] and x it returns 2.
	 */
	public static int lastIndexOf(Object[] array, Object element) {
		for (int i = array.length - 1; i >= 0; i--) {
			if (eq(element, array[i])) return i;
		}
		return -1;
	}

	/**
	 * Equality is decided by the comparator returning 0, not by equals, and element is always
	 * passed as the first argument.
	 */
	public static <E> boolean contains(Collection<? extends E> col, E element, Comparator<? super E> cmp) {
		for (E o : col) {
			if (cmp.compare(element, o) == 0) return true;
		}
		return false;
	}

	/**
	 * Removes only the first element the comparator reports as equal, through the collection's
	 * iterator, and returns false if none matched.
	 */
	public static <E> boolean remove(Collection<? extends E> col, E element, Comparator<? super E> cmp) {
		for (Iterator<? extends E> i = col.iterator(); i.hasNext(); ) {
			E o = i.next();
			if (cmp.compare(element, o) == 0) {
				i.remove();
				return true;
			}
		}
		return false;
	}

	public static <E> void copyInto(List<? extends E> v, int len, E[] array) {
		copyInto(v, 0, len, array);
	}

	/**
	 * Copies v[src_off] through v[src_off + len - 1] into array[0] through array[len - 1]; the
	 * list needs at least src_off + len elements and the array at least len slots, or an index
	 * exception is thrown.
	 */
	public static <E> void copyInto(List<? extends E> v, int src_off, int len, E[] array) {
		for (int i = 0; i < len; i++) {
			array[i] = v.get(i + src_off);
		}
	}

	/**
	 * Append an element to the array and create a new array.
	 *
	 * @param <E>   component type
	 * @param array array to append element to
	 * @param o     element to append
	 * @return new array having same component type as {@code array}.
	 */
	@SuppressWarnings("unchecked") public static <E> E[] addElement(E[] array, E o) {
		int length = Array.getLength(array);
		// The component type comes from the runtime array, not from E, so a String[] stays a
		// String[]; for length 3 the result has length 4 with o at index 3.
		E[] result = (E[]) Array.newInstance(getElementType(array), length + 1);
		System.arraycopy(array, 0, result, 0, length);
		result[length] = o;
		return result;
	}

	/**
	 * Return the concatenation of the information in two arrays as a new array.
	 *
	 * @param array1 first array
	 * @param array2 second array
	 * @return if one of the arrays is empty, return the other array
	 * (no new array is created!)
	 */
	@SuppressWarnings("unchecked") public static <E> E[] addElements(E[] array1, E[] array2) {
		// The null check runs before the empty-array shortcuts, so a null argument throws even
		// when the other array is empty.
		if (array1 == null || array2 == null) {
			throw new NullPointerException();
		}
		if (array2.length == 0) {
			return array1;
		}
		if (array1.length == 0) {
			return array2;
		}
		// The result uses array1's runtime component type; lengths 2 and 3 give a 5-slot array
		// with array2 copied in from index 2.
		E[] result = (E[]) Array.newInstance(getElementType(array1), array1.length + array2.length);
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	/**
	 * Return the concatenation of the information in an array and a collection
	 * as a new array.
	 *
	 * @param array base array
	 * @param v     collection
	 * @return if collection is empty, return base array
	 * (no new array is created!)
	 */
	@SuppressWarnings("unchecked") public static <E> E[] addElements(E[] array, List<? extends E> v) {
		if (v.isEmpty()) {
			return array;
		}
		int length = array.length;
		E[] result = (E[]) Array.newInstance(getElementType(array), length + v.size());
		System.arraycopy(array, 0, result, 0, length);
		// List elements fill the slots after the copied array: an array of length 2 and a list of
		// size 3 put the list elements at indexes 2 to 4.
		for (int i = 0; i < v.size(); i++) {
			result[length + i] = v.get(i);
		}
		return result;
	}

	/**
	 * Returns the runtime component type of an array object, used to allocate results of the same
	 * type.
	 */
	private static Class<?> getElementType(Object a) {
		return a.getClass().getComponentType();
	}

	/**
	 * Builds the text in a fresh builder and prints it as one line; the other dumpArray overloads
	 * follow the same pattern.
	 */
	public static void dumpArray(boolean[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	/**
	 * Writes null for a null array, otherwise the elements in brackets separated by a comma and a
	 * space, such as [true, false]; returns the same builder so calls can chain.
	 */
	static StringBuilder appendArray(boolean[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				out.append(array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(float[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(float[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				out.append(array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(double[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(double[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				out.append(array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(long[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(long[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				out.append(array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(int[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(int[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				out.append(array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(short[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(short[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				out.append(array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(char[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(char[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			Formatter formatter = null;
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				char c = array[i];
				if (isPrintableAscii(c)) {
					out.append(c);
				} else {
					if (formatter == null) {
						formatter = new Formatter(out);
					}
					out.append("\\u");
					formatter.format("%04x", (int) c);
				}
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpArray(byte[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(byte[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			final Formatter f = new Formatter(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				// Formatter treats a negative byte as unsigned, so -1 prints as ff and 10 as 0a;
				// every element takes exactly two hex digits.
				f.format("%02x", array[i]);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	/**
	 * Prints 20 bytes per row as two-digit hex values each followed by a space, then a bar, then
	 * the same bytes as characters, with non-printable ones shown as dots.
	 */
	public static void dumpArrayHex(byte[] data, PrintStream out) {
		int BYTES_PER_ROW = 20;
		// The row count rounds up: 45 bytes give ceil(2.25) = 3 rows, the last holding 5 bytes,
		// and empty data gives 0 rows and prints nothing.
		int rows = (int) Math.ceil((float) data.length / BYTES_PER_ROW);
		StringBuilder buffer = new StringBuilder(84);

		for (int row = 0; row < rows; row++) {
			int offset = row * BYTES_PER_ROW;
			int count = Math.min(data.length - offset, BYTES_PER_ROW);

			for (int col = 0; col < count; col++) {
				// Masking with 0xff maps a negative byte into 0 to 255, so -1 gives ff rather than
				// a sign-extended string; single-digit results get a leading zero.
				int b = data[offset + col] & 0xff;
				String s = Integer.toHexString(b);
				if (s.length() < 2) {
					buffer.append("0");
				}
				buffer.append(s);
				buffer.append(" ");
			}
			// A short last row is padded by three characters per missing byte, the width of one
			// hex entry, so the bar lines up with full rows; for 5 bytes the padding is 45.
			if (count < BYTES_PER_ROW) {
				buffer.append(StringUtilities.createString(' ', (BYTES_PER_ROW - count) * 3));
			}
			buffer.append(" | ");
			for (int col = 0; col < count; col++) {
				byte b = data[offset + col];
				// Casting a negative byte to char gives a value above 0x7f, so it prints as a dot.
				char c = (char) b;
				if (isPrintableAscii(c)) {
					buffer.append(c);
				} else {
					buffer.append(".");
				}
			}
			out.println(buffer);

			// Clearing the builder lets the next row reuse it.
			buffer.setLength(0);
		}
	}

	public static void dumpArray(Object[] array, PrintStream out) {
		out.println(appendArray(array, new StringBuilder()).toString());
	}

	static StringBuilder appendArray(Object[] array, StringBuilder out) {
		if (array == null) {
			appendNullString(out);
		} else {
			appendArrayStart(out);
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					appendArraySeparator(out);
				}
				// Going through appendObject expands nested arrays, primitive ones included,
				// instead of printing their default toString.
				appendObject(array[i], out);
			}
			appendArrayEnd(out);
		}
		return out;
	}

	public static void dumpObject(Object value, PrintStream out) {
		out.println(appendObject(value, new StringBuilder()).toString());
	}

	/**
	 * This method is similar to {@link Arrays#toString(Object[])}.
	 * But it also works with primitive arrays.
	 */
	public static StringBuilder appendObject(final Object value, final StringBuilder out) {
		if (value == null) {
			appendNullString(out);
		} else if (value instanceof long[]) {
			appendArray((long[]) value, out);
		} else if (value instanceof int[]) {
			appendArray((int[]) value, out);
		} else if (value instanceof short[]) {
			appendArray((short[]) value, out);
		} else if (value instanceof byte[]) {
			appendArray((byte[]) value, out);
		} else if (value instanceof char[]) {
			appendArray((char[]) value, out);
		} else if (value instanceof double[]) {
			appendArray((double[]) value, out);
		} else if (value instanceof float[]) {
			appendArray((float[]) value, out);
		} else if (value instanceof boolean[]) {
			appendArray((boolean[]) value, out);
		} else if (value.getClass().isArray()) {
			appendArray((Object[]) value, out);
		} else {
			// Non-array values are appended through StringBuilder.append(Object), so their
			// toString decides the text.
			out.append(value);
		}
		return out;
	}

	private static void appendArrayStart(StringBuilder out) {
		out.append("[");
	}

	private static void appendArrayEnd(StringBuilder out) {
		out.append("]");
	}

	private static void appendArraySeparator(StringBuilder out) {
		out.append(", ");
	}

	private static void appendNullString(StringBuilder out) {
		out.append("null");
	}

	private static boolean isPrintableAscii(final char b) {
		// Accepts only 0x21 through 0x7e, so space and control characters count as non-printable.
		return b > 0x20 && b < 0x7f;
	}

	public static <E> Iterator<E> unmodifiableIterator(final Collection<E> collection) {
		// The inner iterator is taken when this method is called, not on first use, and remove is
		// refused, so this iterator cannot change the collection.
		final Iterator<E> innerIterator = collection.iterator();

		return new Iterator<E>() {
			public boolean hasNext() {
				return innerIterator.hasNext();
			}

			public E next() {
				return innerIterator.next();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * @param iter            some iterator
	 * @param initialCapacity new list capacity
	 * @param <E>             type of objects
	 * @return new list
	 */
	public static <E> ArrayList<E> list(Iterator<E> iter, int initialCapacity) {
		// Drains the iterator completely; initialCapacity only presizes the list and does not
		// limit how many elements are taken.
		ArrayList<E> result = new ArrayList<>(initialCapacity);
		while (iter.hasNext()) {
			result.add(iter.next());
		}
		return result;
	}

	/**
	 * @param iter some iterator
	 * @param <E>  type of objects
	 * @return new list
	 */
	public static <E> ArrayList<E> list(Iterator<E> iter) {
		return list(iter, 10);
	}

	public static <E> List<E> reverse(List<E> list) {
		return new ReverseList<>(list);
	}

	public static boolean equalsIgnoreOrder(Collection<?> list1, Collection<?> list2) {
		// Collection.toArray returns arrays the collections keep no reference to, so the in-place
		// sort does not reorder the collections.
		return equalsIgnoreOrder_impl(list1.toArray(), list2.toArray());
	}

	public static <E> boolean equalsIgnoreOrder(E[] array1, E[] array2) {
		// Clones so the sort leaves the caller's arrays in their original order.
		return equalsIgnoreOrder_impl(array1.clone(), array2.clone());
	}

	/**
	 * Pairs elements position by position until both sources are exhausted, with null standing in
	 * for the shorter side: [1, 2, 3] and [a] give (1, a), (2, null), (3, null). Each iterator()
	 * call starts fresh iterators over both sources.
	 */
	public static <F, S> Iterable<Pair<F, S>> binarIterable(final Iterable<F> first,
	                                                        final Iterable<S> second) {
		return new Iterable<Pair<F, S>>() {
			public Iterator<Pair<F, S>> iterator() {
				return new Iterator<Pair<F, S>>() {
					private int index = 0;
					private final Iterator<F> innerFirst = first.iterator();
					private final Iterator<S> innerSecond = second.iterator();

					public boolean hasNext() {
						return innerFirst.hasNext() || innerSecond.hasNext();
					}

					public Pair<F, S> next() {
						F first = null;
						S second = null;
						if (innerFirst.hasNext()) {
							first = innerFirst.next();
						}
						if (innerSecond.hasNext()) {
							second = innerSecond.next();
						}
						return Pair.valueOf(first, second);
					}

					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * Pairs each element with its zero-based position; the counter lives in each iterator, so
	 * every new iteration starts again at 0.
	 */
	public static <E> Iterable<Pair<Integer, E>> withIndex(final Iterable<E> iter) {
		return new Iterable<Pair<Integer, E>>() {
			public Iterator<Pair<Integer, E>> iterator() {
				return new Iterator<Pair<Integer, E>>() {
					private int index = 0;
					private final Iterator<E> inner = iter.iterator();

					public boolean hasNext() {
						return inner.hasNext();
					}

					public Pair<Integer, E> next() {
						return Pair.valueOf(index++, inner.next());
					}

					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * Null-safe equality: two nulls are equal, otherwise o1.equals(o2) decides.
	 */
	private static boolean eq(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Sorts both arrays in place with the same ordering, then compares them slot by slot with
	 * equals. [b, a] and [a, b] both sort to [a, b] and match, while [a, a, b] and [a, b, b] do
	 * not, and arrays of different lengths never match.
	 */
	private static <E> boolean equalsIgnoreOrder_impl(E[] array1, E[] array2) {
		// Sort arrays
		Comparator<E> comparator = new Comparator<E>() {
			@SuppressWarnings("unchecked") public int compare(E o1, E o2) {
				// Comparable elements use their natural order; any other element is ordered by its
				// hash code, with equal hashes comparing as 0.
				if (o1 instanceof Comparable<?>) {
					return ((Comparable<E>) o1).compareTo(o2);
				} else {
					int hashCode1 = o1.hashCode();
					int hashCode2 = o2.hashCode();
					return hashCode1 == hashCode2 ? 0 : hashCode1 > hashCode2 ? 1 : -1;
				}
			}
		};
		Arrays.sort(array1, comparator);
		Arrays.sort(array2, comparator);
		return Arrays.equals(array1, array2);
	}

	/**
	 * Class.cast throws ClassCastException on the first element of another type and lets null
	 * through; the same list instance is then returned under the narrower type, not a copy.
	 */
	public static <T> List<T> checkedListCast(List<?> list, Class<T> clazz) {
		for (Object item : list) {
			clazz.cast(item);
		}

		@SuppressWarnings("unchecked") List<T> list1 = (List<T>) list;
		return list1;
	}

}
