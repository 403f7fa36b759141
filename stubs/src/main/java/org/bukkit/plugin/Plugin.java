/*
 * Stand-in for Paper's Plugin: what the server knows a loaded plugin by.
 */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    String getName();

    Logger getLogger();
}
