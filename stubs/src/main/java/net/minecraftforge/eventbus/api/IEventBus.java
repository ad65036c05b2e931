// Stand-in for Forge: an event bus. Listeners get every posted event of their type or a subtype,
// in the order they were added.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public interface IEventBus {

    <T extends Event> void addListener(Consumer<T> listener);

    /** An object's @SubscribeEvent instance methods, or a class's static ones. */
    void register(Object target);

    /**
     * Returns nothing, unlike Forge's post, which tells whether the event was cancelled; this bus
     * has no priorities or cancelling.
     */
    void post(Event event);

    static IEventBus create() {
        record Listener(Class<?> type, Consumer<Object> handler) {}
        List<Listener> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
                listeners.add(new Listener(type, event -> listener.accept((T) event)));
            }

            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class;
                Class<?> owner = statics ? (Class<?>) target : target.getClass();
                for (Method method : owner.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class)
                            && Modifier.isStatic(method.getModifiers()) == statics) {
                        method.setAccessible(true);
                        listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                            try {
                                method.invoke(statics ? null : target, event);
                            } catch (IllegalAccessException | InvocationTargetException e) {
                                // Only listeners added through register get their exceptions
                                // wrapped in IllegalStateException; Forge's bus rethrows what the
                                // listener threw.
                                throw new IllegalStateException("Listener " + method + " failed", e);
                            }
                        }));
                    }
                }
            }

            @Override
            public void post(Event event) {
                for (Listener listener : listeners) {
                    if (listener.type().isInstance(event)) {
                        listener.handler().accept(event);
                    }
                }
            }
        };
    }
}
