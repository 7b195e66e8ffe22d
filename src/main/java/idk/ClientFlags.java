/*
 * Keeps one process-wide client flag behind static getter and setter methods.
 */
package idk;

/**
 * Flags globais no cliente.
 */
public final class ClientFlags {
    private ClientFlags() {}

    /**
     * Starts true; volatile makes a write from one thread visible to readers on others.
     */
    private static volatile boolean AURA_ENABLED = true;

    public static boolean isAuraEnabled() { return AURA_ENABLED; }
    public static void setAuraEnabled(boolean v) { AURA_ENABLED = v; }
}
