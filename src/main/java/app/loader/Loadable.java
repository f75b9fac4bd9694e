/*
 * Declares one method, load(), with no arguments and no return value.
 */
package app.loader;

public interface Loadable {

    void load();
}
