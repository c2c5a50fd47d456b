// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.eventhandler.EventBus: keeps the
// @SubscribeEvent methods of registered classes (static methods) and objects (instance methods) and
// calls them for each posted event whose class matches, in priority order.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Map<Object, List<Listener>> byTarget = new IdentityHashMap<Object, List<Listener>>();

    /**
     * Registers every @SubscribeEvent method of the target: the static ones when the target is a
     * Class, the instance ones otherwise. Registering the same target twice does nothing.
     */
    public void register(Object target) {
        synchronized (listeners) {
            if (byTarget.containsKey(target)) {
                return;
            }
            boolean isClass = target instanceof Class;
            Class<?> owner = isClass ? (Class<?>) target : target.getClass();
            List<Listener> added = new ArrayList<Listener>();
            for (Method method : owner.getMethods()) {
                // Only an annotation on the exact method that getMethods returns counts here.
                // Forge's EventBus also registers an instance method whose @SubscribeEvent sits on
                // the method it overrides in a superclass or interface.
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
                }
                Type genericFilter = null;
                if (GenericEvent.class.isAssignableFrom(parameters[0])) {
                    Type parameterType = method.getGenericParameterTypes()[0];
                    if (parameterType instanceof ParameterizedType) {
                        Type argument = ((ParameterizedType) parameterType).getActualTypeArguments()[0];
                        genericFilter = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
                    }
                }
                method.setAccessible(true);
                added.add(new Listener(isClass ? null : target, method, parameters[0], genericFilter,
                        subscribe.priority(), subscribe.receiveCanceled()));
            }
            byTarget.put(target, added);
            listeners.addAll(added);
        }
    }

    public void unregister(Object target) {
        synchronized (listeners) {
            List<Listener> removed = byTarget.remove(target);
            if (removed != null) {
                listeners.removeAll(removed);
            }
        }
    }

    /**
     * Calls every matching subscriber, highest priority first and in registration order within a
     * priority. Returns true when the event ends up canceled.
     */
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<Listener>(listeners);
        }
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : snapshot) {
                if (listener.priority != priority || !listener.eventType.isInstance(event)) {
                    continue;
                }
                if (listener.genericFilter != null
                        && !listener.genericFilter.equals(((GenericEvent<?>) event).getGenericType())) {
                    continue;
                }
                if (event.isCanceled() && !listener.receiveCanceled) {
                    continue;
                }
                listener.invoke(event);
            }
        }
        return event.isCanceled();
    }

    private static final class Listener {
        final Object instance;
        final Method method;
        final Class<?> eventType;
        final Type genericFilter;
        final EventPriority priority;
        final boolean receiveCanceled;

        Listener(Object instance, Method method, Class<?> eventType, Type genericFilter,
                 EventPriority priority, boolean receiveCanceled) {
            this.instance = instance;
            this.method = method;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
        }

        void invoke(Event event) {
            try {
                method.invoke(instance, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
