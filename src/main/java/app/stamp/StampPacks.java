/*
 * Builds and caches the process-wide list of stamp packs. The first getAllPacks call assembles it
 * in a fixed order: the timed pack, then packs named by the resource helper, then remaining stamp_
 * directories under the app's files directory, then the built-in packs from assets. Later calls
 * return the same list until clearCache.
 */
package app.stamp;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.ResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampPacks {
    private static List<StampPack> cachedPacks = null;

    public static final String[] BUILTIN_PACK_NAMES = new String[]{"emojis", "animalface"};

    public static boolean isBuiltinPack(String name) {
        for (String s : BUILTIN_PACK_NAMES) {
            if (s.equals(name))
                return true;
        }
        return false;
    }

    public static boolean endsWithBuiltinName(String dirName) {
        for (String s : BUILTIN_PACK_NAMES) {
            // Case-insensitive suffix test, so stamp_Emojis matches emojis. Such names are left
            // out of both scans and added only as built-ins.
            if (dirName.toLowerCase().endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isStampInList(String[] names, String dirName) {
        if (names != null && names.length > 0) {
            for (String name : names) {
                // Matches directories already handled by the resource-name loop, for example name
                // abc against directory stamp_abc, so they are not added twice.
                if (dirName.equals("stamp_" + name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static StampPack createPack(Context context, String name) {
        // Relative path, so readTextFile finds the pack's config in assets.
        return new StampPack(context, "stamps" + File.separator + name);
    }

    public static List<StampPack> getAllPacks(Context context) {
        String root = context.getFilesDir().getAbsolutePath() + "/.CandySelfie/";

        List<StampPack> packs = cachedPacks;
        if (packs != null) {
            return packs;
        }


        // The field is set before filling, so a later call returns this list instead of building
        // it again.
        cachedPacks = new ArrayList<StampPack>();

        cachedPacks.add(new TimedStampPack(context, "stamps" + File.separator + "times"));

        String[] names = ResourceHelper.getResourceNames(7);
        if (names != null && names.length != 0) {
            for (String name : names) {
                name = "stamp_" + name;
                if (endsWithBuiltinName(name)) {
                    continue;
                }
                try {
                    StampPack pack = new StampPack(context, root + name);
                    // Packs with five or fewer stamps are dropped, as are packs whose loading
                    // throws.
                    if (pack.getStamps().size() > 5)
                        cachedPacks.add(pack);
                } catch (Exception e) {
                }
            }
        }

        File stampDir = new File(root);
        if (stampDir.exists()) {
            File[] dirs = stampDir.listFiles();
            for (File f : dirs) {
                if (f.getName().startsWith("stamp_")) {
                    if (endsWithBuiltinName(f.getName())
                            || isStampInList(names, f.getName())) {
                        continue;
                    }
                    try {
                        StampPack pack = new StampPack(context, f.getAbsolutePath());

                        if (pack.getStamps().size() > 5) {
                            cachedPacks.add(pack);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (String s : BUILTIN_PACK_NAMES) {
            cachedPacks.add(createPack(context, s));
        }

        return cachedPacks;
    }

    public static void clearCache() {
        cachedPacks = null;
    }
}
