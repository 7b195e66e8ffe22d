/*
 * Declares an empty public class that has no fields, methods or state.
 */
package config;

public class ModConfig {

}
