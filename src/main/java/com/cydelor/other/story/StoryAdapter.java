/*
 * Binds saved story configurations to the story grid, opens a story through the /edit/combineshare
 * route, and removes its files on delete. Opening needs a checker set through setChecker that
 * allows it. A story with extra data is navigated to; a story whose json file is gone has its
 * folder deleted and its row dropped. Deleting removes the story's root folder and, when present,
 * the extra's file, and the base class then removes the row.
 */
package com.cydelor.other.story;

import android.app.Activity;

import com.cydelor.base.ArouterHolder;
import com.cydelor.base.Environment2;
import com.cydelor.base.bean.MvClt;
import com.cydelor.base.bean.StoryConfig;
import com.cydelor.base.util.RouteNavigator;
import com.cydelor.common.utils.FileUtils;

import app.tracking2.EventTracker;

import java.io.File;

public class StoryAdapter extends BaseStoryAdapter<StoryConfig> {
    public StoryAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void openItem(int position, StoryConfig config) {
        // An unset checker blocks opening just as a refusing one does.
        if (checker == null || !checker.canOpen()) {
            return;
        }
        EventTracker.logEvent("myVideo_works_click");
        String rootPath = config.getRootPath();
        String jsonPath = config.getJsonPath();
        MvClt extra = config.getExtra();
        if (extra != null) {
            // Float.parseFloat throws NumberFormatException if the extra's ratio string is not a
            // number, and NullPointerException if it is null.
            RouteNavigator.navigate(ArouterHolder.getInstance().build("/edit/combineshare").withString("key_mv_path", extra.getPath()).withString("key_mv_from", "my_story").withFloat("template_ratio", Float.parseFloat(extra.getRatio())).withString("template_id", extra.getTemplateId()).withInt("template_category", extra.getCategory()).withString("template_group", extra.getTemplateGroup()), activity, false);
            return;
        }
        // The story's json is gone: clean up its folder and drop the item
        if (!new File(jsonPath).exists()) {
            // Deletes the whole root folder, then removes the row as BaseStoryAdapter.removeItem
            // does for an in-range position, without its single-item fallback. If the json still
            // exists, the tap does nothing beyond the event log.
            FileUtils.deleteFile(new File(rootPath));
            if (position >= 0 && items.size() > position) {
                items.remove(position);
                if (removeListener != null) {
                    removeListener.onItemRemoved(position);
                }
                notifyItemRemoved(position);
                if (position != items.size()) {
                    notifyItemRangeChanged(position, items.size() - position);
                }
            }
        }
    }

    @Override
    public void deleteItem(int position, StoryConfig config) {
        String rootPath = config.getRootPath();
        FileUtils.deleteFile(new File(rootPath));
        // The delete event is logged only when tracking is enabled, while the open event is logged
        // unconditionally.
        if (Environment2.INSTANCE.isTrackingEnabled()) {
            EventTracker.logEvent("myVideo_delete_click");
        }
        MvClt extra = config.getExtra();
        // The extra's path is deleted separately from the root folder.
        if (extra != null) {
            FileUtils.deleteFile(new File(extra.getPath()));
        }
    }

    @Override
    public String getThumbPath(StoryConfig config) {
        return config.getThumbPath();
    }

    @Override
    public float getVideoRatio(StoryConfig config) {
        return config.getVideoRatio();
    }
}
