// Stand-in for JavaStruct's @ArrayLengthMarker: the marked numeric field holds the element count of the array
// field named fieldName; unpack reads that many elements.
package struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayLengthMarker {
	String fieldName();
}
