package com.cydelor.edit.videocrop;

/** What the crop view hands its texture updates to (no update is handed on yet). */
public interface TextureUpdateListener {
}
