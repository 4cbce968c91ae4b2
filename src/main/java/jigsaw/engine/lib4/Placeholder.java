/*
 * Declares an empty final class with no fields or methods.
 */
package jigsaw.engine.lib4;

public final class Placeholder {
}
