/*
 * Declares an empty public class that has no fields, methods or state.
 */
package util;

public class StackCooldowns {
}
