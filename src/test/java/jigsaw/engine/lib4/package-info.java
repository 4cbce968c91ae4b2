/**
 * Runs this package's Robolectric tests with native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package jigsaw.engine.lib4;

import org.robolectric.annotation.GraphicsMode;
