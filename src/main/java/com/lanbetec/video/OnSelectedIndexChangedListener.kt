package com.lanbetec.video

/** Told when the selected cell of the multi-pick strip changes. */
interface OnSelectedIndexChangedListener
