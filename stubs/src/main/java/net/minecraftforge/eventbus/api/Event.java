/* Stand-in for Forge's Event, written from the mod's calls. */
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Cancelable events carry @Cancelable (inherited by subclasses); a listener may cancel only those. */
    public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class); }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalStateException("Attempted to cancel an uncancelable event " + getClass().getName());
        canceled = cancel;
    }
}
