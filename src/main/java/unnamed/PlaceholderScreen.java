/*
 * Declares an abstract FullScreenCanvas subclass that adds no members.
 */
package unnamed;

public abstract class PlaceholderScreen extends FullScreenCanvas {
}
