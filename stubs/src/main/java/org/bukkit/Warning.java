/* Stand-in for the Bukkit API, not the real one: marks API that should be used with care. */
package org.bukkit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Warning {
	String reason() default "";
}
