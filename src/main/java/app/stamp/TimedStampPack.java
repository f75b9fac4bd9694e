/*
 * A stamp pack whose stamps are TimedStampImage objects kept in its own list, timedStamps, which
 * getStamps returns instead of the inherited list. It always reports itself as non-empty.
 */
package app.stamp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.trace.AppTrace;

public class TimedStampPack extends StampPack {

    protected ArrayList<StampImage> timedStamps = new ArrayList<StampImage>();

    public TimedStampPack(Context context, String path) {
        super(context, path);
    }

    public ArrayList<StampImage> getStamps() {
        loadConfig();
        return timedStamps;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    protected synchronized void loadConfig() {
        if (timedStamps != null && timedStamps.size() > 0) {
            return;
        }

        AppTrace.beginSection("loadConfig");
        String config = readTextFile("config.json");

        timedStamps = new ArrayList<StampImage>();
        try {
            JSONObject obj = new JSONObject(config);
            name = obj.getString("name");
            name = parseName(name);

            JSONArray list = obj.getJSONArray("list");
            int sz = list.length();
            // One timestamp is taken per load, so every image from the same load shares it and
            // differs only by index.
            long time = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < sz; i++) {
                String fname = list.getString(i);
                // The listed name is used as the image root as is, not joined with the pack root.
                TimedStampImage lut = new TimedStampImage(mContext, fname, i, time);
                timedStamps.add(lut);
            }
        } catch (Exception e) {
        }
        AppTrace.endSection();
    }


}
