/* Stand-in for Forge's Event, written from the mod's calls. */
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    private Result result = Result.DEFAULT;

    public enum Result { DENY, DEFAULT, ALLOW }

    /** Cancelable events carry @Cancelable; a listener may cancel only those. */
    public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class) || cancelableByParent(); }

    private boolean cancelableByParent() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalStateException("Attempted to cancel an uncancelable event " + getClass().getName());
        canceled = cancel;
    }

    public boolean hasResult() { return true; }
    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
}
