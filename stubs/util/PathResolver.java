// Stand-in for the slide player engine's path resolver (which maps its own resource path forms to
// files): a path is taken as it is.
package util;

public final class PathResolver {
    public static String resolve(String path) {
        return path;
    }
}
