package com.cydelor.ai.image2video

/** Which image-to-video service a task's job goes to (the create and query calls it uses). */
enum class P2Type {
    AiDance, AiHug, AiHugP2V, AiSequenceVideo, AiVideoGoogleVeo, AiVideoLtx, AiVideoPixVerse, AiVideoUnify,
    GX_AiVideoP2V,
}
