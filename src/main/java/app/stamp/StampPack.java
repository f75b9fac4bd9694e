/*
 * Describes one stamp pack: a directory, on disk or in assets, holding config.json with a display
 * name and a list of stamp file names, an optional url file with one line per stamp, and
 * thumb.png. loadConfig parses the config lazily into StampImage objects. getStamps, getName,
 * getUrl and isEmpty each call it first. The stamps list is rebuilt only when it is null or empty,
 * and reset clears it. Setters store caller metadata such as type, blur flag and resource info.
 */
package app.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.encrypt.FilterTemplate;
import ioutils.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.trace.AppTrace;

public class StampPack extends FilterTemplate {

    private ResourceInfo resourceInfo = null;
    protected String name = null;
    private List<String> urls = new ArrayList<String>();
    private String folderName;
    private String remoteUrl;
    private int type;
    private boolean blurEffect = false;

    protected ArrayList<StampImage> stamps = null;

    public boolean isBlurEffect() {
        return blurEffect;
    }

    public int getType() {
        return type;
    }

    public int getShopType() {
        // Returns 0 without resource info; checkDailyUpdate returns false for 0.
        return resourceInfo == null ? 0 : resourceInfo.getShoptype();
    }

    public StampPack(Context context, String path) {

        super(context, path);
    }

    private void loadUrls(){
        // Read once: lines of the url file are appended in order, so line i belongs to stamp i. A
        // missing file leaves the list empty, and it is retried on the next call.
        if (urls != null && urls.size() > 0) {
            return;
        }

        String config_url = null;
        BufferedReader bf = null;
        try {
            config_url = mRoot + "/" + "url";
            bf = new BufferedReader(new FileReader(config_url));
            String s;
            while ((s = bf.readLine()) != null) {
                urls.add(s);
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(bf);
        }
    }

    public String getUrl(StampImage st){
        loadConfig();
        loadUrls();
        try {
            // Pairs a stamp with the url at the same index. A stamp not in the list gives index
            // -1, whose lookup throws and ends in null; a url file with fewer lines ends the same
            // way.
            int i = stamps.indexOf(st);
            return urls.get(i);
        }catch (Exception e){

        }
        return null;
    }


    public ArrayList<StampImage> getStamps() {
        loadConfig();
        return stamps;
    }

    public boolean isEmpty() {
        loadConfig();
        File urlFile = new File(mRoot + "/" + "url");
        // A pack counts as empty only when it has no parsed stamps and no url file.
        return (stamps == null || stamps.size() <= 0) && !urlFile.exists();
    }

    public String getName() {
        loadConfig();
        return name;
    }

    protected Bitmap loadThumbnail() {
        FileInputStream is = null;
        Bitmap b = null;
        String fname = mRoot + "/" + "thumb.png";
        try {
            is = new FileInputStream(fname);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = true;
            opt.inDensity = 320;
            opt.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
            b = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(is);
        }
        return b;
    }

    public Bitmap getThumbnail() {
        Bitmap b = null;

        try {
            // Falls back to decoding thumb.png itself when the inherited loader throws or returns
            // null.
            b = super.getThumbnail();
        } catch (Exception e) {
        }

        if (b == null) {
            b = loadThumbnail();
        }

        return b;
    }

    public boolean checkDailyUpdate(Context context, int shopType) {
        if(shopType == 0)
            return false;

        // Only the day of the month is stored, per shop type, under stamp_detail_update_<type>.
        // With 14 stored and today the 15th, it stores 15 and returns true; a second call the same
        // day returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String str = sdf.format(new Date(System.currentTimeMillis()));
        int today = Integer.valueOf(str);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int day = sharedPreferences.getInt("stamp_detail_update_" + shopType, -1);
        boolean isUpdated = false;
        if (today != day) {
            editor.putInt("stamp_detail_update_" + shopType, today);
            editor.apply();
            isUpdated = true;
        }
        return isUpdated;
    }

    protected String parseName(String name){
        return name;
    }

    protected String readTextFile(String fname) {
        String config_file = mRoot + "/" + fname;
        InputStream is = null;
        InputStreamReader file = null;
        try {
            // Absolute paths are tried on disk first; if that fails, or the path is relative, the
            // same path is opened from the app's assets. Returns null when neither opens or
            // reading fails.
            if (config_file.startsWith("/")) {
                try {
                    is = new FileInputStream(config_file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (is == null) {
                try {
                    is = mContext.getAssets().open(config_file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is == null) {
                return null;
            }

            file = new InputStreamReader(is);
            final int bufferSize = 512;
            char[] buffer = new char[bufferSize];
            StringBuilder out = new StringBuilder();
            // Reads in 512-char chunks until read reports the end of the stream.
            while (true) {
                int rsz = file.read(buffer, 0, buffer.length);
                if (rsz <= 0)
                    break;
                out.append(buffer, 0, rsz);
            }
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(file);
            StreamUtils.closeQuietly(is);
        }

        return null;
    }

    public void reset(){
        stamps = null;
        loadConfig();
    }


    protected synchronized void loadConfig() {
        // Returns early when already loaded. An empty result is not cached, so a missing or
        // malformed config is read again on every call.
        if (stamps != null && stamps.size() > 0) {
            return;
        }


        AppTrace.beginSection("loadConfig");
        String config = readTextFile("config.json");


        // The list is replaced before parsing, so a parse error leaves it empty or holding only
        // the stamps added before the error. name keeps its previous value if the name key is
        // missing.
        stamps = new ArrayList<StampImage>();
        try {
            JSONObject obj = new JSONObject(config);
            name = obj.getString("name");
            name = parseName(name);

            JSONArray list = obj.getJSONArray("list");
            int sz = list.length();
            for (int i = 0; i < sz; i++) {
                String fname = list.getString(i);
                // Each stamp's root is the pack root joined with the listed file name.
                StampImage lut = new StampImage(mContext, mRoot + "/" + fname);
                stamps.add(lut);
            }
        } catch (Exception e) {
        }
        AppTrace.endSection();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setBlurEffect(boolean blurEffect) {
        this.blurEffect = blurEffect;
    }
}
