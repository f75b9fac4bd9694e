package com.lanbetec.preload

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import databinding.AiPreloadBinding

/**
 * The AI wait page "/gallery/facecombinetask". It picks the preload task by the extra
 * face_fusion_from that its callers hand it, lets the task run the job, and shows the job's
 * progress. The task opens the result page or shows the failure state itself.
 */
class FaceCombineTaskActivity : AppCompatActivity(), PreLoadCallback {

    private lateinit var binding: AiPreloadBinding
    private var task: BaseAiPreLoadTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AiPreloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Every caller hands key_mv_entry_info; the observers cannot run without it.
        if (intent.extras?.containsKey("key_mv_entry_info") != true) {
            finish()
            return
        }
        task = when (intent.getStringExtra("face_fusion_from")) {
            "AIVideo" -> IntentPreLoadTask(this, binding) // Image2VideoObserver: an AI video (LTX)
            "custom_aivideo" -> CameraPreLoadTask(this, binding) // AlbumObserver: a custom AI video (GX)
            else -> FaceFusionPreLoadTask(this, binding) // "FaceFusion", "tool_enhance", "tool_expand"
        }
        if (task == null) {
            finish()
            return
        }
        task?.setupTask()
    }

    override fun updateProgress(progress: Int) {
        binding.progressView.progress = progress
        binding.progressText.text = "$progress%"
    }

    override fun requestExit() {
        task?.getPreRunnable()?.run()
    }

    companion object {
        const val ROUTE = "/gallery/facecombinetask"
    }
}
