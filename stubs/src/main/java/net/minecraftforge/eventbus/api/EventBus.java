// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Dispatches an event to each @SubscribeEvent method whose parameter type it is an instance of, and to each listener,
 * in order of registration; once the event is cancelled the rest do not get it (none here asks for cancelled events).
 */
public class EventBus implements IEventBus {
    private record Handler(Class<?> type, Object target, Method method, Consumer<Event> listener, Map<Class<?>, Boolean> takes) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + method);
            }
            method.setAccessible(true);
            this.handlers.add(new Handler(method.getParameterTypes()[0], statics ? null : target, method, null, null));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        this.handlers.add(new Handler(Event.class, null, null, (Consumer<Event>) listener, new ConcurrentHashMap<>()));
    }

    @Override
    public boolean post(Event event) {
        for (Handler handler : this.handlers) {
            if (event.isCanceled()) {
                break;
            }
            if (!handler.type().isInstance(event)) {
                continue;
            }
            if (handler.listener() != null) {
                Boolean takes = handler.takes().get(event.getClass());
                if (takes == null) {
                    handler.takes().put(event.getClass(), acceptIfTyped(handler.listener(), event));
                } else if (takes) {
                    handler.listener().accept(event);
                }
                continue;
            }
            try {
                handler.method().invoke(handler.target(), event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }

    /**
     * A listener added as a lambda or method reference takes one event type: the cast in its (hidden) lambda frame tells
     * when it is not this one, so the first frame shown is this method's own. Tried once per event class, then remembered.
     */
    private static boolean acceptIfTyped(Consumer<Event> listener, Event event) {
        try {
            listener.accept(event);
            return true;
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())
                    || !trace[0].getMethodName().equals("acceptIfTyped")) {
                throw e;
            }
            return false;
        }
    }
}
