// Stand-in for Firebase's Component: one registered component and the factory that builds it.
package components;

import java.util.Set;

public final class RegisteredComponent {
    public final String name;
    public final Set<Class<?>> providedInterfaces;
    public final Set<?> dependencies;
    public final int instantiation;
    public final int type;
    public final ComponentFactory factory;
    public final Set<Class<?>> publishedEvents;

    public RegisteredComponent(String name, Set<Class<?>> providedInterfaces, Set<?> dependencies, int instantiation,
            int type, ComponentFactory factory, Set<Class<?>> publishedEvents) {
        this.name = name;
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = publishedEvents;
    }
}
