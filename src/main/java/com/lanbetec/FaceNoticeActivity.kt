package com.lanbetec

import android.os.Bundle
import app.album.AlbumNavigator
import app.billing.BlockKeyProvider
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateItem
import com.mivii.mvlite.editor.R

/**
 * The face notice ("/gallery/facenotice"): how a photo for the AI effects should look. Opened
 * with a template (key_mv_entry_info) its button goes on to the gallery for that template;
 * opened from the gallery (key_intent_request_code) it goes back there.
 */
class FaceNoticeActivity : BaseEditActivity(), BlockKeyProvider {
    override fun getKey(): String = "/gallery/facenotice"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_notice)
        findViewById<android.view.View>(R.id.face_notice_close).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.face_notice_continue).setOnClickListener {
            intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")?.let {
                AlbumNavigator.openAlbum(it, this, ignoreAigcType = true)
            }
            finish()
        }
    }
}
