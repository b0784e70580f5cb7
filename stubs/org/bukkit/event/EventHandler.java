// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
	/**
	 * There is no ignoreCancelled, unlike Bukkit's annotation.
	 */
	EventPriority priority() default EventPriority.NORMAL;
}
