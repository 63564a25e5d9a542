// Stand-in for JavaStruct's StructException: thrown by JavaStruct.pack/unpack when a struct cannot be handled.
package struct;

public class StructException extends Exception {
	public StructException(Throwable cause) {
		super(cause);
	}
}
