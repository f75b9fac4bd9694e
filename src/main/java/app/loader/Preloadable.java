/*
 * Same load() signature as Loadable, but an unrelated type.
 */
package app.loader;

public interface Preloadable {

    void load();
}
