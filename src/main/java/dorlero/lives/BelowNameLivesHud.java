/*
 * Has no fields or methods, and the private constructor prevents instances.
 */
package dorlero.lives;

public final class BelowNameLivesHud {
    private BelowNameLivesHud() {}
}
