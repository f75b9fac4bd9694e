/*
 * Keeps local music resource packages in step with server data and orders music categories for
 * display. deleteOutdatedLocalResources removes local package folders whose download URL no longer
 * matches the server entry with the same id. getHotCopies builds copies relabelled into a "Hot"
 * group. sortByGroupPriority rebuilds a shared static map of each group's top priority, then sorts
 * items by group rank and then by their own priority. getGroupPriorities exposes that same map to
 * the package, so its contents reflect the last sort.
 */
package com.cydelor.base.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.base.bean.MusicCateBean;
import com.cydelor.base.util.ResourcePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicSortUtil {
    private static final String TAG = "MvSortUtil";
    private static final String SEPARATOR = File.separator;
    /**
     * 记录每个分组对应的优先级
     */
    private static final Map<String, Integer> groupPriorities = new HashMap<>();

    /**
     * Returns the live static map itself, whose contents are replaced on every sortByGroupPriority
     * call.
     */
    static Map getGroupPriorities(){
        return groupPriorities;
    }

    /**
     * Compares every local item with every server item. Pairs match on id, and a folder is deleted
     * only when both URLs are non-null and differ. Null entries in either list are skipped.
     */
    public static void deleteOutdatedLocalResources(Context context,
            List<MusicCateBean> listLocal,
            List<MusicCateBean> listServer) {
        Log.e(TAG, "compareLocalResourceUrl");
        for (MusicCateBean localBean : listLocal) {
            if (localBean == null) continue;
            for (MusicCateBean serverBean : listServer) {
                if (serverBean != null && localBean.getId() == serverBean.getId() &&
                        serverBean.getPackageUrl() != null && localBean.getPackageUrl() != null &&
                        !serverBean.getPackageUrl().equals(localBean.getPackageUrl())) {
                    Log.d(TAG, "compareLocalResourceUrl not equals and localUrl = " +
                            localBean.getPackageUrl() + ", serverUrl = " +
                            serverBean.getPackageUrl());
                    // Targets the item's folder under the local resource directory; nothing
                    // happens if it is already gone.
                    String localPath =
                            ResourcePathUtil.getLocalResourceDir(context) +
                                    File.separator            + localBean.getFileName();
                    File file = new File(localPath);
                    if (file.exists()) {
                        Log.d(TAG, "compareLocalResourceUrl delete local source: " + localPath);
                        deleteRecursively(file);
                    }
                }
            }
        }
    }

    private static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        // A plain file is deleted, then its parent's removal is attempted; File.delete fails on a
        // non-empty directory, so the parent goes only once it is empty.
        if (file.exists() && !file.isDirectory()) {
            file.delete();
            File dirFile = file.getParentFile();
            if (dirFile != null) {
                dirFile.delete();
            }
        }
        // listFiles returns null for anything that is not a readable directory, which ends the
        // recursion; for a directory each child is removed first so the final delete finds it
        // empty.
        File[] subFiles = file.listFiles();
        if (subFiles == null) {
            file.delete();
            return;
        }
        for (File f : subFiles) {
            deleteRecursively(f);
        }
        file.delete();
    }

    public static List<MusicCateBean> getHotCopies(List<MusicCateBean> listData) {
        List<MusicCateBean> hotList = new ArrayList<>();
        for (MusicCateBean musicCateBean : listData) {
            // Only items with subscript type 1 are copied; each copy joins group "Hot", which
            // sortByGroupPriority seeds at 100000 when showGroupList is true.
            if (musicCateBean.getSubscriptType() == 1) {
                MusicCateBean copy = (MusicCateBean) musicCateBean.clone();
                copy.setDefaultGroupName("Hot");
                hotList.add(copy);
            }
        }

        return hotList;
    }

    /**
     * Synchronized because the static map is shared, so one sort cannot rebuild it while another
     * is still comparing with it.
     */
    public static synchronized void sortByGroupPriority(List<MusicCateBean> listData, boolean showGroupList) {
        groupPriorities.clear();
        if (showGroupList) {
            // Seeding at 100000 ranks this group first unless one of its items has a higher
            // priority, which then raises the group's rank further.
            groupPriorities.put("Hot", 100000);
        } else {
            groupPriorities.put("For you", 100000);
        }
        // Each group ranks by its highest item priority: group A with items 5 and 9 gets 9, and
        // group B with one item of 7 gets 7, so all of A sorts before B.
        for (MusicCateBean musicCateBean : listData) {
            String key = musicCateBean.getDefaultGroupName();
            if (groupPriorities.containsKey(key)) {
                // only need to store the highest priority
                if (musicCateBean.getPriority() > groupPriorities.get(key)) {
                    groupPriorities.put(key, musicCateBean.getPriority());
                }
            } else {
                groupPriorities.put(key, musicCateBean.getPriority());
            }
        }

        // The map is still rebuilt for an empty list, so it then holds only the seeded entry.
        if (listData.isEmpty()) {
            return;
        }

        try {
            Collections.sort(listData, new Comparator<MusicCateBean>() {
                @Override
                public int compare(MusicCateBean fistMusicCateBean,
                        MusicCateBean secondMusicCateBean) {
                    // Items with an empty or unknown group name are placed after all others.
                    boolean firstUnknown = groupPriorities.isEmpty() ||
                            TextUtils.isEmpty(
                                    fistMusicCateBean.getDefaultGroupName())
                            || groupPriorities.get(
                            fistMusicCateBean.getDefaultGroupName()) == null;
                    boolean secondUnknown = groupPriorities.isEmpty() ||
                            TextUtils.isEmpty(
                                    secondMusicCateBean.getDefaultGroupName())
                            || groupPriorities.get(
                            secondMusicCateBean.getDefaultGroupName()) == null;
                    // Unknown groups go after known ones, and two unknowns compare equal so they
                    // keep their relative order.
                    if (firstUnknown || secondUnknown) {
                        return firstUnknown == secondUnknown ? 0 : (firstUnknown ? 1 : -1);
                    }

                    // Second is compared to first, so group rank sorts from high to low.
                    int result = groupPriorities.get(
                            secondMusicCateBean.getDefaultGroupName()).compareTo(
                            groupPriorities.get(
                                    fistMusicCateBean.getDefaultGroupName()));

                    if (result != 0) {
                        return result;
                    }

                    // Within the same group rank, higher item priority comes first. Groups that
                    // share a rank are interleaved by item priority, and equal priorities keep
                    // input order.
                    return ((Integer) secondMusicCateBean.getPriority()).compareTo(
                            (Integer) fistMusicCateBean.getPriority());
                }
            });
        } catch (IllegalArgumentException e) {
            // A sort failure is logged and not rethrown, so the caller is not told the sort
            // failed.
            Log.e(TAG, "resourceSort templateList IllegalArgumentException: " + e);
        }
    }
}
