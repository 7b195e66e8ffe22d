/*
 * Declares an empty public class that has no fields, methods or state.
 */
package idk.msg;

public class ImpactFxMsg {

}
