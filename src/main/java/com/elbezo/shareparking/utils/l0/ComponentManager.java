/*
 * Fans lifecycle events out to registered ComponentLifecycle objects. A host that implements
 * ComponentContainer receives components through attach or tryAttach, stores them, and calls the
 * matching dispatch method from its own lifecycle so every registered component gets the same
 * callback. The map is created lazily and keyed by component.toString(). Dispatch order follows
 * HashMap iteration, not the order in which components were registered.
 */
package com.elbezo.shareparking.utils.l0;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager implements ComponentContainer {
    /**
     * Stays null until the first non-null registration; each dispatch method returns early while
     * it is null. Entries are kept after dispatchDestroy, since nothing here removes them.
     */
    private HashMap<String, ComponentLifecycle> components;

    public static void attach(ComponentLifecycle component, Object componentContainerContext) {
        tryAttach(component, componentContainerContext, true);
    }

    /**
     * With strict set, a context that is not a ComponentContainer throws; otherwise the method
     * returns false. attach always passes strict, so its only failure mode is the exception.
     */
    public static boolean tryAttach(ComponentLifecycle component, Object componentContainerContext, boolean strict) {
        if (componentContainerContext instanceof ComponentContainer) {
            ((ComponentContainer) componentContainerContext).register(component);
            return true;
        } else if (strict) {
            throw new IllegalArgumentException("componentContainerContext should implements IComponentContainer");
        }
        return false;
    }

    @Override
    public void register(ComponentLifecycle component) {
        if (component == null) return;

        if (components == null) {
            components = new HashMap<>();
        }

        // Components whose toString values are equal overwrite each other, and registering the
        // same object twice keeps a single entry.
        components.put(component.toString(), component);
    }

    public void dispatchStart() {
        if (components == null) return;

        for (Map.Entry<String, ComponentLifecycle> entry : components.entrySet()) {
            ComponentLifecycle component = entry.getValue();
            if (component != null) component.onStart();
        }
    }

    public void dispatchStop() {
        if (components == null) return;

        for (Map.Entry<String, ComponentLifecycle> entry : components.entrySet()) {
            ComponentLifecycle component = entry.getValue();
            if (component != null) component.onStop();
        }
    }

    public void dispatchResume() {
        if (components == null) return;
        for (Map.Entry<String, ComponentLifecycle> entry : components.entrySet()) {
            ComponentLifecycle component = entry.getValue();
            if (component != null) component.onResume();
        }
    }

    public void dispatchPause() {
        if (components == null) return;
        for (Map.Entry<String, ComponentLifecycle> entry : components.entrySet()) {
            ComponentLifecycle component = entry.getValue();
            if (component != null) component.onPause();
        }
    }

    public void dispatchDestroy() {
        if (components == null) return;

        for (Map.Entry<String, ComponentLifecycle> entry : components.entrySet()) {
            ComponentLifecycle component = entry.getValue();
            if (component != null) component.onDestroy();
        }
    }
}
