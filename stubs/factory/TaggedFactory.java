// Stand-in for Firebase's component-monitor factory: builds through the wrapped component's own
// factory inside a trace section named after the component.
package factory;

import android.os.Trace;

import components.ComponentFactory;
import components.RegisteredComponent;

public final class TaggedFactory implements ComponentFactory {
    public final int kind;
    public final String name;
    public final RegisteredComponent component;

    public TaggedFactory(int kind, String name, RegisteredComponent component) {
        this.kind = kind;
        this.name = name;
        this.component = component;
    }

    @Override
    public Object create(Object container) {
        switch (kind) {
            case 4:
                Trace.beginSection(name);
                try {
                    return component.factory.create(container);
                } finally {
                    Trace.endSection();
                }
            default:
                throw new IllegalStateException("Unknown factory kind " + kind);
        }
    }
}
