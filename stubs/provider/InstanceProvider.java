// Stand-in for a dependency-injection Provider: hands out an instance on each call.
package provider;

public interface InstanceProvider {
    Object get();
}
