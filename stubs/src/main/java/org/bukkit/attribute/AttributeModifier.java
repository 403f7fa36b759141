/*
 * Stand-in for Paper's AttributeModifier: an amount added to an attribute. Nothing in the
 * stand-in makes one; the type is there for the modifiers that MyWolfs clears.
 */
package org.bukkit.attribute;

public class AttributeModifier {
}
