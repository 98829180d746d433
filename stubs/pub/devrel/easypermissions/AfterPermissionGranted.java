// Stand-in for easypermissions' @AfterPermissionGranted (easypermissions 3 is served only built on androidx); not the vendor's code.
// Marks a method of the receiver to run once every permission asked under the request code is granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
