/*
 * Holds one client-wide flag behind two static accessors; volatile makes a write on one thread
 * visible to reads on another.
 */
package dorlero.move.client;

/** 记录客户端本地玩家雷电状态是否已经生效 */
public final class ClientAbilityStatus {
    private static volatile boolean thunderActive = false;

    private ClientAbilityStatus() {}

    public static boolean isThunderActive() {
        return thunderActive;
    }

    public static void setThunderActive(boolean active) {
        thunderActive = active;
    }
}
