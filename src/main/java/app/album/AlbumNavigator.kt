/*
 * Sends album requests to gallery pages through the router, choosing page options from the kind of
 * data given. Each path builds a postcard with an option number, a category string or name, a
 * template and a Property that the private createProperty derives from category, video and face
 * flags. openAlbum can first send a template to a one-time notice page, gated by a stored
 * preference, and opens replace data only for a result.
 */
package app.album

import android.app.Activity
import app.router.PostcardBuilder
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.album.AlbumBannerData
import com.cydelor.base.album.Property
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.constance.Const
import com.cydelor.base.util.RouteNavigator

object AlbumNavigator {

    /**
     * Maps the caller's flags onto a Property, where the face flag outranks both the category and
     * the video flag. Example: category 16, not video, no face gives media mode 273 and tab mode
     * 1.
     */
    private fun createProperty(
        categoryType: Int,
        justVideo: Boolean = false,
        showRecentAlbum: Boolean = true,
        showShowItemForegroundDrawable: Boolean = false,
        supportCamera: Boolean = false,
        needFacialExpression: Boolean = false,
        bottomPadding: Int = 0,
        tabMode: Int = -1
    ): Property {
        return Property(
            showRecentAlbum,
            showShowItemForegroundDrawable,
            supportCamera,
            when {
                needFacialExpression -> 256
                else -> when (categoryType) {
                    1 -> 257
                    16 -> 273
                    else -> categoryType
                }
            },
            // a tab mode of -1 lets the media settings choose it
            tabMode = when {
                // Any value other than -1 becomes 0, not the value passed in.
                tabMode != -1 -> {
                    0
                }
                needFacialExpression -> {
                    // 此处特殊写死
                    2
                }
                // Category 16 picks tab 1 even when justVideo is false.
                justVideo || categoryType == 16 -> {
                    1
                }
                else -> {
                    2
                }
            },
            bottomPadding = bottomPadding,
        )
    }

    /**
     * Index 0, portrait, duration 0, media mode 1, not video, not face-only, category 501; passed
     * through openAlbum this gives media mode 257 and tab mode 2.
     */
    fun createDefaultReplaceData(): AlbumReplaceData {
        return AlbumReplaceData(0, true, 0, 1, false, category = 501)
    }

    /**
     * Adds banner extras to an existing builder and returns that same builder so calls can chain;
     * the property always uses face mode, so media mode 256 and tab mode 2.
     */
    fun PostcardBuilder.putBannerParams(albumData: AlbumBannerData): PostcardBuilder {
        this.withInt(
            "key_gallery_opt",
            9
        )
            .withParcelable(
                "key_gallery_property",
                createProperty(1, needFacialExpression = true)
            )
            .withParcelable(
                "key_gallery_template",
                albumData.getTemplate()
            )
        return this
    }


    /**
     * 根据数据类型相应操作跳转还是显示相册
     */
    fun openAlbum(
        albumData: Any,
        activity: Activity,
        requestCode: Int? = null,
        ignoreAigcType: Boolean = false,
        reversedAnim: Boolean = false,
        template: TemplateItem? = null
    ) {
        // Only TemplateItem and AlbumReplaceData are handled, and any other albumData does
        // nothing; requestCode is read only on the replace path.
        if (albumData is TemplateItem) {
            // A non-AI template shows the face notice once, unless ignoreAigcType is set.
            if (!ignoreAigcType && !albumData.isAiTool()) {
                val photoGuidePop = AppPreferences.isAiPhotoGuideNotice
                if (!photoGuidePop) {
                    RouteNavigator.navigate(
                        ArouterHolder.getInstance().build(
                            "/gallery/facenotice"
                        ).withParcelable(
                            "key_mv_entry_info",
                            albumData,
                        ),
                        activity
                    )
                    // The notice is marked shown only after navigating, so this call returns
                    // without opening the gallery and the next one goes straight there.
                    AppPreferences.setAiPhotoGuideNotice(true)
                    return
                }
            }
            val postcard = ArouterHolder.getInstance().build("/gallery/gallery")
            postcard.withString("key_intent_category_type", "aiphoto")
                .withInt("key_gallery_opt", 6)
                .withParcelable(
                    "key_gallery_property",
                    createProperty(
                        categoryType = 1,
                        showRecentAlbum = true,
                    )
                )
            postcard.withParcelable(
                "key_gallery_template",
                albumData
            )
            RouteNavigator.navigate(postcard, activity)
        } else if (albumData is AlbumReplaceData) {
            val postcard = ArouterHolder.getInstance().build("/gallery/gallery")
                .withInt(
                    "key_gallery_opt",
                    0
                )
                .withString(
                    "key_intent_category_type",
                    "aiphoto"
                )
                .withParcelable(
                    "key_gallery_property",
                    createProperty(
                        categoryType = albumData.getMediaMode(),
                        justVideo = albumData.isVideo(),
                        showRecentAlbum = true,
                        needFacialExpression = albumData.isOnlyFace()
                    )
                )
                .withParcelable(
                    "key_gallery_rp_data",
                    albumData.toParcelable()
                )
                .withParcelable("key_gallery_template", template)
            // Without a requestCode nothing is opened on this path.
            requestCode?.let { RouteNavigator.navigateForResult(postcard, activity, requestCode) }
        }
    }

    fun openGalleryForTemplate(item: TemplateItem?, activity: Activity) {
        if (item == null) {
            return
        }
        val postcard = ArouterHolder.getInstance().build("/gallery/gallery")
        postcard.withInt(
            "key_gallery_opt",
            if (item.category == 105) {
                5
            } else {
                3
            }
        )
        if (item.category == 105) {
            postcard.withInt("template_category", item.category)
            postcard.withInt("maxCount", 2)
        }
        postcard.withString(
            "key_intent_category_type",
            Const.getCategoryName(item.category)
        )
        postcard.withParcelable("key_gallery_template", item)
        // The property's max count stays 1 for every category, separate from the maxCount extra
        // above.
        val property = Property().apply {
            setMaxCount(1)
        }
        postcard.withParcelable("key_gallery_property", property)
        RouteNavigator.navigate(postcard, activity)
    }
}
