// Stand-in for JavaStruct (no registry serves it): packs and unpacks the @StructField fields of a @StructClass
// object in field order, big-endian. Handles byte, short, int and float, arrays of them, nested struct objects and
// arrays of them (nested objects that are null are created on unpack). Array lengths: an @ArrayLengthMarker field's
// value, else the array's current length; a byte[] that is null takes the rest of the data. Null fields pack to
// nothing. Unpack stops quietly where the data ends: later fields keep their values, and a byte[] cut short keeps its
// length with a zero tail.
package struct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JavaStruct {

	public static byte[] pack(Object o) throws StructException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(o.getClass(), o, new DataOutputStream(bytes));
		} catch (Exception e) {
			throw new StructException(e);
		}
		return bytes.toByteArray();
	}

	public static void unpack(Object o, byte[] data) throws StructException {
		try {
			read(o, ByteBuffer.wrap(data));
		} catch (Exception e) {
			throw new StructException(e);
		}
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			if (f.isAnnotationPresent(StructField.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<Field>() {
			public int compare(Field a, Field b) {
				return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
			}
		});
		return list;
	}

	private static void write(Class<?> t, Object v, DataOutputStream out) throws Exception {
		if (v == null) {
			return;
		}
		if (t == byte[].class) {
			out.write((byte[]) v);
		} else if (t.isArray()) {
			for (int i = 0; i < Array.getLength(v); i++) {
				write(t.getComponentType(), Array.get(v, i), out);
			}
		} else if (t == byte.class) {
			out.writeByte((Byte) v);
		} else if (t == short.class) {
			out.writeShort((Short) v);
		} else if (t == int.class) {
			out.writeInt((Integer) v);
		} else if (t == float.class) {
			out.writeFloat((Float) v);
		} else {
			for (Field f : fields(v.getClass())) {
				write(f.getType(), f.get(v), out);
			}
		}
	}

	private static void read(Object o, ByteBuffer in) throws Exception {
		List<Field> fields = fields(o.getClass());
		for (Field f : fields) {
			if (!in.hasRemaining()) {
				return;
			}
			try {
				f.set(o, f.getType().isArray() ? readArray(f.getType(), length(o, f, fields), f.get(o), in)
						: readValue(f.getType(), f.get(o), in));
			} catch (BufferUnderflowException e) {
				return;
			}
		}
	}

	/** The element count from the field's length marker, else the current array's length, else -1. */
	private static int length(Object o, Field f, List<Field> fields) throws Exception {
		for (Field m : fields) {
			ArrayLengthMarker marker = m.getAnnotation(ArrayLengthMarker.class);
			if (marker != null && marker.fieldName().equals(f.getName())) {
				return ((Number) m.get(o)).intValue();
			}
		}
		Object current = f.get(o);
		return current == null ? -1 : Array.getLength(current);
	}

	private static Object readArray(Class<?> t, int n, Object current, ByteBuffer in) throws Exception {
		if (t == byte[].class) {
			byte[] a = new byte[n < 0 ? in.remaining() : n];
			in.get(a, 0, Math.min(a.length, in.remaining()));
			return a;
		}
		if (n < 0) {
			return current;
		}
		Object a = Array.newInstance(t.getComponentType(), n);
		for (int i = 0; i < n && in.hasRemaining(); i++) {
			Object old = current != null && i < Array.getLength(current) ? Array.get(current, i) : null;
			Array.set(a, i, readValue(t.getComponentType(), old, in));
		}
		return a;
	}

	private static Object readValue(Class<?> t, Object current, ByteBuffer in) throws Exception {
		if (t == byte.class) return in.get();
		if (t == short.class) return in.getShort();
		if (t == int.class) return in.getInt();
		if (t == float.class) return in.getFloat();
		Object o = current;
		if (o == null) {
			Constructor<?> c = t.getDeclaredConstructor();
			c.setAccessible(true);
			o = c.newInstance();
		}
		read(o, in);
		return o;
	}
}
