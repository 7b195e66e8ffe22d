/* Stand-in for Forge's event bus implementation, written from the mod's calls. */
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Listeners run by priority, HIGHEST first, and in registration order within a priority. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, String owner) {}

    private final String name;
    /** Kept in priority order (registration order within a priority); posting walks a snapshot. */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }

    public String name() { return name; }

    /** The listeners' owners, e.g. to check which classes the loader registered. */
    public List<String> owners() { return listeners.stream().map(Listener::owner).distinct().toList(); }

    public void clear() { listeners.clear(); }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Listener " + m + " must take one Event");
                m.setAccessible(true);
                Type p = m.getGenericParameterTypes()[0];
                Type generic = p instanceof ParameterizedType pt ? pt.getActualTypeArguments()[0] : null;
                Object receiver = isClass ? null : target;
                add(new Listener(m.getParameterTypes()[0], generic, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e), cls.getName()));
            }
            if (isClass) break;
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException re) throw re;
            if (t instanceof Error er) throw er;
            // A checked exception thrown by a listener reaches the poster wrapped in a
            // RuntimeException, while Forge's generated listeners let it through unwrapped.
            throw new RuntimeException(t);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { addListener(EventPriority.NORMAL, listener); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        addListener(priority, false, null, listener);
    }

    /** With no type given, the lambda itself tells: a cast failing in the lambda means "not for me". */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        // Forge works out a typeless lambda's event type when the listener is added; here the
        // listener is called for every posted event, so a lambda written for LivingDeathEvent also
        // runs on a posted TickEvent, whose cast fails and is skipped.
        Consumer<Event> call = e -> {
            try {
                ((Consumer<Event>) listener).accept(e);
            } catch (ClassCastException cce) {
                StackTraceElement[] st = cce.getStackTrace();
                // The failed cast sits in the (hidden) lambda frame, so the top visible frame is this bus.
                if (type != null || st.length == 0 || !(st[0].getClassName().startsWith(EventBus.class.getName()) || st[0].getClassName().contains("$$Lambda"))) throw cce;
            }
        };
        add(new Listener(type == null ? Event.class : type, null, priority, receiveCanceled, call, listener.getClass().getName().replaceAll("\\$\\$Lambda.*", "")));
    }

    private synchronized void add(Listener l) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority().ordinal() > l.priority().ordinal()) at--;
        listeners.add(at, l);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (l.generic() != null && event instanceof GenericEvent<?> ge && !matches(l.generic(), ge.getGenericType())) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }

    private static boolean matches(Type wanted, Type actual) {
        Type raw = wanted instanceof ParameterizedType pt ? pt.getRawType() : wanted;
        return raw.equals(actual);
    }
}
