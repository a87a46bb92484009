// Stand-in for the host engine: marker for members of generated code.
package com.xj.anylogic.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface AnyLogicInternalCodegenAPI {
}
