/*
 * Stand-in for Paper's PluginManager: registers each @EventHandler method of a listener and
 * calls handlers by priority, NORMAL before HIGHEST. A handler also gets subclasses of its event
 * type, except PlayerTeleportEvent, which has a handler list of its own as on Paper, so
 * PlayerMoveEvent handlers never see a teleport. An ignoreCancelled handler is skipped once the
 * event is cancelled. A handler that throws is logged and the others still run.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            Class<?> type = handler.method().getParameterTypes()[0];
            if (!type.isInstance(event) || event instanceof PlayerTeleportEvent && type != PlayerTeleportEvent.class) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.listener().getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
