/*
 * Empty final class: it cannot be subclassed and declares no members.
 */
package ui.shape;

public final class ShapeCompat {}
