// Stand-in for the codec SDK's decoded video frame, which the native frame retriever fills (the
// native codec is not in the tree).
package com.cydelor.codecsdk.bean;

public final class GxVideoFrame {
}
