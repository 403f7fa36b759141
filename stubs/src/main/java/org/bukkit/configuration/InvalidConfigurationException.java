/*
 * Stand-in for Paper's InvalidConfigurationException: a configuration's text is not valid YAML.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
