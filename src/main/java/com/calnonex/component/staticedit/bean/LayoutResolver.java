package com.calnonex.component.staticedit.bean;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a template's compose.json into its Layout, once per file (again when the file changed)
 * while the template is edited; the editor clears it when it closes.
 */
public final class LayoutResolver {
    public static final LayoutResolver INSTANCE = new LayoutResolver();

    private final Map<String, Layout> layouts = new HashMap<>();

    private LayoutResolver() {
    }

    public synchronized Layout resolve(File compose) throws IOException {
        String key = compose.getAbsolutePath() + ":" + compose.lastModified() + ":" + compose.length();
        Layout layout = layouts.get(key);
        if (layout == null) {
            String json = new String(Files.readAllBytes(compose.toPath()), StandardCharsets.UTF_8);
            layout = new Gson().fromJson(json, Layout.class);
            if (layout == null) {
                layout = new Layout();
            }
            layouts.put(key, layout);
        }
        return layout;
    }

    public synchronized void clear() {
        layouts.clear();
    }
}
