/*
 * Declares an empty public class that has no fields, methods or state.
 */
package idk;

public class NetChannel {

}
